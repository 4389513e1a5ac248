/*
 * Backs the currency with the TokenManager plugin instance passed in by CurrencyManager. Every
 * call works on a Player, so the UUID overloads first resolve an online player and return 0 or
 * false when the player is not found. Token counts come back as an OptionalLong, and an empty one
 * reads as a balance of 0 and a failed check.
 */
package com.selnebex.alonsolevels.economy;

import com.selnebex.alonsolevels.enums.CostType;

import java.util.OptionalLong;
import java.util.UUID;

import me.realized.tokenmanager.TokenManagerPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TokenManagerHook implements CurrencyManager {
	
	private TokenManagerPlugin tokenManager;

	public TokenManagerHook(TokenManagerPlugin tokenManager) {
		this.tokenManager = tokenManager;
	}

	@Override
	public double getBalance(Player player) {
		OptionalLong tokens = tokenManager.getTokens(player);
		// An empty OptionalLong is reported as 0.
		return tokens.isPresent() ? tokens.getAsLong() : 0;
	}

	@Override
	public double getBalance(UUID uuid) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return 0;
		
		OptionalLong tokens = tokenManager.getTokens(player);
		return tokens.isPresent() ? tokens.getAsLong() : 0;
	}

	@Override
	public boolean hasEnough(Player player, int required) {
		OptionalLong tokens = tokenManager.getTokens(player);
		if(tokens.isPresent()) {
			// The comparison is done in long, so an int requirement is widened, not truncated.
			return tokens.getAsLong() >= required;
		}
		return false;
	}

	@Override
	public boolean hasEnough(Player player, double required) {
		OptionalLong tokens = tokenManager.getTokens(player);
		if(tokens.isPresent()) {
			return tokens.getAsLong() >= required;
		}
		return false;
	}

	@Override
	public boolean hasEnough(UUID uuid, double required) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return false;
		
		OptionalLong tokens = tokenManager.getTokens(player);
		if(tokens.isPresent()) {
			return tokens.getAsLong() >= required;
		}
		return false;
	}

	@Override
	public boolean withdraw(Player player, int cost) {
		// No hasEnough check is made first; success depends entirely on removeTokens.
		return tokenManager.removeTokens(player, cost);
	}

	@Override
	public boolean withdraw(Player player, double cost) {
		// Fractional costs are truncated toward zero, so 3.7 removes 3 tokens.
		return tokenManager.removeTokens(player, (int)cost);
	}

	@Override
	public boolean withdraw(UUID uuid, double cost) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return false;
		
		return tokenManager.removeTokens(player, (int)cost);
	}

	@Override
	public boolean add(Player player, int amount) {
		// The return value is TokenManager's own success flag.
		return tokenManager.addTokens(player, amount);
	}

	@Override
	public boolean add(Player player, double amount) {
		return tokenManager.addTokens(player, (int)amount);
	}

	@Override
	public boolean add(UUID uuid, double amount) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return false;
		
		return tokenManager.addTokens(player, (int)amount);
	}

	@Override
	public CostType getType() {
		return CostType.TOKEN_MANAGER;
	}

}
