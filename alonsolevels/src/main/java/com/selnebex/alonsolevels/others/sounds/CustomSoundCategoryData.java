/*
 * Plays a sound named by a string, not by a Sound constant, to one player at that player's own
 * location, on the chosen SoundCategory. Volume and pitch are fixed when the object is built.
 */
package com.selnebex.alonsolevels.others.sounds;

import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

public class CustomSoundCategoryData implements SoundData {
    private SoundCategory soundCategory;
    private String customSound;
    private float volume,pitch;
    public CustomSoundCategoryData(String sound, SoundCategory category,float volume,float pitch) {
        this.customSound = sound;
        this.soundCategory = category;
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public void playSound(Player player) {
        player.playSound(player.getLocation(), this.customSound, this.soundCategory, this.volume, this.pitch);
    }
}
