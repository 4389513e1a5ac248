package com.selnebex.alonsolevels.hooks.leaderboards;

import com.selnebex.alonsolevels.AlonsoLevels;

import java.util.Map;
import java.util.TreeMap;

/**
 * The same placeholders as LevelLeaderboard over the experience board:
 * %alonsolevelstopexperience_name_1% and %alonsolevelstopexperience_value_1%.
 */
public class ExperienceLeaderboard extends LevelLeaderboard {
	
	public ExperienceLeaderboard(AlonsoLevels plugin, TreeMap<Integer, Map.Entry<String, String>> board) {
		super(plugin, board);
	}
	
	@Override
	public String getIdentifier() {
		return "alonsolevelstopexperience";
	}
}
