package com.selnebex.alonsolevels.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired once a player unknown to the database has been stored, with the starting level and
 * experience.
 */
public class PlayerRegisterEvent extends Event {
	
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private int level, experience;
	
	public PlayerRegisterEvent(Player player, int level, int experience) {
		this.player = player;
		this.level = level;
		this.experience = experience;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getExperience() {
		return experience;
	}
	
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}
}
