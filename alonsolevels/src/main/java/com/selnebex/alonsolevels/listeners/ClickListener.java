package com.selnebex.alonsolevels.listeners;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.AlonsoLevels.GuiHolder;
import com.selnebex.alonsolevels.others.PlayerData;
import com.selnebex.alonsolevels.others.RewardData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Clicks in the rewards menus: nothing can be taken out, a reward is claimed, the buttons change
 * the page or the menu.
 */
public class ClickListener implements Listener {
	
	private AlonsoLevels plugin;
	private String serverName;
	
	public ClickListener(AlonsoLevels plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		reloadMessages();
	}
	
	/**
	 * The name of this server, matched against each reward's Servers list.
	 */
	public void reloadMessages() {
		serverName = plugin.getFiles().getConfig().get().getString("Options.Server-name", "default");
	}
	
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if(!(e.getInventory().getHolder() instanceof GuiHolder)) return;
		e.setCancelled(true);
		GuiHolder holder = (GuiHolder) e.getInventory().getHolder();
		Player player = (Player) e.getWhoClicked();
		PlayerData data = plugin.getDataMap().get(player.getUniqueId());
		if(data == null) {
			player.closeInventory();
			player.sendMessage(plugin.messages.pleaseReconnect);
			return;
		}
		int slot = e.getRawSlot();
		if(slot == holder.previousSlot || slot == holder.nextSlot) {
			openGui(data, player, holder.veteran, holder.page + (slot == holder.nextSlot ? 1 : -1));
		}else if(slot == holder.switchSlot) {
			openGui(data, player, !holder.veteran, 1);
		}else if(holder.rewards.containsKey(slot)) {
			claimReward(player, data, holder.rewards.get(slot));
			openGui(data, player, holder.veteran, holder.page);
		}
	}
	
	private void openGui(PlayerData data, Player player, boolean veteran, int page) {
		if(veteran) plugin.openVeteranGui(data, player, page);
		else plugin.openNormalGui(data, player, page);
	}
	
	/**
	 * Runs the reward's commands as console and records the claim, or tells the player why not.
	 */
	public void claimReward(Player player, PlayerData data, RewardData reward) {
		String level = String.valueOf(reward.getMinimumLevel());
		if(data.getLevel() < reward.getMinimumLevel()) {
			player.sendMessage(plugin.messages.claimLockedReward.replace("{LEVEL}", level));
		}else if(data.getClaimedRewards().contains(reward.getIdentifier())) {
			player.sendMessage(plugin.messages.claimAlreadyClaimedReward.replace("{LEVEL}", level));
		}else if(reward.isRestricted() && !reward.getServers().contains(serverName)) {
			player.sendMessage(plugin.messages.claimDisabledServer.replace("{LEVEL}", level));
		}else {
			for(String command : reward.getCommands())
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{PLAYER}", player.getName()));
			data.claimReward(reward.getIdentifier());
			player.sendMessage(plugin.messages.claimClaimedReward.replace("{LEVEL}", level));
		}
	}
	
	/**
	 * Claims every reward unlocked since oldLevel and not claimed yet. Server-restricted rewards
	 * are left to the menu when auto-claim is restricted.
	 */
	public void autoClaim(Player player, PlayerData data, int oldLevel) {
		List<RewardData> rewards = new ArrayList<>(plugin.getNormalRewardsMap().values());
		rewards.addAll(plugin.getVeteranRewardsMap().values());
		for(RewardData reward : rewards)
			if(reward.getMinimumLevel() > oldLevel && reward.getMinimumLevel() <= data.getLevel() && !data.getClaimedRewards().contains(reward.getIdentifier())
					&& !(plugin.autoClaimRestricted && reward.isRestricted()))
				claimReward(player, data, reward);
	}
}
