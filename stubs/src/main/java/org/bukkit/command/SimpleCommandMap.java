// Stand-in for the Bukkit API: command map keyed by lower-case name, alias and "prefix:name".
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> known = new ConcurrentHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean own = add(prefix, command.getName(), command);
        for (String alias : command.getAliases()) add(prefix, alias, command);
        return own;
    }

    private boolean add(String prefix, String label, Command command) {
        label = label.toLowerCase(Locale.ROOT).trim();
        known.put(prefix + ":" + label, command);
        Command existing = known.putIfAbsent(label, command);
        return existing == null || existing == command;
    }

    @Override
    public Command getCommand(String name) {
        return known.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        if (parts.length == 0) return false;
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command command = getCommand(label);
        if (command == null) return false;
        // Exceptions from the command are printed and reported to the sender here, and dispatch
        // still returns true. Bukkit's SimpleCommandMap instead wraps them in a CommandException
        // and throws it.
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            t.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        String line = cmdLine.startsWith("/") ? cmdLine.substring(1) : cmdLine;
        int space = line.indexOf(' ');
        List<String> result = new ArrayList<>();
        if (space == -1) {
            String typed = line.toLowerCase(Locale.ROOT);
            for (String label : known.keySet()) if (label.startsWith(typed)) result.add("/" + label);
            result.sort(null);
            return result;
        }
        Command command = getCommand(line.substring(0, space));
        if (command == null) return result;
        List<String> completions = command.tabComplete(sender, line.substring(0, space).toLowerCase(Locale.ROOT),
                line.substring(space + 1).split(" ", -1));
        return completions == null ? result : completions;
    }
}
