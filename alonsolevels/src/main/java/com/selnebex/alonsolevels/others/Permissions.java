/*
 * Reads permission node names from the plugin's config into public fields and registers permission
 * nodes with the server. The constructor loads the names immediately, and reloadMessages can be
 * called again to re-read them after the config changes.
 */
package com.selnebex.alonsolevels.others;

import com.selnebex.alonsolevels.utils.AlonsoUtils.AlonsoPlugin;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class Permissions {
	
	private AlonsoPlugin plugin;
	public Permissions(AlonsoPlugin plugin) {
		this.plugin = plugin;
		// Called here so the three permission fields are filled before any caller reads them.
		reloadMessages();
	}
	
	public String adminPermission, statsOthersPermission, autoClaimPermission;
	
	/**
	 * Each key falls back to a built-in node name when it is absent from the config.
	 */
	public void reloadMessages() {
		FileConfiguration config = plugin.getFiles().getConfig().get();
		adminPermission = config.getString("Permissions.Admin", "alonsolevels.admin");
		statsOthersPermission = config.getString("Permissions.Stats-others", "alonsolevels.stats.others");
		autoClaimPermission = config.getString("Permissions.Auto-claim", "alonsolevels.autoclaim");
	}
	
	/**
	 * Registers the node with the server's plugin manager; Bukkit throws IllegalArgumentException
	 * when a permission with that name already exists, so a repeated registration is silently
	 * ignored.
	 */
	public void addPermission(String permission, PermissionDefault permissionDefault) {
		try {
			Bukkit.getServer().getPluginManager().addPermission(new Permission(permission, permissionDefault));
		}catch(IllegalArgumentException e) {}
	}
	
}
