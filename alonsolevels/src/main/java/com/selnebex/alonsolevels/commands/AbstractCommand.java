package com.selnebex.alonsolevels.commands;

import com.selnebex.alonsolevels.utils.LocalUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * A command registered straight into the server's command map, so it needs no plugin.yml entry.
 * It is its own executor and tab completer.
 */
public abstract class AbstractCommand extends Command implements CommandExecutor, TabCompleter {
	
	public String command;
	
	public AbstractCommand(String command, String usage, String description, List<String> aliases) {
		super(command, description, usage, aliases);
		this.command = command;
	}
	
	/**
	 * The server keeps its command map in a private field named commandMap.
	 */
	public void register() {
		try {
			Field field = Bukkit.getServer().getClass().getDeclaredField("commandMap");
			field.setAccessible(true);
			((CommandMap) field.get(Bukkit.getServer())).register("alonsolevels", this);
		}catch(ReflectiveOperationException ex) {
			LocalUtils.loge("Couldn't register command '" + command + "': " + ex.getMessage());
		}
	}
	
	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		return onCommand(sender, this, label, args);
	}
	
	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return onTabComplete(sender, this, alias, args);
	}
	
	/**
	 * Names of online players starting with the last argument, ignoring case.
	 */
	public List<String> onlinePlayers(CommandSender sender, String[] args) {
		String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
		return Bukkit.getOnlinePlayers().stream().map(Player::getName)
				.filter(name -> name.toLowerCase().startsWith(last)).collect(Collectors.toList());
	}
}
