/*
 * Drives the rewards menu with inv and click lines. menu(name) lists the non-empty slots of the
 * latest inv dump, with the " x1" amount and colour codes removed. title(name) returns the newest
 * dumped title line, which starts with §8. The tests cover claiming, paging, switching to the
 * veteran menu and back, the replies to senders who cannot open a menu, and auto-claim.
 */
package com.selnebex.alonsolevels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RewardsTest extends PluginTest {

	/**
	 * The item lines of the player's open menu: "slot: MATERIAL name".
	 */
	private List<String> menu(String name) {
		// Only output added after this point belongs to this dump.
		int from = server.output().size();
		run("inv " + name);
		return server.output().subList(from, server.output().size()).stream().filter(line -> line.matches("\\[inv \\w+\\] \\d+: .*"))
				.map(line -> line.replaceAll("^\\[inv \\w+\\] | x1", "").replaceAll("§.", "")).collect(Collectors.toList());
	}

	private String title(String name) {
		run("inv " + name);
		List<String> output = server.output();
		// reduce keeps the last match, so titles from earlier dumps are skipped.
		return output.stream().filter(line -> line.startsWith("[inv " + name + "] §8")).reduce((a, b) -> b).orElse(null);
	}

	@Test
	void claimingRunsTheCommandAndMarksTheReward() {
		start();
		run("join Steve", "/alonsolevels setlevel Steve 5", "Steve: /alonsolevels rewards");
		// At level 5 the level 2 and level 5 rewards are lime (claimable), and the level 10 reward
		// is red (locked).
		assertEquals(List.of("10: LIME_STAINED_GLASS_PANE Level 2 reward", "11: LIME_STAINED_GLASS_PANE Level 5 reward", "12: GOLD_INGOT x1.5 coins",
				"13: RED_STAINED_GLASS_PANE Level 10 reward", "14: GOLD_NUGGET x2.0 coins", "49: NETHER_STAR Veteran rewards"), menu("Steve"));
		assertTrue(server.output().contains("[inv Steve]     §cUnlocks at level 10"));
		take("Steve");
		run("click Steve 10");
		assertTrue(server.output().contains("[console] Gave 1 DIAMOND to Steve"));
		assertEquals("10: GRAY_STAINED_GLASS_PANE Level 2 reward", menu("Steve").get(0));
		run("click Steve 10", "click Steve 13", "click Steve 12");
		// A repeat claim and a locked reward each get a reply. The click on slot 12 adds no
		// message.
		assertEquals(List.of("You claimed the level 2 reward!", "You have already claimed this reward.", "You need level 10 to claim this reward."), take("Steve"));
		// Only the first claim ran a give command.
		assertEquals(1, server.output().stream().filter(line -> line.startsWith("[console] Gave")).count());
		// The plug-in cancelled every click made in its menu.
		assertTrue(server.output().stream().filter(line -> line.startsWith("[click Steve]")).allMatch(line -> line.endsWith(" cancelled")));

		run("/alonsolevels setlevel Steve 10", "click Steve 13");
		// Level 10 unlocks the reward, but it is limited to certain servers, and this server has
		// no Server-name set.
		assertEquals(List.of("You went up 5 levels.", "This reward cannot be claimed on this server."), take("Steve"));
		run("quit Steve", "join Steve", "Steve: /alonsolevels rewards");
		// The claim is kept across quitting and joining again.
		assertEquals("10: GRAY_STAINED_GLASS_PANE Level 2 reward", menu("Steve").get(0));
	}

	@Test
	void menusArePagedAndSwitchBetweenNormalAndVeteran() throws Exception {
		set("config.yml", "Inventories.Normal.Slots", List.of(10, 11), "Inventories.Normal.Rows", 3);
		start();
		run("join Steve", "Steve: /rewards");
		// With two reward slots and three rows, the five entries take three pages. In 27 slots the
		// veteran button sits at 22 and the next arrow at 26.
		assertEquals(List.of("10: RED_STAINED_GLASS_PANE Level 2 reward", "11: RED_STAINED_GLASS_PANE Level 5 reward", "22: NETHER_STAR Veteran rewards",
				"26: ARROW Next page"), menu("Steve"));
		assertEquals("[inv Steve] §8Level rewards (1/3) (27 slots)", title("Steve"));
		run("click Steve 26", "click Steve 26");
		// Page 3 has a previous arrow at 18 but no next arrow.
		assertEquals(List.of("10: GOLD_NUGGET x2.0 coins", "18: ARROW Previous page", "22: NETHER_STAR Veteran rewards"), menu("Steve"));
		run("click Steve 18");
		assertEquals("[inv Steve] §8Level rewards (2/3) (27 slots)", title("Steve"));
		run("click Steve 22");
		assertEquals(List.of("10: RED_STAINED_GLASS_PANE Veteran level 50 reward", "49: BARRIER Back to rewards"), menu("Steve"));
		run("click Steve 49");
		// The veteran menu's back button returns to page 1, not to the page the player left.
		assertEquals("[inv Steve] §8Level rewards (1/3) (27 slots)", title("Steve"));
	}

	@Test
	void openersAnswerWhoCannotOpen() throws Exception {
		set("config.yml", "Options.Load-data-delay", 100);
		start();
		run("join Steve", "join Alex");
		take("console");
		run("Steve: /rewards", "/alonsolevels rewards", "/alonsolevels rewards Alex");
		assertEquals(List.of("Your data is not loaded yet. Please reconnect."), take("Steve"));
		// The console without a target is told to name one. With Alex named, it gets the
		// not-loaded reply.
		assertEquals(List.of("Console cannot open rewards.. Use /alonsolevels rewards <player>", "Your data is not loaded yet. Please reconnect."), take("console"));
		run("wait 100", "/alonsolevels rewards Alex", "Steve: /alonsolevels rewards Alex");
		assertEquals("[inv Alex] §8Level rewards (1/1) (54 slots)", title("Alex"));
		// Once the data is loaded, Steve's command naming Alex opens a menu in Steve's own view.
		assertEquals("[inv Steve] §8Level rewards (1/1) (54 slots)", title("Steve"));
	}

	@Test
	void autoClaimClaimsNewlyUnlockedRewardsOnALevelRise() throws Exception {
		set("config.yml", "Options.Server-name", "survival");
		start();
		run("join Steve");
		take("console");
		run("/alonsolevels autoclaim", "Steve: /alonsolevels autoclaim", "/alonsolevels addexp Steve 100");
		// 100 experience reaches level 2, and that reward is claimed at once.
		assertTrue(take("console").containsAll(List.of("Console cannot toggle autoclaim feature..", "Gave 1 DIAMOND to Steve")));
		assertTrue(take("Steve").containsAll(List.of("Auto-claim enabled. Rewards limited to some servers are claimed in the menu.", "You claimed the level 2 reward!")));
		run("/alonsolevels addexp Steve 10000");
		// 10000 more unlocks levels 5 and 10, but only the level 5 emeralds are given. The level
		// 10 reward is server-limited, so it is left to claim in the menu, where it shows as
		// claimable on "survival".
		assertEquals(List.of("Gave 5 EMERALD to Steve"),
				take("console").stream().filter(line -> line.startsWith("Gave")).collect(Collectors.toList()));
		run("Steve: /alonsolevels rewards");
		assertEquals("13: LIME_STAINED_GLASS_PANE Level 10 reward", menu("Steve").get(3));
		take("Steve");
		run("Steve: /alonsolevels autoclaim");
		assertEquals(List.of("Auto-claim disabled."), take("Steve"));
	}

	@Test
	void forcedAutoClaimStateAppliesToEveryLoadedPlayer() throws Exception {
		set("config.yml", "Options.Auto-claim.Force-state.Enabled", true, "Options.Auto-claim.Force-state.State", true, "Options.Auto-claim.Restricted", false);
		start();
		run("join Steve", "/alonsolevels addexp Steve 10000");
		// The forced state turns auto-claim on without a toggle. Without a Server-name, the level
		// 10 reward is refused.
		assertTrue(take("Steve").containsAll(List.of("You claimed the level 5 reward!", "This reward cannot be claimed on this server.")));
	}
}
