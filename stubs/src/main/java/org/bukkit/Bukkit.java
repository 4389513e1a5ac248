// Stand-in for the Bukkit API: static facade over the current Server.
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

public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {}

    /**
     * This stub lets a later call replace the server, whereas Bukkit's setServer throws
     * UnsupportedOperationException once a server is already set.
     */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static String getName() { return server.getName(); }
    public static String getVersion() { return server.getVersion(); }
    public static String getBukkitVersion() { return server.getBukkitVersion(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return server.createInventory(holder, size, title); }
}
