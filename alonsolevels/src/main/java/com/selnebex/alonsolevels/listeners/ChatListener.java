package com.selnebex.alonsolevels.listeners;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.others.PlayerData;
import com.selnebex.alonsolevels.utils.LocalUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * With chat compatibility on, puts the player's coloured level in place of {LEVEL} in the chat
 * format. A configured format replaces the server's one first.
 */
public class ChatListener implements Listener {
	
	private AlonsoLevels plugin;
	private String format;
	
	public ChatListener(AlonsoLevels plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		reloadMessages();
	}
	
	public void reloadMessages() {
		format = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Options.Chat.Format", ""));
	}
	
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onChat(AsyncPlayerChatEvent e) {
		if(!plugin.chatCompatibility) return;
		if(!format.isEmpty()) e.setFormat(format);
		PlayerData data = plugin.getDataMap().get(e.getPlayer().getUniqueId());
		e.setFormat(e.getFormat().replace("{LEVEL}", plugin.getColoredLevel(data == null ? 1 : data.getLevel())));
	}
}
