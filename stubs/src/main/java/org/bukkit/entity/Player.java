// Stand-in for the Bukkit API: an online player.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    int getLevel();
    void setLevel(int level);
    void updateInventory();
    void kickPlayer(String message);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, String sound, float volume, float pitch);
    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void setOp(boolean op);
    boolean performCommand(String command);
    Spigot spigot();

    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported");
        }

        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported");
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported");
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported");
        }
    }
}
