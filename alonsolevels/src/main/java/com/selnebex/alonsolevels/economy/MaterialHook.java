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

/**
 * Pays with one material taken from the inventory. With cleanItems, stacks carrying item meta are
 * ignored both when counting and when withdrawing. dropOnFull drops what does not fit when adding.
 */
public class MaterialHook implements CurrencyManager {
	
	private Material material;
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

	/**
	 * This hook keeps no balance; both overloads always return 0.
	 */
	@Override
	public double getBalance(Player player) {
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
			int access = 0;
			for(Map.Entry<Integer, ? extends ItemStack> entry : map.entrySet()) {
				ItemStack item = entry.getValue();
				if(!item.hasItemMeta())access+=item.getAmount();
				// Returns as soon as the running total reaches required, so a required of 0 is
				// true on the first stack, yet false when the player holds none of the material.
				if(access>=required)return true;
			}
			return false;
		}
		// Without cleanItems, stacks with meta count as well.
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

	/**
	 * First plans which slots to clear and which stack to shrink, then applies the plan only if
	 * the whole cost was covered, so a short inventory is left untouched.
	 */
	@Override
	public boolean withdraw(Player player, int cost) {
		if(cleanItems) {
			HashMap<Integer, ? extends ItemStack> map = player.getInventory().all(material);
			List<Integer> itemRemove = new ArrayList<>();
			int slotChange = cost;
			int slotChange1 = 0;
			ItemStack itemSlotChange = null;
			for(Map.Entry<Integer, ? extends ItemStack> entry : map.entrySet()) {
				ItemStack item = entry.getValue();
				if(item.hasItemMeta())continue;
				// Whole stacks are cleared until the rest is smaller than a stack; cost 70 over
				// two stacks of 64 clears the first and leaves 58 in the second.
				if(slotChange>=item.getAmount()) {
					itemRemove.add(entry.getKey());
					slotChange-=item.getAmount();
				} else {
					itemSlotChange = item;
					slotChange1 = itemSlotChange.getAmount()-slotChange;
					slotChange = 0;
				}
				if(slotChange<=0)break;
			}
			if(slotChange<=0) {
				for(Integer value : itemRemove) {
					player.getInventory().setItem(value, null);
				}
				if(itemSlotChange!=null) {
					itemSlotChange.setAmount(slotChange1);
				}
				player.updateInventory();
				return true;
			}
			return false;
		}
		HashMap<Integer, ? extends ItemStack> map = player.getInventory().all(material);
		List<Integer> itemRemove = new ArrayList<>();
		int slotChange = cost;
		int slotChange1 = 0;
		ItemStack itemSlotChange = null;
		for(Map.Entry<Integer, ? extends ItemStack> entry : map.entrySet()) {
			ItemStack item = entry.getValue();
			if(slotChange>=item.getAmount()) {
				itemRemove.add(entry.getKey());
				slotChange-=item.getAmount();
			} else {
				itemSlotChange = item;
				slotChange1 = itemSlotChange.getAmount()-slotChange;
				slotChange = 0;
			}
			if(slotChange<=0)break;
		}
		if(slotChange<=0) {
			for(Integer value : itemRemove) {
				player.getInventory().setItem(value, null);
			}
			if(itemSlotChange!=null) {
				itemSlotChange.setAmount(slotChange1);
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
		// addItem returns the items that did not fit; with dropOnFull they drop at the player's
		// location, otherwise the player does not get them.
		HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(material, amount));
		if(dropOnFull && !map.isEmpty()) {
			map.values().forEach((i) -> player.getWorld().dropItemNaturally(player.getLocation(), i));
		}
		// Always true, even when leftovers were not dropped.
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
