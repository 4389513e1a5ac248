// Stand-in for the PlaceholderAPI API: base class of placeholder expansions.
package me.clip.placeholderapi.expansion;

import java.util.Locale;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player instanceof Player p ? p : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) { return null; }
    public boolean persist() { return false; }
    public boolean canRegister() { return true; }

    public boolean register() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        if (plugin == null || !canRegister()) return false;
        plugin.getExpansions().put(key(), this);
        return true;
    }

    public boolean isRegistered() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        return plugin != null && plugin.getExpansions().get(key()) == this;
    }

    public void unregister() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        if (plugin != null) plugin.getExpansions().remove(key(), this);
    }

    private String key() { return getIdentifier().toLowerCase(Locale.ROOT); }
}
