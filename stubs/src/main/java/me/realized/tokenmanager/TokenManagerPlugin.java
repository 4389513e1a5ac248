// Stand-in for the TokenManager plug-in: in-memory tokens of online players.
package me.realized.tokenmanager;

import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TokenManagerPlugin extends JavaPlugin {
    private final Map<UUID, Long> tokens = new ConcurrentHashMap<>();

    public static TokenManagerPlugin getInstance() {
        return (TokenManagerPlugin) Bukkit.getPluginManager().getPlugin("TokenManager");
    }

    public OptionalLong getTokens(Player player) {
        return player.isOnline() ? OptionalLong.of(tokens.getOrDefault(player.getUniqueId(), 0L)) : OptionalLong.empty();
    }

    public synchronized boolean addTokens(Player player, long amount) {
        if (!player.isOnline() || amount < 0) return false;
        tokens.merge(player.getUniqueId(), amount, Long::sum);
        return true;
    }

    public synchronized boolean removeTokens(Player player, long amount) {
        long have = getTokens(player).orElse(-1);
        if (amount < 0 || have < amount) return false;
        tokens.put(player.getUniqueId(), have - amount);
        return true;
    }
}
