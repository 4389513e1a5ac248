// Stand-in for the Bukkit API: a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Bukkit's Plugin interface declares more methods than this stub, such as saveConfig, reloadConfig
 * and saveResource.
 */
public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    Server getServer();
    boolean isEnabled();
    FileConfiguration getConfig();
    Logger getLogger();
    InputStream getResource(String filename);
    void onLoad();
    void onEnable();
    void onDisable();
}
