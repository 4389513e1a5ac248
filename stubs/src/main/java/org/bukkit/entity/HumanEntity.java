// Stand-in for the Bukkit API: a human entity with an inventory.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender, InventoryHolder {
    UUID getUniqueId();
    World getWorld();
    Location getLocation();
    @Override
    PlayerInventory getInventory();
    InventoryView openInventory(Inventory inventory);
    InventoryView getOpenInventory();
    void closeInventory();
}
