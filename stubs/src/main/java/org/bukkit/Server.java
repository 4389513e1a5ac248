// Stand-in for the Bukkit API: the server interface the plug-in talks to.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();
    String getVersion();
    String getBukkitVersion();
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    OfflinePlayer getOfflinePlayer(UUID id);
    Player getPlayerExact(String name);
    Collection<? extends Player> getOnlinePlayers();
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    ConsoleCommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    Inventory createInventory(InventoryHolder holder, int size, String title);
}
