/*
 * Carries the player, the experience before and after the change, and a reason and a type, and
 * lets a listener cancel the change. Bukkit finds its listeners through the static getHandlerList,
 * which returns the same list as getHandlers.
 */
package com.selnebex.alonsolevels.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a command changes a player's experience. Cancelling it leaves the experience as it
 * was.
 */
public class ExperienceChangeEvent extends Event implements Cancellable {
	
	/**
	 * One list shared by every instance, as Bukkit keeps listeners per event class.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private int oldExperience, newExperience;
	private ChangeReason reason;
	private ChangeType type;
	private boolean cancelled = false;
	
	public ExperienceChangeEvent(Player player, int oldExperience, int newExperience, ChangeReason reason, ChangeType type) {
		this.player = player;
		this.oldExperience = oldExperience;
		this.newExperience = newExperience;
		this.reason = reason;
		this.type = type;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public int getOldExperience() {
		return oldExperience;
	}
	
	public int getNewExperience() {
		return newExperience;
	}
	
	public ChangeReason getReason() {
		return reason;
	}
	
	public ChangeType getType() {
		return type;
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
	
	/**
	 * A command is the only reason this event gives.
	 */
	public enum ChangeReason {
		COMMAND
	}
	
	/**
	 * MODIFY adds to or takes from the experience; SET replaces it.
	 */
	public enum ChangeType {
		MODIFY, SET
	}
}
