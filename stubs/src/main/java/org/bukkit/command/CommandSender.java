// Stand-in for the Bukkit API: anything that can send commands and receive messages.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String permission);
    boolean isOp();
}
