/*
 * Drives the level commands from the console and checks each player's and the console's replies,
 * the stats text, the reasons given in LevelChangeEvent, what a cancelled ExperienceChangeEvent
 * does, world= targets and random amounts. Before each test the plug-in starts with Steve and Alex
 * online, and their join output is already taken, so later take calls see only what the test
 * caused. stats(name) drains the console before asking, so it returns just the stats reply.
 */
package com.selnebex.alonsolevels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsolevels.api.events.ExperienceChangeEvent;
import com.selnebex.alonsolevels.api.events.LevelChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LevelsTest extends PluginTest {

	@BeforeEach
	void join() {
		start();
		run("join Steve", "join Alex");
		take("Steve");
		take("Alex");
		take("console");
	}

	private List<String> stats(String name) {
		take("console");
		run("/alonsolevels stats " + name);
		return take("console");
	}

	@Test
	void commandsChangeExperienceAndLevelsShownInStats() {
		run("/alonsolevels addexp Steve 250");
		// 250 experience from level 1 reaches level 2: level 1 needs 100, and 150 of the next 200
		// remain, which is the 75% shown.
		assertEquals(List.of("LEVEL UP! You are now level 2.", "                       [Click to open rewards]", "You received 250 experience."), take("Steve"));
		assertEquals(List.of("Added 250 experience to Steve."), take("console"));
		assertEquals(List.of("Steve's level stats", "Level: 2 (next: 3)", "Progress: |||||||||||||||||||| 75%", "Experience: 150/200 (total 250)"), stats("Steve"));
		// In the coloured console line, 15 of the 20 bars are green, which matches 75%.
		assertTrue(server.output().contains("[console] §eProgress: §a|||||||||||||||§7||||| §f75%"));

		run("/alonsolevels removeexp Steve 100 true", "/alonsolevels setexp Alex 300", "/alonsolevels addlevel Alex 2", "/alonsolevels removelevel Alex 1");
		assertEquals("Experience: 50/200 (total 150)", stats("Steve").get(3));
		assertEquals(List.of("You lost 100 experience."), take("Steve"));
		// For Alex, setexp 300 gives level 3 (100 + 200). Adding 2 levels makes 5, and removing 1
		// leaves 4.
		assertEquals("Level: 4 (next: 5)", stats("Alex").get(1));
		assertEquals(List.of("LEVEL UP! You are now level 3.", "                       [Click to open rewards]", "You received 300 experience.",
				"You received 2 levels.", "You lost 1 levels."), take("Alex"));

		run("/alonsolevels setlevel Alex 250");
		// setlevel 250 stops at the max level 100. At the max, stats show only the total
		// experience.
		assertEquals(List.of("Alex's level stats", "Level: 100 (max level)", "Experience: 495000"), stats("Alex"));
		run("Alex: /alonsolevels stats");
		// The 96-level notice (4 to 100) came from the setlevel, before Alex's own stats, which
		// say "Your" instead of the name.
		assertEquals(List.of("You went up 96 levels.", "Your level stats", "Level: 100 (max level)", "Experience: 495000"), take("Alex"));
		assertTrue(server.output().contains("[sound Alex] entity.player.levelup"));
	}

	@Test
	void levelFollowsExperienceWithinItsBounds() {
		List<String> changes = new ArrayList<>();
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(LevelChangeEvent e) {
				changes.add(e.getOldLevel() + ">" + e.getNewLevel() + " " + e.getReason());
			}
		}, plugin);
		run("/alonsolevels addexp Steve 100", "/alonsolevels removeexp Steve 1", "/alonsolevels removeexp Steve 500", "/alonsolevels addexp Steve 10000000",
				"/alonsolevels setlevel Steve 3");
		// Each entry is old>new and the reason. 100 reaches 2, and removing 1 drops back to 1.
		// Removing 500 from 99 stays at level 1 and fires no event. 10000000 stops at 100, and
		// setlevel reports COMMAND.
		assertEquals(List.of("1>2 EXPERIENCE", "2>1 EXPERIENCE", "1>100 EXPERIENCE", "100>3 COMMAND"), changes);
		// setlevel 3 sets the total to exactly the 300 at which level 3 starts.
		assertEquals(List.of("Level: 3 (next: 4)", "Experience: 0/300 (total 300)"), List.of(stats("Steve").get(1), stats("Steve").get(3)));
		assertTrue(take("Steve").contains("You reached the max level!"));

		run("/alonsolevels removeexp Steve 1000");
		// Removing more than the total stops at 0, at level 1.
		assertEquals("Experience: 0/100 (total 0)", stats("Steve").get(3));
		run("/alonsolevels setlevel Steve 0", "/alonsolevels addlevel Steve 0", "/alonsolevels addexp Steve 1.5", "/alonsolevels addexp Nobody 5");
		// setlevel 0 is answered as done, yet the level stays 1. Zero levels, a non-integer amount
		// and an offline name are each refused.
		assertEquals(List.of("Set Steve's level to 0.", "You cannot add 0 levels.", "That amount is not valid.", "That player is not online."), take("console"));
		assertEquals("Level: 1 (next: 2)", stats("Steve").get(1));
	}

	@Test
	void cancelledExperienceChangeLeavesTheExperience() {
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(ExperienceChangeEvent e) {
				// Only Steve's changes are cancelled, so the * target changes Alex alone.
				e.setCancelled(e.getPlayer().getName().equals("Steve"));
			}
		}, plugin);
		run("/alonsolevels addexp Steve 100", "/alonsolevels setexp Steve 100", "/alonsolevels addexp * 100");
		// Each single-target command reports the cancel. With *, the count of 1 leaves out Steve.
		assertEquals(List.of("The experience change was cancelled.", "The experience change was cancelled.", "Added 100 experience to 1 players."), take("console"));
		assertEquals("Experience: 0/100 (total 0)", stats("Steve").get(3));
		assertEquals("Level: 2 (next: 3)", stats("Alex").get(1));
	}

	@Test
	void worldTargetsOnlyPlayersInThoseWorlds() {
		// world= takes a comma list. Alex is moved to nether and Steve stays in world, so
		// nether,end matches only Alex and end alone matches no one.
		run("world Alex nether", "/alonsolevels addexp world=nether,end 100", "/alonsolevels addlevel world=end 1", "/alonsolevels addrandomexp world=nether 7 7 randomperplayer=true");
		assertEquals(List.of("Added 100 experience to 1 players.", "No players to add 1 levels to.", "Added 7-7 random experience to 1 players."), take("console"));
		assertEquals("Experience: 0/100 (total 0)", stats("Steve").get(3));
		// 100 and then 7 give Alex a total of 107: level 2 with 7 of 200.
		assertEquals("Experience: 7/200 (total 107)", stats("Alex").get(3));
	}

	@Test
	void randomExperienceStaysWithinItsBounds() {
		// A min of 10 above a max of 5 is refused, and so is a negative min. nooutput and
		// hidenotification silence both the console and Steve.
		run("/alonsolevels addrandomexp Steve 10 5", "/alonsolevels addrandomexp Steve -1 5", "/alonsolevels addrandomexp Steve 3 4 nooutput=true hidenotification=true");
		assertEquals(List.of("That amount is not valid.", "That amount is not valid."), take("console"));
		assertEquals(List.of(), take("Steve"));
		// The regex keeps the digits after "total", which must be 3 or 4.
		int total = Integer.parseInt(stats("Steve").get(3).replaceAll(".*total (\\d+)\\)", "$1"));
		assertTrue(total == 3 || total == 4, "total " + total);
	}
}
