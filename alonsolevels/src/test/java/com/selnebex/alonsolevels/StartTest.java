/*
 * Starts the plug-in once and checks that it writes its four yml files and its database, creates
 * the player table, and filters /alonsolevels help by permission: a player sees stats but no
 * addexp, and the console sees the admin usage. It also checks that /rewards opens a 54-slot menu.
 */
package com.selnebex.alonsolevels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

	@Test
	void enablesAndAnswersHelpByPermission() {
		start();
		for (String file : new String[] {"config.yml", "rewards.yml", "multipliers.yml", "colors.yml", "database-alonsolevels.db"})
			assertTrue(new File(root, "plugins/AlonsoLevels/" + file).isFile(), file);
		assertTrue(server.output().stream().anyMatch(line -> line.contains("Table 'alonsolevels_players' has been created")));

		run("join Steve", "Steve: /alonsolevels");
		List<String> user = take("Steve");
		assertTrue(user.contains("/alonsolevels stats - Show your level stats"));
		assertTrue(user.stream().noneMatch(line -> line.contains("addexp")));

		run("/alonsolevels");
		assertTrue(take("console").contains("/alonsolevels addexp <player|*|world=a,b> <amount> - Add experience"));

		run("Steve: /rewards", "inv Steve");
		assertEquals("[inv Steve] §8Level rewards (1/1) (54 slots)", server.output().stream().filter(line -> line.startsWith("[inv Steve]")).findFirst().orElse(null));
	}
}
