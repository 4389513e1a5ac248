// Stand-in for the Bukkit API: base class of plug-ins; the stand-in server calls init() before onLoad.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private volatile boolean enabled;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(description.getName());
    }

    /** A resource of the given loader itself (not of its parents when it is a jar loader). */
    public static URL findResource(ClassLoader loader, String name) {
        return loader instanceof URLClassLoader u ? u.findResource(name) : loader.getResource(name);
    }

    @Override
    public final String getName() { return description.getName(); }
    @Override
    public final PluginDescriptionFile getDescription() { return description; }
    @Override
    public final File getDataFolder() { return dataFolder; }
    @Override
    public final Server getServer() { return server; }
    @Override
    public final boolean isEnabled() { return enabled; }
    @Override
    public Logger getLogger() { return logger; }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = findResource(getClass().getClassLoader(), filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        File out = new File(dataFolder, path);
        try (in) {
            // An existing file is skipped silently here when replace is false, whereas Bukkit logs
            // a warning that the file already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e);
        }
    }

    @Override
    public FileConfiguration getConfig() {
        // Bukkit also sets the embedded config.yml resource as defaults of the loaded
        // configuration; this stub only reads the file in the data folder.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    @Override
    public void onLoad() {}
    @Override
    public void onEnable() {}
    @Override
    public void onDisable() {}
}
