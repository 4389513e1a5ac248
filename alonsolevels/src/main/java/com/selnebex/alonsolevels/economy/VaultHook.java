/*
 * Forwards every balance check, withdrawal and deposit to a Vault Economy, and reports success
 * only when the economy's response does. UUID overloads go through Bukkit.getOfflinePlayer, so
 * they reach players who are not online, where the level and material hooks return 0 or false.
 */
package com.selnebex.alonsolevels.economy;

import com.selnebex.alonsolevels.enums.CostType;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Passes amounts through unchanged, fractions included, and leaves balance rules to the economy.
 */
public class VaultHook implements CurrencyManager {
	
	/**
	 * Set once by the constructor and called by every method except getType.
	 */
	private Economy economy;
	
	public VaultHook(Economy economy) {
		this.economy = economy;
	}

	@Override
	public double getBalance(Player player) {
		return economy.getBalance(player);
	}

	@Override
	public double getBalance(UUID uuid) {
		// Looks the player up by UUID rather than requiring them online, so an offline balance is
		// read from the economy.
		return economy.getBalance(Bukkit.getOfflinePlayer(uuid));
	}

	@Override
	public boolean hasEnough(Player player, int required) {
		return economy.has(player, required);
	}
	
	@Override
	public boolean hasEnough(Player player, double required) {
		return economy.has(player, required);
	}

	@Override
	public boolean hasEnough(UUID uuid, double required) {
		return economy.has(Bukkit.getOfflinePlayer(uuid), required);
	}
	
	@Override
	public boolean withdraw(Player player, int cost) {
		// Success is whatever the economy's response reports; the int overloads widen to double
		// without loss.
		return economy.withdrawPlayer(player, cost).transactionSuccess();
	}
	
	@Override
	public boolean withdraw(Player player, double cost) {
		return economy.withdrawPlayer(player, cost).transactionSuccess();
	}

	@Override
	public boolean withdraw(UUID uuid, double cost) {
		return economy.withdrawPlayer(Bukkit.getOfflinePlayer(uuid), cost).transactionSuccess();
	}
	
	@Override
	public boolean add(Player player, int amount) {
		// A deposit can fail here, unlike the level and material hooks, whose add always reports
		// true for a resolved player.
		return economy.depositPlayer(player, amount).transactionSuccess();
	}
	
	@Override
	public boolean add(Player player, double amount) {
		return economy.depositPlayer(player, amount).transactionSuccess();
	}

	@Override
	public boolean add(UUID uuid, double amount) {
		return economy.depositPlayer(Bukkit.getOfflinePlayer(uuid), amount).transactionSuccess();
	}
	
	@Override
	public CostType getType() {
		// Tags this hook as the Vault cost type.
		return CostType.VAULT;
	}

}
