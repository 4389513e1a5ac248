/*
 * Holds one level reward: its unlock level, display text, server list, commands and three display
 * items for the locked, unlocked and claimed states. The constructor puts the level into
 * placeholders, then builds each state's item from a cloned base stack. Each item's lore is the
 * shared lore followed by that state's lore. Getters return the stored references, and the items
 * are built only once.
 */
package com.selnebex.alonsolevels.others;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RewardData {

    private String identifier;
    private int minimumLevel;
    private String displayname;
    private List<String> lore;
    private List<String> servers;
    private List<String> commands;
    private boolean veteranReward;
    /**
     * Filled by buildItems from clones of the base stacks passed to the constructor.
     */
    private ItemStack lockedItem,unlockedItem,claimedItem;

    /**
     * displayname and every list argument must be non-null, because each is streamed or replaced
     * here. The assignments must run before buildItems, which reads displayname and lore.
     */
    public RewardData(String identifier,int minimumLevel,String displayname,List<String> lore,List<String> servers,List<String> commands,boolean veteranReward,ItemStack lockedItemBase,ItemStack unlockedItemBase,ItemStack claimedItemBase,List<String> lockedLore,List<String> unlockedLore,List<String> claimedLore) {
        this.identifier = identifier;
        this.minimumLevel = minimumLevel;
        this.veteranReward = veteranReward;
        String minimumLevelString = String.valueOf(minimumLevel);
        // Only the display name also takes {LEVEL}. {COLOR} is kept here and still appears in what
        // getDisplayname returns. At level 5, "{COLOR}Level {LEVEL}" becomes "{COLOR}Level 5".
        this.displayname = displayname.replace("{LEVEL}", minimumLevelString).replace("{REWARD_LEVEL}", minimumLevelString);
        this.lore = lore.stream().map(line -> line.replace("{REWARD_LEVEL}", minimumLevelString)).collect(Collectors.toList());
        this.servers = servers;
        this.commands = commands.stream().map(cmd -> cmd.replace("{REWARD_LEVEL}", String.valueOf(minimumLevel))).collect(Collectors.toList());
        buildItems(lockedItemBase,unlockedItemBase,claimedItemBase,
                lockedLore.stream().map(line -> line.replace("{REWARD_LEVEL}", minimumLevelString)).collect(Collectors.toList()),
                unlockedLore.stream().map(line -> line.replace("{REWARD_LEVEL}", minimumLevelString)).collect(Collectors.toList()),
                claimedLore.stream().map(line -> line.replace("{REWARD_LEVEL}", minimumLevelString)).collect(Collectors.toList()));
    }

    /**
     * For each state, the base is cloned so the caller's stack is left unchanged. The shared lore
     * is copied into a new list before the state lore is appended, so lore itself is never
     * modified.
     */
    private void buildItems(ItemStack lockedItemBase,ItemStack unlockedItemBase,ItemStack claimedItemBase,List<String> lockedLore,List<String> unlockedLore,List<String> claimedLore) {
        lockedItem = lockedItemBase.clone();
        ItemMeta lockedMeta = lockedItem.getItemMeta();
        // With the example above, the locked item is named "§cLevel 5". The unlocked item uses
        // "§a" and the claimed item "§c".
        lockedMeta.setDisplayName(displayname.replace("{COLOR}","§c"));
        List<String> finalLockedLore = new ArrayList<>(lore);
        finalLockedLore.addAll(lockedLore);
        lockedMeta.setLore(finalLockedLore);
        lockedItem.setItemMeta(lockedMeta);

        unlockedItem = unlockedItemBase.clone();
        ItemMeta unlockedMeta = unlockedItem.getItemMeta();
        unlockedMeta.setDisplayName(displayname.replace("{COLOR}","§a"));
        List<String> finalUnlockedLore = new ArrayList<>(lore);
        finalUnlockedLore.addAll(unlockedLore);
        unlockedMeta.setLore(finalUnlockedLore);
        unlockedItem.setItemMeta(unlockedMeta);

        claimedItem = claimedItemBase.clone();
        ItemMeta claimedMeta = claimedItem.getItemMeta();
        claimedMeta.setDisplayName(displayname.replace("{COLOR}","§c"));
        List<String> finalClaimedLore = new ArrayList<>(lore);
        finalClaimedLore.addAll(claimedLore);
        claimedMeta.setLore(finalClaimedLore);
        claimedItem.setItemMeta(claimedMeta);
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getMinimumLevel() {
        return minimumLevel;
    }

    public String getDisplayname() {
        return displayname;
    }

    public List<String> getLore() {
        return lore;
    }

    /**
     * An empty server list means unrestricted. servers must not be null here.
     */
    public boolean isRestricted() {
        return !servers.isEmpty();
    }

    public List<String> getServers() {
        return servers;
    }

    public List<String> getCommands() {
        return commands;
    }

    public boolean isVeteranReward() {
        return veteranReward;
    }

    public ItemStack getLockedItem() {
        return lockedItem;
    }

    public ItemStack getUnlockedItem() {
        return unlockedItem;
    }

    public ItemStack getClaimedItem() {
        return claimedItem;
    }
}
