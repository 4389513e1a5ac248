/*
 * Drives the plugin through the harness's scripted commands for admin tasks and checks what
 * reaches players, the console and tab completion. The tests cover reloading, the paste report,
 * completion, world and command gates, permission defaults and the update check.
 */
package com.selnebex.alonsolevels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;

class AdminTest extends PluginTest {

	@Test
	void reloadPicksUpChangedMessagesAndSubCommandNames() throws Exception {
		start();
		run("join Steve");
		set("config.yml", "Messages.Reloaded", "&aFresh files!", "Options.Sub-commands.Stats", List.of("info"), "Messages.Stats.Self", List.of("Level {LEVEL} now"));
		run("/alonsolevels addexp Steve 100", "/alonsolevels reload", "Steve: /alonsolevels info", "tab Steve /alonsolevels ");
		assertTrue(take("console").contains("Fresh files!"));
		assertEquals("Level 2 now", take("Steve").get(3));
		assertEquals(List.of("rewards, info, autoclaim"), take("tab Steve"));
	}

	@Test
	void pasteWrapsTheReportForTheDeveloper() {
		start();
		run("join Steve", "join Alex", "op Alex", "Alex: /alonsolevels paste", "Steve: /alonsolevels paste");
		// The report line is found by its shape: a leading 1, a digit, a run of Base64 characters,
		// another digit and a final A.
		String line = take("console").stream().filter(text -> text.matches("1\\d[A-Za-z0-9+/=]+\\dA")).findFirst().orElseThrow();
		// The digit after the leading 1 must equal the one before the closing A.
		assertEquals(line.charAt(1), line.charAt(line.length() - 2));
		assertTrue(line.length() > 200);
		assertEquals(List.of("Required data has been sent to console! Share it with the developer."), take("Alex"));
		assertTrue(server.output().contains("[sound Alex] ENTITY_EXPERIENCE_ORB_PICKUP"));
		// Steve is not an operator, so his paste is answered with the help text.
		assertTrue(take("Steve").contains("/alonsolevels stats - Show your level stats"));
	}

	@Test
	void tabCompletionFollowsPermissionAndPosition() {
		start();
		run("join Steve", "join Alex", "op Alex", "tab Steve /alonsolevels ", "tab Steve /alonsolevels stats A", "tab Steve /alonsolevels addexp ",
				"tab Alex /alonsolevels addexp S", "tab Alex /alonsolevels addexp Steve ", "tab Alex /alonsolevels addrandommoney Steve 1 ",
				"tab Alex /alonsolevels reload ");
		// Without admin rights, Steve gets the sub-commands, then the online names starting with
		// A, and for addexp the full list of online names.
		assertEquals(List.of("rewards, stats, autoclaim", "Alex", "Steve, Alex"), take("tab Steve"));
		assertEquals(List.of("Steve", "", "", ""), take("tab Alex"));
	}

	@Test
	void gatesStopPlayersButNotAdminsOrConsole() throws Exception {
		set("config.yml", "Options.Enabled-worlds", List.of("world"));
		start();
		// Both players stand in the nether, which is not an enabled world; only Alex, an operator,
		// gets through.
		run("join Steve", "join Alex", "op Alex", "world Steve nether", "world Alex nether", "Steve: /alonsolevels stats", "Alex: /alonsolevels stats");
		assertEquals(List.of("Levels are disabled in this world."), take("Steve"));
		assertTrue(take("Alex").contains("Level: 1 (next: 2)"));

		set("config.yml", "Options.Game-mode", true, "Options.Enabled-worlds", List.of());
		run("/alonsolevels reload", "Steve: /alonsolevels stats", "/alonsolevels stats Steve");
		assertEquals(List.of("This command is disabled right now."), take("Steve"));
		assertTrue(take("console").contains("Level: 1 (next: 2)"));
	}

	@Test
	void permissionNodesAreRegisteredAtStart() {
		start();
		assertEquals(PermissionDefault.OP, Bukkit.getPluginManager().getPermission("alonsolevels.admin").getDefault());
		assertEquals(PermissionDefault.OP, Bukkit.getPluginManager().getPermission("alonsolevels.stats.others").getDefault());
		assertEquals(PermissionDefault.TRUE, Bukkit.getPluginManager().getPermission("alonsolevels.autoclaim").getDefault());
		run("join Steve", "Steve: /alonsolevels autoclaim", "Steve: /alonsolevels stats Nobody");
		// An unknown player name falls back to Steve's own stats, as the second line shows.
		assertEquals(List.of("Auto-claim enabled. Rewards limited to some servers are claimed in the menu.", "Your level stats"), take("Steve").subList(0, 2));
	}

	@Test
	void updaterWithAResourceIdLogsItsFailedCheck() throws Exception {
		int closedPort;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening on it
		// for the proxy below.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Every HTTPS request goes to a closed port on this machine, so the check fails at once.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(closedPort));
		try {
			set("config.yml", "Options.Updater.Resource-id", "12345");
			start();
			// The wait gives the update check time to run and fail.
			run("wait 45");
			assertTrue(take("console").contains("[AlonsoLevels] Failed to check for an update on RestAPI!"));
		} finally {
			// The properties are JVM-wide, so clearing them keeps later tests off the dead proxy.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}
}
