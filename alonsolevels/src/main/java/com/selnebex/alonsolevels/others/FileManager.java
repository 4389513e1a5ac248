package com.selnebex.alonsolevels.others;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's four YAML files in its data folder. A missing file is written from the default
 * inside the plugin jar before it is read.
 */
public class FileManager {
	
	private PluginFile config, rewards, multipliers, colors;
	
	public FileManager(JavaPlugin plugin) {
		config = new PluginFile(plugin, "config.yml");
		rewards = new PluginFile(plugin, "rewards.yml");
		multipliers = new PluginFile(plugin, "multipliers.yml");
		colors = new PluginFile(plugin, "colors.yml");
	}
	
	public PluginFile getConfig() {
		return config;
	}
	
	public PluginFile getRewards() {
		return rewards;
	}
	
	public PluginFile getMultipliers() {
		return multipliers;
	}
	
	public PluginFile getColors() {
		return colors;
	}
	
	public static class PluginFile {
		private JavaPlugin plugin;
		private File file;
		private FileConfiguration configuration;
		
		public PluginFile(JavaPlugin plugin, String name) {
			this.plugin = plugin;
			this.file = new File(plugin.getDataFolder(), name);
			reload();
		}
		
		public FileConfiguration get() {
			return configuration;
		}
		
		/**
		 * Reads the file again from disk, writing the default first if it was deleted.
		 */
		public void reload() {
			if(!file.exists()) plugin.saveResource(file.getName(), false);
			configuration = YamlConfiguration.loadConfiguration(file);
		}
	}
}
