// Stand-in for the Bukkit API: a fixed number of item slots.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] items;
    private final InventoryHolder holder;
    final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    public synchronized ItemStack getItem(int index) { return items[index]; }
    /**
     * The given stack object itself is stored, so later changes to it show up in the inventory; a
     * Bukkit server stores a copy.
     */
    public synchronized void setItem(int index, ItemStack item) { items[index] = item; }
    public synchronized ItemStack[] getContents() { return items.clone(); }
    public synchronized void clear() { java.util.Arrays.fill(items, null); }

    public synchronized int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
        return -1;
    }

    /**
     * A null stack throws NullPointerException here, where Bukkit rejects it with
     * IllegalArgumentException.
     */
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack stack = stacks[n];
            int left = stack.getAmount(), max = stack.getMaxStackSize();
            for (int i = 0; i < items.length && left > 0; i++) {
                ItemStack it = items[i];
                if (it != null && it.isSimilar(stack) && it.getAmount() < max) {
                    int move = Math.min(left, max - it.getAmount());
                    it.setAmount(it.getAmount() + move);
                    left -= move;
                }
            }
            for (int i = 0; i < items.length && left > 0; i++) {
                if (items[i] == null) {
                    ItemStack put = stack.clone();
                    put.setAmount(Math.min(left, max));
                    items[i] = put;
                    left -= put.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(n, rest);
            }
        }
        return leftover;
    }

    public synchronized HashMap<Integer, ? extends ItemStack> all(Material material) {
        HashMap<Integer, ItemStack> found = new LinkedHashMap<>();
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == material) found.put(i, items[i]);
        return found;
    }

    public synchronized boolean contains(Material material, int amount) {
        int total = 0;
        for (ItemStack it : items) if (it != null && it.getType() == material) total += it.getAmount();
        return total >= amount;
    }
}
