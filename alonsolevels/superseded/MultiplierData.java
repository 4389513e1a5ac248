/*
 * Holds one multiplier tier, made of an identifier, a minimum level, an amount and a veteran flag,
 * and builds two display items for it when constructed. The locked item takes a red name, and the
 * unlocked item takes a green name. Getters expose the values and the prebuilt items, which are
 * not rebuilt later.
 */
package com.selnebex.alonsolevels.others;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MultiplierData {
	
	private String identifier;
	private int minimumLevel;
	private double multiplierAmount;
	private String displayname;
	private List<String> lore;
	private boolean veteranMultiplier;
	private ItemStack lockedItem, unlockedItem;
	
	public MultiplierData(String identifier, int minimumLevel, double multiplierAmount, String displayname, List<String> lore, boolean veteranMultiplier, ItemStack lockedItemBase, ItemStack unlockedItemBase, List<String> lockedLore, List<String> unlockedLore) {
		this.identifier = identifier;
		this.minimumLevel = minimumLevel;
		this.multiplierAmount = multiplierAmount;
		// {COLOR} is left in place here and filled per item in buildItems; e.g. level 5, amount
		// 1.5 turns "{COLOR}Lv {LEVEL} x{MULTIPLIER}" into "{COLOR}Lv 5 x1.5".
		this.displayname = displayname.replace("{LEVEL}", String.valueOf(minimumLevel)).replace("{MULTIPLIER}", String.valueOf(multiplierAmount));
		this.lore = lore;
		this.veteranMultiplier = veteranMultiplier;
		
		buildItems(lockedItemBase, unlockedItemBase, lockedLore, unlockedLore);
	}
	
	private void buildItems(ItemStack lockedItemBase, ItemStack unlockedItemBase, List<String> lockedLore, List<String> unlockedLore) {
		// Cloning keeps the shared base item from being changed by this tier's name and lore.
		lockedItem = lockedItemBase.clone();
		ItemMeta lockedMeta = lockedItem.getItemMeta();
		lockedMeta.setDisplayName(displayname.replace("{COLOR}", "§c"));
		// The tier's own lore comes first and the locked-state lines are appended after it,
		// working on a copy so the stored lore list is not extended.
		List<String> finalLockedLore = new ArrayList<>(lore);
		finalLockedLore.addAll(lockedLore);
		// {LEVEL} is replaced in every locked lore line, including the appended locked lines, so
		// "Reach {LEVEL}" becomes "Reach 5" for level 5.
		lockedMeta.setLore(finalLockedLore.stream()
				.map(line -> line.replace("{LEVEL}", String.valueOf(minimumLevel)))
				.collect(Collectors.toList()));
		lockedItem.setItemMeta(lockedMeta);
		
		unlockedItem = unlockedItemBase.clone();
		ItemMeta unlockedMeta = unlockedItem.getItemMeta();
		unlockedMeta.setDisplayName(displayname.replace("{COLOR}", "§a"));
		List<String> finalUnlockedLore = new ArrayList<>(lore);
		finalUnlockedLore.addAll(unlockedLore);
		// Unlike the locked item, this lore is set without any {LEVEL} replacement.
		unlockedMeta.setLore(finalUnlockedLore);
		unlockedItem.setItemMeta(unlockedMeta);
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public int getMinimumLevel() {
		return minimumLevel;
	}
	
	public double getMultiplierAmount() {
		return multiplierAmount;
	}
	
	public boolean isVeteranMultiplier() {
		return veteranMultiplier;
	}
	
	public ItemStack getLockedItem() {
		return lockedItem;
	}
	
	public ItemStack getUnlockedItem() {
		return unlockedItem;
	}
	
}
