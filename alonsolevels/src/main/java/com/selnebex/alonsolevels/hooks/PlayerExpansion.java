/*
 * Answers PlaceholderAPI requests for one player. The player's loaded data is looked up in the
 * plugin's data map, and each parameter becomes text through the plugin's level, progress and
 * multiplier helpers and the message templates.
 */
package com.selnebex.alonsolevels.hooks;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.others.PlayerData;
import com.selnebex.alonsolevels.utils.LocalUtils;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * A player's own values: %alonsolevels_level%, _colored_level, _experience, _recent_experience,
 * _progress, _percent, _multiplier and _additional_multiplier. A player without loaded data
 * answers "".
 */
public class PlayerExpansion extends PlaceholderExpansion {
	
	private AlonsoLevels plugin;
	
	public PlayerExpansion(AlonsoLevels plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public String getIdentifier() {
		return "alonsolevels";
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
		// A request without a player, or for a player whose data is not in the map, gets the empty
		// string.
		PlayerData data = player == null ? null : plugin.getDataMap().get(player.getUniqueId());
		if(data == null) return "";
		// At or above the max level, progress and percent return fixed messages instead of
		// numbers.
		boolean maxLevel = data.getLevel() >= plugin.maxLevel;
		double additional = plugin.getAdditionalCoinMultiplier(data);
		// Lower-casing makes the parameter case-insensitive, so %alonsolevels_LEVEL% works too.
		switch(params.toLowerCase()) {
		case "level":
			return String.valueOf(data.getLevel());
		case "colored_level":
			return plugin.getColoredLevel(data.getLevel());
		case "experience":
			return String.valueOf(data.getExperience());
		case "recent_experience":
			return String.valueOf(data.getRecentlyAddedExperience());
		case "progress":
			// The replace chain binds only to progressFormat, so the max-level message is returned
			// as it stands.
			return maxLevel ? plugin.messages.progressMaxLevel : plugin.messages.progressFormat
					.replace("{PROGRESS}", plugin.getProgressBar(data))
					.replace("{PERCENT}", String.valueOf(plugin.getProgressPercentage(data)))
					.replace("{LEVEL_EXPERIENCE}", String.valueOf(plugin.getExperienceInCurrentLevel(data)))
					.replace("{REQUIRED_EXPERIENCE}", String.valueOf(plugin.getRequiredExperienceToLevelUp(data)));
		case "percent":
			return maxLevel ? plugin.messages.progressMaxLevelShort : String.valueOf(plugin.getProgressPercentage(data));
		case "multiplier":
			// The boost shows the total, which is 1 plus the additional part: an additional 0.5
			// prints as "1.5". Zero or less shows the none message instead.
			return additional <= 0 ? plugin.messages.placeholdersMultiplierNone
					: plugin.messages.placeholdersMultiplierBoost.replace("{MULTIPLIER}", LocalUtils.prettyDecimal(1 + additional));
		case "additional_multiplier":
			return additional <= 0 ? plugin.messages.placeholdersAdditionalMultiplierNone
					: plugin.messages.placeholdersAdditionalMultiplierBoost.replace("{MULTIPLIER}", LocalUtils.prettyDecimal(additional));
		default:
			// Null tells PlaceholderAPI that the parameter is unknown, so the placeholder stays as
			// written.
			return null;
		}
	}
}
