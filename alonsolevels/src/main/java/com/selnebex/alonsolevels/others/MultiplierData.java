/*
 * Holds one multiplier entry (identifier, minimum level, amount and veteran flag) and builds the
 * two display items for it, one locked and one unlocked, at construction. The constructor fills
 * the name placeholders before buildItems runs, so the only placeholder left in the name is
 * {COLOR}. After construction the getters just return the stored values and the prebuilt items.
 */
package com.selnebex.alonsolevels.others;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MultiplierData {
	
	private String identifier, displayname;
	private int minimumLevel;
	private double multiplierAmount;
	private List<String> lore;
	private boolean veteranMultiplier;
	private ItemStack lockedItem, unlockedItem;
	
	public MultiplierData(String identifier, int minimumLevel, double multiplierAmount, 
			String displayname, List<String> lore, boolean veteranMultiplier, 
			ItemStack lockedItemBase, ItemStack unlockedItemBase, List<String> lockedLore, List<String> unlockedLore) {
		this.identifier = identifier;
		this.minimumLevel = minimumLevel;
		this.multiplierAmount = multiplierAmount;
		// For example, "{COLOR}Level {LEVEL} x{MULTIPLIER}" with level 10 and amount 1.5 becomes
		// "{COLOR}Level 10 x1.5". An amount of 2 prints as "2.0". This must run before buildItems,
		// which reads displayname.
		this.displayname = displayname.replace("{LEVEL}", String.valueOf(minimumLevel)).replace("{MULTIPLIER}", String.valueOf(multiplierAmount));
		// The list is stored by reference, and buildItems copies it before appending to it.
		this.lore = lore;
		this.veteranMultiplier = veteranMultiplier;
		buildItems(lockedItemBase, unlockedItemBase, lockedLore, unlockedLore);
	}
	

	/**
	 * Each base item is cloned so that shared templates stay unchanged. Each item's lore is the
	 * common lore followed by its own lines, with {LEVEL} replaced in every line. {COLOR} gives
	 * the locked and unlocked names different color codes. The edited meta must be set back onto
	 * the item for the changes to take effect.
	 */
	private void buildItems(ItemStack lockedItemBase, ItemStack unlockedItemBase, List<String> lockedLore, List<String> unlockedLore) {
		//Build lockedItem
		this.lockedItem = lockedItemBase.clone();
		ItemMeta lockedMeta = this.lockedItem.getItemMeta();
		lockedMeta.setDisplayName(displayname.replace("{COLOR}", "§c"));
		List<String> finalLockedLore = new ArrayList<>(lore);
		finalLockedLore.addAll(lockedLore);
		lockedMeta.setLore(finalLockedLore.stream().map(line -> line.replace("{LEVEL}", String.valueOf(minimumLevel))).collect(Collectors.toList()));
		lockedItem.setItemMeta(lockedMeta);
		
		//Build unlockedItem
		this.unlockedItem = unlockedItemBase.clone();
		ItemMeta unlockedMeta = this.unlockedItem.getItemMeta();
		unlockedMeta.setDisplayName(displayname.replace("{COLOR}", "§a"));
		List<String> finalUnlockedLore = new ArrayList<>(lore);
		finalUnlockedLore.addAll(unlockedLore);
		unlockedMeta.setLore(finalUnlockedLore.stream().map(line -> line.replace("{LEVEL}", String.valueOf(minimumLevel))).collect(Collectors.toList()));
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
