/*
 * Serves rank placeholders from a board that maps each rank to a name and value pair. Each request
 * splits its parameter into a field and a rank, then reads that rank under the board's lock.
 */
package com.selnebex.alonsolevels.hooks.leaderboards;

import com.selnebex.alonsolevels.AlonsoLevels;

import java.util.Map;
import java.util.TreeMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * Placeholders over the level board: %alonsolevelstoplevel_name_1% and
 * %alonsolevelstoplevel_value_1% give the name and level at rank 1. An empty rank answers "".
 */
public class LevelLeaderboard extends PlaceholderExpansion {
	
	private AlonsoLevels plugin;
	private TreeMap<Integer, Map.Entry<String, String>> board;
	
	public LevelLeaderboard(AlonsoLevels plugin, TreeMap<Integer, Map.Entry<String, String>> board) {
		this.plugin = plugin;
		this.board = board;
		// Registration happens in the constructor and only when PlaceholderAPI is present. A
		// subclass such as ExperienceLeaderboard registers under its own overridden identifier.
		if(plugin.getPluginUtils().isPlaceholderApiSupported()) register();
	}
	
	@Override
	public String getIdentifier() {
		return "alonsolevelstoplevel";
	}
	
	@Override
	public String getAuthor() {
		return "ExampleDev";
	}
	
	@Override
	public String getVersion() {
		return plugin.getDescription().getVersion();
	}
	
	@Override
	public boolean persist() {
		return true;
	}
	
	@Override
	public String onRequest(OfflinePlayer player, String params) {
		// "name_12" splits at its last underscore (index 4) into the field "name" and the rank 12.
		int separator = params.lastIndexOf('_');
		// A missing underscore or a rank that is not all digits makes the placeholder unknown.
		if(separator < 0 || !params.substring(separator + 1).matches("\\d+")) return null;
		Map.Entry<String, String> entry;
		// The leaderboard timer refills the board under the same lock.
		synchronized(board) {
			entry = board.get(Integer.parseInt(params.substring(separator + 1)));
		}
		switch(params.substring(0, separator)) {
		case "name":
			return entry == null ? "" : entry.getKey();
		case "value":
			return entry == null ? "" : entry.getValue();
		default:
			return null;
		}
	}
}
