// Stand-in for the Bukkit API: the server console (all permissions, operator).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {}
