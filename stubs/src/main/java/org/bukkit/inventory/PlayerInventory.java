// Stand-in for the Bukkit API: a player's 36 storage slots (0-8 hotbar, 9-35 main).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    public PlayerInventory(HumanEntity owner) {
        super(owner, 36, "Inventory");
    }
}
