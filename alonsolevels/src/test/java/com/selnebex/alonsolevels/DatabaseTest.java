/*
 * Runs player storage on SQLite, on MySQL and with HikariCP over both. It checks that experience
 * and claimed rewards survive quits, reloads and restarts, that resets are confirmed and written
 * at once, and that load failures kick or not as configured. A listener on the test counts
 * registrations and can cancel resets.
 */
package com.selnebex.alonsolevels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsolevels.api.events.PlayerRegisterEvent;
import com.selnebex.alonsolevels.api.events.ResetDataEvent;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/**
 * Player data on each back end; the MySQL ones need the MariaDB that .ci/run sets up on localhost.
 */
class DatabaseTest extends PluginTest {

	/**
	 * Counts PlayerRegisterEvent firings; the field lives on the test, so the count carries on
	 * across restarts.
	 */
	private int registered;
	/**
	 * Set to true to make the next reset cancel through ResetDataEvent.
	 */
	private boolean cancelReset;

	private final Listener listener = new Listener() {
		@EventHandler
		void onRegister(PlayerRegisterEvent e) {
			registered++;
		}

		@EventHandler
		void onReset(ResetDataEvent e) {
			e.setCancelled(cancelReset);
		}
	};

	private void listen() {
		server.getPluginManager().registerEvents(listener, plugin);
	}

	/** A table of its own, so that a rerun sees no old rows. */
	private static String table() {
		// Hyphens are stripped, since they are not allowed in an unquoted SQL table name.
		return "players_" + UUID.randomUUID().toString().replace("-", "");
	}

	private List<String> stats() {
		run("Steve: /alonsolevels stats");
		return take("Steve");
	}

	/** Adds 250 experience and claims the level 2 reward, quits, restarts and joins: both are back. */
	private void roundTrip(Object... config) throws Exception {
		set("config.yml", config);
		start();
		listen();
		run("join Steve");
		run("/alonsolevels addexp Steve 250", "Steve: /rewards", "click Steve 10", "quit Steve");
		restart();
		listen();
		run("join Steve");
		// 250 total experience reads as 150 of the 200 needed between this level and the next.
		assertTrue(stats().contains("Experience: 150/200 (total 250)"));
		run("Steve: /rewards", "click Steve 10");
		assertEquals(List.of("You have already claimed this reward."), take("Steve"));
		// One registration across two joins: the rejoin finds the stored row instead of
		// registering again.
		assertEquals(1, registered);
	}

	@Test
	void sqliteKeepsDataThroughQuitReloadAndStop() throws Exception {
		roundTrip("Options.Load-data-delay", 0);
		// reload saves what changed, then loads it back
		run("/alonsolevels addexp Steve 50", "/alonsolevels reload");
		take("Steve");
		assertTrue(stats().contains("Experience: 0/300 (total 300)"));
		// stopping saves the players still online
		run("/alonsolevels addexp Steve 50");
		// With a load delay, the rejoined player has no data until the wait has passed.
		restart("Options.Load-data-delay", 20);
		run("join Steve");
		assertTrue(stats().contains("Your data is not loaded yet. Please reconnect."));
		run("wait 20");
		// A total of 350 shows that the 50 added before the restart was saved when the plugin
		// stopped.
		assertTrue(stats().contains("Experience: 50/300 (total 350)"));
	}

	@Test
	void mysqlKeepsData() throws Exception {
		roundTrip("Database.Type", "mysql", "Database.Table", table());
	}

	@Test
	void hikariKeepsDataOnMysql() throws Exception {
		roundTrip("Database.Type", "mysql", "Database.Table", table(), "Database.HikariCP.Enabled", true);
	}

	@Test
	void hikariKeepsDataOnSqlite() throws Exception {
		roundTrip("Database.HikariCP.Enabled", true);
	}

	@Test
	void resetIsConsoleOnlyConfirmedAndSavedAtOnce() throws Exception {
		start();
		listen();
		run("op Steve", "join Steve");
		// reload saves the 250 experience, which the reset below must overwrite in the table
		run("/alonsolevels addexp Steve 250", "/alonsolevels reload", "Steve: /alonsolevels reset Steve Steve", "/alonsolevels reset Steve");
		assertTrue(take("Steve").contains("Only the console can do that."));
		assertTrue(take("console").contains("To prevent unwanted usage, repeat the player name twice. Use: /alonsolevels reset <player> <player>"));
		cancelReset = true;
		run("/alonsolevels reset Steve Steve");
		assertTrue(take("console").contains("The reset of Steve was cancelled."));
		cancelReset = false;
		run("/alonsolevels reset Steve Steve");
		assertTrue(take("console").contains("Steve's data has been reset."));
		// Reading the table itself shows the reset was written at once, not left for a later save.
		try (ResultSet row = plugin.getDatabase().getConnection(false).prepareStatement("SELECT experience, lastlevel FROM alonsolevels_players").executeQuery()) {
			assertTrue(row.next());
			assertEquals(0, row.getInt(1));
			assertEquals(1, row.getInt(2));
		}
	}

	@Test
	void failingDatabaseKicksOnlyWhenEnabled() throws Exception {
		set("config.yml", "Database.Table", "no such");
		start();
		run("join Steve");
		assertEquals(List.of("Your level data could not be loaded, Steve.", "Please join again in a moment."), take("kick Steve"));
		assertTrue(take("console").stream().anyMatch(line -> line.startsWith("[AlonsoLevels] Couldn't load player 'Steve' from database")));
		restart("Messages.Kick-on-fail.Enabled", false);
		run("join Steve");
		// With kicking turned off, the player stays online but has no loaded data.
		assertTrue(take("kick Steve").isEmpty());
		assertTrue(stats().contains("Your data is not loaded yet. Please reconnect."));
		// a MySQL server that refuses the login: the start goes on and each join fails the same way
		restart("Messages.Kick-on-fail.Enabled", true, "Database.Type", "mysql", "Database.Password", "wrong");
		run("join Steve");
		assertEquals(List.of("Your level data could not be loaded, Steve.", "Please join again in a moment."), take("kick Steve"));
	}

	@Test
	void loadingAPlayerLeavesTheSqliteFileFreeForOtherWriters() throws Exception {
		start();
		run("join Steve", "quit Steve", "join Steve");
		// A second connection opened while Steve is loaded must be able to write to the file.
		try (Connection other = DriverManager.getConnection("jdbc:sqlite:" + new File(root, "plugins/AlonsoLevels/database-alonsolevels.db"))) {
			// Exactly one row is updated, so the quit and rejoin left a single row for Steve.
			assertEquals(1, other.createStatement().executeUpdate("UPDATE alonsolevels_players SET experience = 250"));
		}
	}
}
