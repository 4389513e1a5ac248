/*
 * Checks the top-list placeholders and the player's own placeholders by reading them back through
 * the Stats messages, and checks the level shown in chat. Top lists come from saved data: they are
 * rebuilt only when the timer runs, not on each change.
 */
package com.selnebex.alonsolevels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class LeaderboardTest extends PluginTest {

	@Test
	void boardsRankByExperienceThenNameAfterEachRefresh() throws Exception {
		set("config.yml", "Options.Leaderboards.Interval", 1, "Messages.Stats.Self", List.of("%alonsolevelstoplevel_name_1% %alonsolevelstoplevel_value_1%",
				"%alonsolevelstopexperience_name_2% %alonsolevelstopexperience_value_2%", "%alonsolevelstoplevel_name_3%", "[%alonsolevelstoplevel_name_4%]"));
		start();
		run("join Steve", "join Bob", "join Alex", "wait 5", "/alonsolevels addexp Steve 2000", "/alonsolevels addexp Bob 500", "/alonsolevels addexp Alex 500");
		// reload saves the changed data and restarts the timer, whose first run is on the next tick.
		run("/alonsolevels reload");
		take("Steve");
		run("Steve: /alonsolevels stats");
		// Steve leads with 2000 experience (level 6). Alex and Bob tie at 500, and the tie is
		// broken by name, so Alex is second. With three players, rank 4 is empty and its brackets
		// stay bare.
		assertEquals(List.of("Steve 6", "Alex 500", "Bob", "[]"), take("Steve"));

		// The timer refreshes again after its interval (one minute), with what was saved since.
		run("/alonsolevels addexp Bob 5000", "quit Bob");
		// 1200 ticks is one minute at twenty ticks a second. Bob's 5500 total puts him first even
		// though he has quit.
		server.tick(1200);
		run("Steve: /alonsolevels stats");
		assertEquals("Bob 11", take("Steve").get(0));
	}

	@Test
	void ownValuesHaveMaxLevelForms() throws Exception {
		set("config.yml", "Messages.Stats.Self", List.of("%alonsolevels_progress% %alonsolevels_multiplier% %alonsolevels_additional_multiplier%"),
				"Messages.Stats.Self-max-level", List.of("%alonsolevels_colored_level% %alonsolevels_progress% %alonsolevels_percent% %alonsolevels_multiplier%"));
		start();
		run("join Steve", "wait 5", "Steve: /alonsolevels stats");
		// A new player has no progress: twenty bars, 0%, a x1 multiplier and no additional
		// multiplier.
		assertEquals(List.of("|".repeat(20) + " 0% x1 0"), take("Steve"));
		run("/alonsolevels setlevel Steve 100");
		take("Steve");
		run("Steve: /alonsolevels stats");
		// At level 100 the Self-max-level lines are used, and progress and percent print their
		// max-level texts.
		assertEquals(List.of("100 Max level reached MAX x2"), take("Steve"));
	}

	@Test
	void chatShowsTheColouredLevel() {
		start();
		run("join Steve", "wait 5", "/alonsolevels addexp Steve 2000", "chat Steve hi");
		// The level is green in the chat prefix below the max and bold red at 100.
		assertTrue(server.output().contains("[console] §7[§a6§7] §fSteve§7: §fhi"));
		run("/alonsolevels setlevel Steve 100", "chat Steve hi");
		assertTrue(server.output().contains("[console] §7[§c§l100§7] §fSteve§7: §fhi"));
	}
}
