/*
 * Treats units of a single Material in the player's inventory as currency. When cleanItems is set,
 * stacks carrying item meta are ignored for both counting and charging; otherwise every stack of
 * the material counts. Withdrawals plan which slots to empty before touching anything, and
 * additions get back the leftovers, which are dropped at the player's feet when dropOnFull is set.
 */
package com.selnebex.alonsolevels.economy;

import com.selnebex.alonsolevels.enums.CostType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MaterialHook implements CurrencyManager {
	
	private Material material;
	/**
	 * Both flags default to true in the shorter constructors.
	 */
	private boolean dropOnFull, cleanItems;
	
	public MaterialHook(Material material, boolean dropOnFull, boolean cleanItems) {
		this.material = material;
		this.dropOnFull = dropOnFull;
		this.cleanItems = cleanItems;
	}

	public MaterialHook(Material material, boolean dropOnFull) {
		this.material = material;
		this.dropOnFull = dropOnFull;
		this.cleanItems = true;
	}
	
	public MaterialHook(Material material) {
		this.material = material;
		this.dropOnFull = true;
		this.cleanItems = true;
	}

	@Override
	public double getBalance(Player player) {
		// Item counts are not reported as a balance; both getBalance overloads return 0.
		return 0;
	}

	@Override
	public double getBalance(UUID uuid) {
		return 0;
	}

	@Override
	public boolean hasEnough(Player player, int required) {
		if(cleanItems) {
			// Only items without meta count towards the total
			HashMap<Integer, ? extends ItemStack> map = player.getInventory().all(material);
			// Stops as soon as the running total reaches required; with no matching stacks the
			// result is false, even for a required amount of 0.
			int total = 0;
			for(Map.Entry<Integer, ? extends ItemStack> entry : map.entrySet()) {
				ItemStack item = entry.getValue();
				if(!item.hasItemMeta())total+=item.getAmount();
				if(total>=required)return true;
			}
			return false;
		}
		return player.getInventory().contains(material, required);
	}

	@Override
	public boolean hasEnough(Player player, double required) {
		return hasEnough(player, (int)required);
	}

	@Override
	public boolean hasEnough(UUID uuid, double required) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return false;
		return hasEnough(player, (int)required);
	}

	@Override
	public boolean withdraw(Player player, int cost) {
		if(cleanItems) {
			HashMap<Integer, ? extends ItemStack> map = player.getInventory().all(material);
			List<Integer> slotsToClear = new ArrayList<>();
			// The first pass only plans: full stacks that fit within the remaining cost go to
			// slotsToClear, and at most one larger stack is marked to keep its surplus. For a cost
			// of 70 with stacks of 64 and 10 met in that order, the 64 slot is cleared and the 10
			// stack keeps 4.
			int remaining = cost;
			int partialAmount = 0;
			ItemStack partialItem = null;
			for(Map.Entry<Integer, ? extends ItemStack> entry : map.entrySet()) {
				ItemStack item = entry.getValue();
				if(item.hasItemMeta())continue;
				if(remaining>=item.getAmount()) {
					slotsToClear.add(entry.getKey());
					remaining-=item.getAmount();
				} else {
					partialItem = item;
					partialAmount = partialItem.getAmount()-remaining;
					remaining = 0;
				}
				if(remaining<=0)break;
			}
			// The inventory changes only when the whole cost was covered, so a short inventory
			// fails with nothing taken; a cost of 0 succeeds without change.
			if(remaining<=0) {
				for(Integer slot : slotsToClear) {
					player.getInventory().setItem(slot, null);
				}
				if(partialItem!=null) {
					partialItem.setAmount(partialAmount);
				}
				// updateInventory resends the inventory to the client after the direct slot edits.
				player.updateInventory();
				return true;
			}
			return false;
		}
		// Same plan-then-apply pass, without the item-meta filter.
		HashMap<Integer, ? extends ItemStack> map = player.getInventory().all(material);
		List<Integer> slotsToClear = new ArrayList<>();
		int remaining = cost;
		int partialAmount = 0;
		ItemStack partialItem = null;
		for(Map.Entry<Integer, ? extends ItemStack> entry : map.entrySet()) {
			ItemStack item = entry.getValue();
			if(remaining>=item.getAmount()) {
				slotsToClear.add(entry.getKey());
				remaining-=item.getAmount();
			} else {
				partialItem = item;
				partialAmount = partialItem.getAmount()-remaining;
				remaining = 0;
			}
			if(remaining<=0)break;
		}
		if(remaining<=0) {
			for(Integer slot : slotsToClear) {
				player.getInventory().setItem(slot, null);
			}
			if(partialItem!=null) {
				partialItem.setAmount(partialAmount);
			}
			player.updateInventory();
			return true;
		}
		return false;
	}

	@Override
	public boolean withdraw(Player player, double cost) {
		return withdraw(player, (int)cost);
	}

	@Override
	public boolean withdraw(UUID uuid, double cost) {
		Player player = Bukkit.getPlayer(uuid);
		if(player==null)return false;
		return withdraw(player, (int)cost);
	}

	@Override
	public boolean add(Player player, int amount) {
		// addItem returns the amounts that did not fit; without dropOnFull they are discarded, and
		// the method returns true either way.
		HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(material, amount));
		if(dropOnFull && !map.isEmpty()) {
			map.values().forEach((i) -> player.getWorld().dropItemNaturally(player.getLocation(), i));
		}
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
		return CostType.MATERIAL;
	}

}
