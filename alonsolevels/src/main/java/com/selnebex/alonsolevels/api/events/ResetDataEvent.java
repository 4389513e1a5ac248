/*
 * Holds the player with the level, experience and claimed rewards they have before a reset, plus a
 * cancelled flag that listeners can set; all listeners sit in a single static handler list.
 */
package com.selnebex.alonsolevels.api.events;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player's data is reset, with the data as it is before the reset. Cancelling it
 * keeps the data.
 */
public class ResetDataEvent extends Event implements Cancellable {
	
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private int level, experience;
	private List<String> claimedRewards;
	private boolean cancelled = false;
	
	public ResetDataEvent(Player player, int level, int experience, List<String> claimedRewards) {
		this.player = player;
		this.level = level;
		this.experience = experience;
		// The list is stored as passed, not copied, so getClaimedRewards returns that same list.
		this.claimedRewards = claimedRewards;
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
	
	public List<String> getClaimedRewards() {
		return claimedRewards;
	}
	
	@Override
	public boolean isCancelled() {
		return cancelled;
	}
	
	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}
}
