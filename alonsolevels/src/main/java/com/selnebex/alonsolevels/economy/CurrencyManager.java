/*
 * Defines one interface for charging, checking and crediting a player's currency, with overloads
 * for Player, UUID, int and double amounts, plus getType naming the backing kind. The static
 * initializeManager turns a configured cost-type name into a CostType, checks that its backing
 * plugin or material is usable, falls back to the caller's default type when it is not, and builds
 * the matching hook. A null return means economy support is off, so callers must check for it
 * before calling any currency method.
 */
package com.selnebex.alonsolevels.economy;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.enums.CostType;
import com.selnebex.alonsolevels.utils.LocalUtils;

import java.util.UUID;

import me.realized.tokenmanager.TokenManagerPlugin;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public interface CurrencyManager {
	
	/**
	 * Balance is in the currency's own units; the item hook reports 0 instead of counting items.
	 */
	public double getBalance(Player player);
	public double getBalance(UUID uuid);
	
	/**
	 * In the shown hooks, double amounts are truncated to int when charging or crediting, so 2.9
	 * becomes 2.
	 */
	public boolean hasEnough(Player player, int required);
	public boolean hasEnough(Player player, double required);
	public boolean hasEnough(UUID uuid, double required);
	
	public boolean withdraw(Player player, int cost);
	public boolean withdraw(Player player, double cost);
	public boolean withdraw(UUID uuid, double cost);
	
	public boolean add(Player player, int amount);
	public boolean add(Player player, double amount);
	public boolean add(UUID uuid, double amount);
	
	public CostType getType();
	
	/**
	 * costType is the configured name, definitiveCostType the default used when that name is
	 * invalid or its backing service is unusable, and material the item used for the MATERIAL
	 * type. For example, with costType 'VAULT', default LEVEL and a failed Vault setup, the method
	 * logs the switch and returns a LevelsHook.
	 */
	public static CurrencyManager initializeManager(String costType, CostType definitiveCostType, Material material) {
		CostType oldCostType = definitiveCostType;
		// valueOf needs an exact, case-sensitive constant name; a null name or an unknown one
		// throws, and catching it keeps the default type.
		try {
    		definitiveCostType = CostType.valueOf(costType);
    	} catch (Throwable th) {
    		definitiveCostType = oldCostType;
    	}
		// valueOf never returns null, so null here only comes from a null default after a failed
		// lookup.
		if(definitiveCostType==null || definitiveCostType==CostType.DISABLED) {
			LocalUtils.logp("Cost type is not valid or is 'DISABLED'. Disabling economy support..");
			return null;
		}
		
		if(definitiveCostType==CostType.VAULT) {
			// setupEconomy must succeed before the VaultHook below reads the economy field of
			// AlonsoLevels.
			if(AlonsoLevels.getInstance().setupEconomy()) {
				LocalUtils.logp("Cost type 'VAULT' has been enabled!");
			} else {
				definitiveCostType = oldCostType;
				if(definitiveCostType==null || definitiveCostType==CostType.DISABLED) {
					LocalUtils.logp("Vault is not available! Disabling economy support..");
		    		return null;
	    		}
				LocalUtils.logp("Vault is not available! Changing cost type to "+definitiveCostType.name()+"' type!");
			}
		} else if(definitiveCostType==CostType.TOKEN_MANAGER) {
			if(Bukkit.getPluginManager().isPluginEnabled("TokenManager")) {
				try {
					// Touching the plugin's config proves its classes and instance are reachable;
					// any Throwable, including linkage errors, reverts to the default type.
					TokenManagerPlugin.getInstance().getConfig();
					LocalUtils.logp("TokenManager available! THIS IS IN BETA, report issues in our discord! Hooking..");
				} catch (Throwable th) {
					definitiveCostType = oldCostType;
					if(definitiveCostType==null || definitiveCostType==CostType.DISABLED) {
						LocalUtils.logp("TokenManager is not available! Disabling economy support..");
			    		return null;
		    		}
					LocalUtils.logp("TokenManager is not available! Changing cost type to "+definitiveCostType.name()+"' type!");
				}
			} else {
				definitiveCostType = oldCostType;
				if(definitiveCostType==null || definitiveCostType==CostType.DISABLED) {
					LocalUtils.logp("TokenManager is not available! Disabling economy support..");
		    		return null;
	    		}
				LocalUtils.logp("TokenManager is not available! Changing cost type to "+definitiveCostType.name()+"' type!");
			}
		} else if(definitiveCostType==CostType.PLAYER_POINTS) {
			if(Bukkit.getPluginManager().isPluginEnabled("PlayerPoints")) {
				try {
					// Same probe for PlayerPoints; the API is fetched again when the hook is built
					// below.
					PlayerPoints.getInstance().getAPI();
					LocalUtils.logp("PlayerPoints available! THIS IS IN BETA, report issues in our discord! Hooking..");
				} catch (Throwable th) {
					definitiveCostType = oldCostType;
					if(definitiveCostType==null || definitiveCostType==CostType.DISABLED) {
						LocalUtils.logp("PlayerPoints is not available! Disabling economy support..");
			    		return null;
		    		}
					LocalUtils.logp("PlayerPoints is not available! Changing cost type to "+definitiveCostType.name()+"' type!");
				}
			} else {
				definitiveCostType = oldCostType;
				if(definitiveCostType==null || definitiveCostType==CostType.DISABLED) {
					LocalUtils.logp("PlayerPoints is not available! Disabling economy support..");
		    		return null;
	    		}
				LocalUtils.logp("PlayerPoints is not available! Changing cost type to "+definitiveCostType.name()+"' type!");
			}
		}
		
		else if(definitiveCostType==CostType.MATERIAL) {
			// A null material cannot back an item currency, so the default type is used instead.
			if(material==null) {
				definitiveCostType = oldCostType;
				if(definitiveCostType==null || definitiveCostType==CostType.DISABLED) {
					LocalUtils.logp("Material por payment is not available! Disabling economy support..");
			    	return null;
		    	}
				LocalUtils.logp("Material for payment is not valid. Switched to '"+definitiveCostType.name()+"' type!");
			} else {
				LocalUtils.logp("Material for payment is '"+material.name()+"'!");
			}
		}
		
		// Reached with a non-null type other than DISABLED; any type without a case here yields
		// null as well.
		switch (definitiveCostType) {
		case PLAYER_POINTS:
			return new PlayerPointsHook(PlayerPoints.getInstance().getAPI());
		case TOKEN_MANAGER:
			return new TokenManagerHook((TokenManagerPlugin) Bukkit.getPluginManager().getPlugin("TokenManager"));
		case VAULT:
			return new VaultHook(AlonsoLevels.getInstance().economy);
		case MATERIAL:
			return new MaterialHook(material);
		case LEVEL:
			return new LevelsHook();
		default:
			return null;
		}
	}

}
