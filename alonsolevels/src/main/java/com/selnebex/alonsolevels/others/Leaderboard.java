package com.selnebex.alonsolevels.others;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.hooks.leaderboards.ExperienceLeaderboard;
import com.selnebex.alonsolevels.hooks.leaderboards.LevelLeaderboard;

import static com.selnebex.alonsolevels.utils.LocalUtils.loge;
import static com.selnebex.alonsolevels.utils.LocalUtils.logp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Rank-keyed snapshots of every stored player, refreshed on an asynchronous timer.
 */
public class Leaderboard {
	
	private AlonsoLevels plugin;
	/**
	 * Keys are 1-based ranks, so iteration follows rank order. The same map instances go to the
	 * hook objects, so they are cleared and refilled in place under their own lock, never replaced.
	 */
	private TreeMap<Integer, Map.Entry<String, String>> levelBoard = new TreeMap<Integer, Map.Entry<String, String>>();
	private TreeMap<Integer, Map.Entry<String, String>> experienceBoard = new TreeMap<Integer, Map.Entry<String, String>>();
	private BukkitTask leaderboardTask = null;
	private LevelLeaderboard levelLeaderboard = null;
	private ExperienceLeaderboard experienceLeaderboard = null;
	
	public Leaderboard(AlonsoLevels plugin) {
		this.plugin = plugin;
		reloadMessages();
	}
	
	/**
	 * Hooks are created once and reused. Any running task is cancelled first, so repeated reloads
	 * never stack timers.
	 */
	public void reloadMessages() {
		if(plugin.leaderboardsEnabled) {
			if(levelLeaderboard == null) {
				levelLeaderboard = new LevelLeaderboard(plugin, levelBoard);
			}
			if(experienceLeaderboard == null) {
				experienceLeaderboard = new ExperienceLeaderboard(plugin, experienceBoard);
			}
			
			//For reloading
			if(leaderboardTask != null) {
				leaderboardTask.cancel();
				leaderboardTask = null;
			}
			
			logp("Leaderboard is enabled! Loading..");
			loadLeaderboards();
		}else{
			if(leaderboardTask != null) {
				leaderboardTask.cancel();
				leaderboardTask = null;
			}
			logp("Leaderboard is disabled! Skipping..");
		}
	}
	
	private void loadLeaderboards() {
		leaderboardTask = new BukkitRunnable() {
			public void run() {
				updateLeaderboards();
			}
		}.runTaskTimerAsynchronously(plugin, plugin.leaderboardFirstDelay*1200L, plugin.leaderboardInterval*1200L);
	}
	
	/**
	 * Runs off the main thread. Each run fills new boards, then copies each into its board under
	 * that board's lock, so a reader never sees a board half refilled. Rows are ordered by
	 * experience descending, then name ascending, so the level board shares that experience order
	 * and rank i is the same player in both.
	 */
	private void updateLeaderboards() {
		TreeMap<Integer, Map.Entry<String, String>> experienceRanks = new TreeMap<>(), levelRanks = new TreeMap<>();
		//Treemap is already sorted so no need to sort
		if(plugin.hikariCPEnabled) {
			// A pooled connection is closed here to return it. The shared non-pooled connection
			// below is left open for reuse, and only its statement is closed.
			try (Connection connection = plugin.getDatabase().getConnection(false)){
				PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" ORDER BY experience DESC,"+"playername"+" ASC");
				ResultSet resultSet = preparedStatement.executeQuery();
				int i = 1;
				while(resultSet.next()) {
					String playername = resultSet.getString("playername");
					experienceRanks.put(i, new AbstractMap.SimpleEntry<String,String>(playername,String.valueOf(resultSet.getInt("experience"))));
					levelRanks.put(i, new AbstractMap.SimpleEntry<String,String>(playername,String.valueOf(resultSet.getInt("lastlevel"))));
					i++;
				}
			}catch(SQLException e) {
				loge("Error updating global leaderboard: "+e.getMessage());
				e.printStackTrace();
			}
		}else {
			try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" ORDER BY experience DESC,"+"playername"+" ASC")){
				ResultSet resultSet = preparedStatement.executeQuery();
				int i = 1;
				while(resultSet.next()) {
					String playername = resultSet.getString("playername");
					experienceRanks.put(i, new AbstractMap.SimpleEntry<String,String>(playername, String.valueOf(resultSet.getInt("experience"))));
					levelRanks.put(i, new AbstractMap.SimpleEntry<String,String>(playername, String.valueOf(resultSet.getInt("lastlevel"))));
					i++;
				}
			}catch(SQLException e) {
				loge("Error updating global leaderboard: "+e.getMessage());
				e.printStackTrace();
			}
		}
		synchronized(experienceBoard) {
			experienceBoard.clear();
			experienceBoard.putAll(experienceRanks);
		}
		synchronized(levelBoard) {
			levelBoard.clear();
			levelBoard.putAll(levelRanks);
		}
	}
	
	public TreeMap<Integer, Map.Entry<String, String>> getExperienceBoard() {
		return experienceBoard;
	}
	
	public TreeMap<Integer, Map.Entry<String, String>> getLevelBoard() {
		return levelBoard;
	}
	
}
