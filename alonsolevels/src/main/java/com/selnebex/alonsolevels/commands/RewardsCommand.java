/*
 * Opens the rewards menu for the player who runs it. The constructor registers the command
 * straight into the server's command map through reloadMessages, and calling reloadMessages again
 * registers it with the aliases now in the config.
 */
package com.selnebex.alonsolevels.commands;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.utils.LocalUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A short command that opens the sender's own rewards menu on its first page.
 */
public class RewardsCommand extends AbstractCommand {
	
	private AlonsoLevels plugin;
	
	public RewardsCommand(AlonsoLevels plugin, String command, List<String> aliases) {
		// The usage is the command name with a leading slash.
		super(command, "/" + command, "AlonsoLevels rewards command.", aliases);
		this.plugin = plugin;
		// Called here so the command is registered as soon as it is built.
		reloadMessages();
	}
	
	/**
	 * Registers the command with the configured aliases; after a reload the new aliases work too.
	 */
	public void reloadMessages() {
		// Aliases are set before register because the command map reads them when the command is
		// registered.
		setAliases(plugin.getFiles().getConfig().get().getStringList("Options.Rewards-command.Aliases"));
		register();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The console has no inventory to show the menu in.
		if(!(sender instanceof Player)) {
			LocalUtils.send(sender, "&cConsole cannot open rewards.. Use /alonsolevels rewards <player>");
			return true;
		}
		Player player = (Player) sender;
		// A player with no entry in the data map has nothing to build the menu from.
		if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
			player.sendMessage(plugin.messages.pleaseReconnect);
			return true;
		}
		// Always page 1 of the normal menu; the veteran menu is reached from its switch button.
		plugin.openNormalGui(plugin.getDataMap().get(player.getUniqueId()), player, 1);
		return true;
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		// The command takes no arguments, so nothing is suggested.
		return Collections.emptyList();
	}
}
