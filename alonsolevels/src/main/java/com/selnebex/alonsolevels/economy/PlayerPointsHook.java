/*
 * Backs the currency with the PlayerPoints API, looking up points by UUID so the player need not
 * be online. Balances and checks use look, while charges and credits use take and give. Double
 * amounts are truncated to int only for take and give, so hasEnough(2.5) and withdraw(2.5) can
 * compare different amounts.
 */
package com.selnebex.alonsolevels.economy;

import com.selnebex.alonsolevels.enums.CostType;

import java.util.UUID;

import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.entity.Player;

public class PlayerPointsHook implements CurrencyManager {
	
	private PlayerPointsAPI api;
	
	public PlayerPointsHook(PlayerPointsAPI api) {
		this.api = api;
	}

	@Override
	public double getBalance(Player player) {
		return api.look(player.getUniqueId());
	}

	@Override
	public double getBalance(UUID uuid) {
		return api.look(uuid);
	}

	@Override
	public boolean hasEnough(Player player, int required) {
		return api.look(player.getUniqueId())>=required;
	}

	@Override
	public boolean hasEnough(Player player, double required) {
		return api.look(player.getUniqueId())>=required;
	}

	@Override
	public boolean hasEnough(UUID uuid, double required) {
		return api.look(uuid)>=required;
	}

	@Override
	public boolean withdraw(Player player, int cost) {
		// The result is whatever take reports; this class adds no balance check of its own.
		return api.take(player.getUniqueId(), cost);
	}

	@Override
	public boolean withdraw(Player player, double cost) {
		return api.take(player.getUniqueId(), (int)cost);
	}

	@Override
	public boolean withdraw(UUID uuid, double cost) {
		return api.take(uuid, (int)cost);
	}
	
	@Override
	public boolean add(Player player, int amount) {
		return api.give(player.getUniqueId(), amount);
	}

	@Override
	public boolean add(Player player, double amount) {
		return api.give(player.getUniqueId(), (int)amount);
	}

	@Override
	public boolean add(UUID uuid, double amount) {
		return api.give(uuid, (int)amount);
	}
	
	@Override
	public CostType getType() {
		return CostType.PLAYER_POINTS;
	}

}
