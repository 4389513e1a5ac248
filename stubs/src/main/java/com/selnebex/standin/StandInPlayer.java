// Stand-in for a server's player object: keeps the state in memory and prints what the player receives.
package com.selnebex.standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory crafting = new Inventory(this, 5, "Crafting");
    private volatile boolean online, op;
    private volatile int level;
    private volatile Location location;
    private volatile InventoryView view;

    StandInPlayer(StandInServer server, String name, World world) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = new Location(world, 0, 64, 0);
    }

    void setOnline(boolean online) {
        this.online = online;
        if (!online) view = null;
    }

    void setLocation(Location location) { this.location = location; }

    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean op) { this.op = op; }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int level) { this.level = level; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location; }
    @Override public PlayerInventory getInventory() { return inventory; }
    /**
     * Does nothing, whereas Bukkit resends the inventory to the client.
     */
    @Override public void updateInventory() {}

    @Override
    public boolean hasPermission(String node) {
        Permission perm = server.getPluginManager().getPermission(node);
        return perm == null ? op : perm.getDefault().getValue(op);
    }

    @Override public void sendMessage(String message) { server.print(name, message); }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override
    public void kickPlayer(String message) {
        if (!online) return;
        server.print("kick " + name, message);
        server.quit(this);
    }

    /**
     * Only swaps the view. Bukkit also fires InventoryOpenEvent, plus InventoryCloseEvent for a
     * menu already open, as closeInventory does; none of these events happen here.
     */
    @Override
    public InventoryView openInventory(Inventory inv) {
        view = new InventoryView(inv, inventory, this);
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        InventoryView v = view;
        return v != null ? v : new InventoryView(crafting, inventory, this);
    }

    @Override public void closeInventory() { view = null; }

    /**
     * Sounds are printed by name, and location, category, volume and pitch are ignored, unlike
     * Bukkit, which plays them at the location.
     */
    @Override public void playSound(Location l, Sound sound, float volume, float pitch) { sound(sound.name()); }
    @Override public void playSound(Location l, String sound, float volume, float pitch) { sound(sound); }
    @Override public void playSound(Location l, Sound sound, SoundCategory c, float volume, float pitch) { sound(sound.name()); }
    @Override public void playSound(Location l, String sound, SoundCategory c, float volume, float pitch) { sound(sound); }

    private void sound(String sound) { server.print("sound " + name, sound); }

    /**
     * Fade times are ignored, and a null part prints as empty.
     */
    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("title " + name, (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override public void sendMessage(BaseComponent component) { sendMessage(ChatMessageType.CHAT, component); }
            @Override public void sendMessage(BaseComponent... components) { sendMessage(ChatMessageType.CHAT, components); }
            @Override public void sendMessage(ChatMessageType type, BaseComponent component) {
                sendMessage(type, new BaseComponent[] {component});
            }
            @Override public void sendMessage(ChatMessageType type, BaseComponent... components) {
                String text = BaseComponent.toLegacyText(components);
                server.print(type == ChatMessageType.ACTION_BAR ? "actionbar " + name : name, text);
            }
        };
    }

    @Override
    public String toString() { return "StandInPlayer{" + name + "}"; }
}
