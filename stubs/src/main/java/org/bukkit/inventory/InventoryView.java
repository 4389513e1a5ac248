// Stand-in for the Bukkit API: an open inventory window (top inventory above the player's own).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top, bottom;
    private final HumanEntity player;
    private final String title;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = top.title;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return title; }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top : rawSlot < top.getSize() + bottom.getSize() ? bottom : null;
    }

    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize() || getInventory(rawSlot) == null) return rawSlot;
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        if (inv == null) return null;
        ItemStack item = inv.getItem(convertSlot(rawSlot));
        // An empty slot gives an AIR stack of amount 0 here, whereas Bukkit's
        // InventoryView.getItem returns the inventory's null.
        return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
    }
}
