/*
 * Carries the player, the level before and after, and whether a command or a change of experience
 * caused it; a listener can flag it cancelled, and all listeners are kept in one static handler
 * list.
 */
package com.selnebex.alonsolevels.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a player's level has changed, by a level command or by a change of experience.
 */
public class LevelChangeEvent extends Event implements Cancellable {
	
	/**
	 * Shared by every instance; getHandlerList is the static lookup Bukkit needs.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private int oldLevel, newLevel;
	private ChangeReason reason;
	private boolean cancelled = false;
	
	public LevelChangeEvent(Player player, int oldLevel, int newLevel, ChangeReason reason) {
		this.player = player;
		this.oldLevel = oldLevel;
		this.newLevel = newLevel;
		this.reason = reason;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public int getOldLevel() {
		return oldLevel;
	}
	
	public int getNewLevel() {
		return newLevel;
	}
	
	public ChangeReason getReason() {
		return reason;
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
	
	public enum ChangeReason {
		COMMAND, EXPERIENCE
	}
}
