// Stand-in for the PlayerPoints API: whole-number points per player, in memory.
package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new ConcurrentHashMap<>();

    public int look(UUID player) { return points.getOrDefault(player, 0); }

    public synchronized boolean take(UUID player, int amount) {
        if (amount <= 0 || look(player) < amount) return false;
        points.put(player, look(player) - amount);
        return true;
    }

    public synchronized boolean give(UUID player, int amount) {
        if (amount <= 0) return false;
        points.put(player, look(player) + amount);
        return true;
    }
}
