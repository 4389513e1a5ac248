/*
 * Uses a player's experience level as the currency, reading and writing it through getLevel and
 * setLevel. Only online players can be used, so the UUID overloads look the player up and report 0
 * or false when the player is not found.
 */
package com.selnebex.alonsolevels.economy;

import com.selnebex.alonsolevels.enums.CostType;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LevelsHook implements CurrencyManager {
	
	@Override
	public double getBalance(Player player) {
		return player.getLevel();
	}

	@Override
	public double getBalance(UUID uuid) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return 0;
		return player.getLevel();
	}

	@Override
	public boolean hasEnough(Player player, int required) {
		return player.getLevel()>=required;
	}
	
	@Override
	public boolean hasEnough(Player player, double required) {
		// Compares against the untruncated amount, while withdraw truncates: with level 2,
		// hasEnough(2.5) is false but withdraw(2.5) charges 2 and succeeds.
		return player.getLevel()>=required;
	}

	@Override
	public boolean hasEnough(UUID uuid, double required) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return false;
		return hasEnough(player, required);
	}

	@Override
	public boolean withdraw(Player player, int cost) {
		// Levels change only when the check passes, so a failed withdraw leaves the player
		// untouched.
		if(hasEnough(player, cost)) {
			player.setLevel(player.getLevel()-cost);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean withdraw(Player player, double cost) {
		return withdraw(player, (int)cost);
	}

	@Override
	public boolean withdraw(UUID uuid, double cost) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return false;
		return withdraw(player, cost);
	}
	
	@Override
	public boolean add(Player player, int amount) {
		// No upper or lower check is made, and the result is always true.
		player.setLevel(player.getLevel()+amount);
		return true;
	}
	
	@Override
	public boolean add(Player player, double amount) {
		return add(player, (int)amount);
	}

	@Override
	public boolean add(UUID uuid, double amount) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return false;
		return add(player, amount);
	}

	@Override
	public CostType getType() {
		return CostType.LEVEL;
	}

}
