/*
 * Shared contract for sound settings that can be played to one player.
 */
package com.selnebex.alonsolevels.others.sounds;

import org.bukkit.entity.Player;

public interface SoundData {
    void playSound(Player player);
}
