// Stand-in for the PlayerPoints plug-in: holds an in-memory points API.
package org.black_ixx.playerpoints;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerPoints extends JavaPlugin {
    private final PlayerPointsAPI api = new PlayerPointsAPI();

    public static PlayerPoints getInstance() { return (PlayerPoints) Bukkit.getPluginManager().getPlugin("PlayerPoints"); }

    public PlayerPointsAPI getAPI() { return api; }
}
