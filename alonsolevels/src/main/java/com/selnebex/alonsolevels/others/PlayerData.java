package com.selnebex.alonsolevels.others;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.api.events.LevelChangeEvent;
import com.selnebex.alonsolevels.utils.AlonsoUtils;
import com.selnebex.alonsolevels.utils.LocalUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * One online player's progress. The level always follows the experience through the levels map
 * (level to total experience needed), capped at the max level. Every change marks the data as
 * modified until it is saved.
 */
public class PlayerData {
	
	private TreeMap<Integer, Integer> levelsMap;
	private int maxLevel, level, experience;
	private Player player;
	private List<String> claimedRewards;
	private List<long[]> recentlyAddedExperience = new ArrayList<>();
	private boolean autoClaim, disconnecting = false, modified = false;
	
	/**
	 * The stored name and level are not kept: the name is the player's own, and the level is worked
	 * out again from the experience, so a changed formula moves players to the level their
	 * experience now gives.
	 */
	public PlayerData(TreeMap<Integer, Integer> levelsMap, String playername, int maxLevel, UUID uuid, Player player, List<String> claimedRewards, int experience, int lastLevel) {
		this.levelsMap = levelsMap;
		this.maxLevel = maxLevel;
		this.player = player;
		this.claimedRewards = claimedRewards;
		this.experience = Math.max(0, experience);
		this.level = getLevelFor(this.experience);
		AlonsoLevels plugin = AlonsoLevels.getInstance();
		this.autoClaim = plugin.autoClaimForceStateEnabled && plugin.autoClaimForcedState;
	}
	
	public PlayerData(TreeMap<Integer, Integer> levelsMap, int maxLevel, Player player) {
		this(levelsMap, player.getName(), maxLevel, player.getUniqueId(), player, new ArrayList<>(), 0, 1);
	}
	
	private int getLevelFor(int experience) {
		int result = 1;
		for(Map.Entry<Integer, Integer> entry : levelsMap.entrySet())
			if(entry.getKey() <= maxLevel && entry.getValue() <= experience)
				result = entry.getKey();
		return result;
	}
	
	public void addExperience(int amount, LevelChangeEvent.ChangeReason reason) {
		changeExperience(experience + amount, reason);
	}
	
	public void removeExperience(int amount, LevelChangeEvent.ChangeReason reason) {
		changeExperience(experience - amount, reason);
	}
	
	public void setExperience(int amount, LevelChangeEvent.ChangeReason reason) {
		changeExperience(amount, reason);
	}
	
	/**
	 * Experience never goes below 0. A level change fires LevelChangeEvent; a rise also sends the
	 * level-up notices.
	 */
	private void changeExperience(int amount, LevelChangeEvent.ChangeReason reason) {
		int oldLevel = level;
		experience = Math.max(0, amount);
		level = getLevelFor(experience);
		modified = true;
		if(level != oldLevel) {
			Bukkit.getPluginManager().callEvent(new LevelChangeEvent(player, oldLevel, level, reason));
			if(level > oldLevel) levelUp(oldLevel);
		}
	}
	
	private void levelUp(int oldLevel) {
		AlonsoLevels plugin = AlonsoLevels.getInstance();
		Messages messages = plugin.messages;
		String levelString = String.valueOf(level);
		for(String line : messages.levelUpMessage)
			player.sendMessage(line.replace("{LEVEL}", levelString).replace("{PLAYER}", player.getName()));
		LocalUtils.sendTitle(player, messages.levelUpTitle.replace("{LEVEL}", levelString), messages.levelUpSubtitle.replace("{LEVEL}", levelString));
		if(AlonsoUtils.serverType != AlonsoUtils.ServerType.CRAFTBUKKIT) {
			player.spigot().sendMessage(messages.levelUpOpenRewardsSpigot);
		}else {
			player.sendMessage(messages.levelUpOpenRewardsNotSpigot);
		}
		for(MultiplierData multiplier : plugin.getMultipliers())
			if(multiplier.getMinimumLevel() > oldLevel && multiplier.getMinimumLevel() <= level)
				player.sendMessage(messages.levelUpMultiplierUnlocked.replace("{MULTIPLIER}", LocalUtils.prettyDecimal(multiplier.getMultiplierAmount())));
		if(level >= maxLevel) player.sendMessage(messages.levelUpMaxLevelReached.replace("{LEVEL}", levelString));
		player.playSound(player.getLocation(), Sounds.NOTE_PLING.getSound(), 1f, 1f);
		if(autoClaim) plugin.clickListener.autoClaim(player, this, oldLevel);
	}
	
	/**
	 * Clamps to 1..maxLevel and moves the experience to the start of that level. No event is
	 * fired here; the level commands fire their own.
	 */
	public void setLevel(int level) {
		this.level = Math.max(1, Math.min(maxLevel, level));
		this.experience = levelsMap.get(this.level);
		modified = true;
	}
	
	/**
	 * progress: back to level 1 with no experience; events: fire LevelChangeEvent for that;
	 * rewards: forget claimed rewards; save: write to the database at once.
	 */
	public void resetData(boolean progress, boolean events, boolean rewards, boolean save) {
		if(progress) {
			int oldLevel = level;
			level = 1;
			experience = 0;
			if(events && oldLevel != 1) Bukkit.getPluginManager().callEvent(new LevelChangeEvent(player, oldLevel, 1, LevelChangeEvent.ChangeReason.COMMAND));
		}
		if(rewards) claimedRewards.clear();
		modified = true;
		if(save) AlonsoLevels.getInstance().connectionListener.savePlayer(this);
	}
	
	public void claimReward(String identifier) {
		claimedRewards.add(identifier);
		modified = true;
	}
	
	/**
	 * Remembers an experience change until expiry (a System.currentTimeMillis time).
	 */
	public void addRecentlyAddedExperience(int amount, long expiry) {
		synchronized(recentlyAddedExperience) {
			recentlyAddedExperience.add(new long[] {amount, expiry});
		}
	}
	
	/**
	 * The sum of the changes that have not expired yet.
	 */
	public int getRecentlyAddedExperience() {
		synchronized(recentlyAddedExperience) {
			long now = System.currentTimeMillis();
			recentlyAddedExperience.removeIf(entry -> entry[1] < now);
			return (int) recentlyAddedExperience.stream().mapToLong(entry -> entry[0]).sum();
		}
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getExperience() {
		return experience;
	}
	
	public List<String> getClaimedRewards() {
		return claimedRewards;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public boolean hasAutoClaim() {
		return autoClaim;
	}
	
	public void setAutoClaim(boolean autoClaim) {
		this.autoClaim = autoClaim;
	}
	
	public void markDisconnecting() {
		disconnecting = true;
	}
	
	public boolean isDisconnecting() {
		return disconnecting;
	}
	
	public boolean isModified() {
		return modified;
	}
	
	public void markUpdated() {
		modified = false;
	}
}
