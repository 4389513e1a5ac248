// Stand-in for the Bukkit API: a named command with aliases.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private String description, usageMessage;
    private List<String> aliases;

    protected Command(String name) {
        this(name, "", "/" + name, new ArrayList<>());
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        if (args.length == 0) return names;
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        // The sender argument is ignored here, so every online player whose name fits is offered,
        // whereas Bukkit skips players that a player sender cannot see.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(p.getName());
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public String getName() { return name; }
    public String getLabel() { return name; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public String getDescription() { return description; }
    public String getUsage() { return usageMessage; }
}
