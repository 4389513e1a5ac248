/*
 * Loads the plugin's user-facing texts from the main config into public fields, converting color
 * codes with LocalUtils.colorize. The constructor stores the plugin handle and calls
 * reloadMessages, which takes the current FileConfiguration from
 * plugin.getFiles().getConfig().get() and assigns each field from one key. Single texts come from
 * getString, multi-line texts come from getStringList and stay lists, and two kick reasons are
 * joined into one string. The open-rewards line is the only text with extra steps: it may be
 * centered to plugin.getMain().width, and unless the static serverType is CRAFTBUKKIT it is also
 * wrapped in a clickable TextComponent.
 */
package com.selnebex.alonsolevels.others;

import com.selnebex.alonsolevels.utils.AlonsoUtils.AlonsoPlugin;

import static com.selnebex.alonsolevels.utils.AlonsoUtils.serverType;
import static com.selnebex.alonsolevels.utils.AlonsoUtils.ServerType.CRAFTBUKKIT;
import static com.selnebex.alonsolevels.utils.LocalUtils.center;
import static com.selnebex.alonsolevels.utils.LocalUtils.colorize;
import static com.selnebex.alonsolevels.utils.LocalUtils.createClickable;

import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent.Action;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Holds every configured message as a public field, already colorized. The fields are read once at
 * construction and overwritten on each reloadMessages call, so holders of a Messages instance see
 * reloaded text.
 */
public class Messages {
	
	/**
	 * Kept for the life of the object because every reloadMessages call reads both
	 * plugin.getFiles() for the config and plugin.getMain().width for centering.
	 */
	private AlonsoPlugin plugin;
	/**
	 * The plugin's files must already be loaded when this runs, since the immediate reload
	 * dereferences plugin.getFiles().getConfig().get(). A null plugin ends in a
	 * NullPointerException here.
	 */
	public Messages(AlonsoPlugin plugin) {
		this.plugin = plugin;
		// Loads at once so that no field is left unset between construction and first use.
		reloadMessages();
	}
	
	/**
	 * Each of these is filled by one getString lookup with no fallback value, so a key missing
	 * from the config, and from any defaults attached to it, hands null to colorize.
	 */
	public String noPermission, invalidTarget, invalidAmount, invalidNegativeAmount, reloaded, pleaseReconnect, pleaseReconnectOther, claimLockedReward, 
	claimAlreadyClaimedReward, claimClaimedReward, claimDisabledServer;
	/**
	 * Filled from the Inventories section rather than Messages, with one title per menu kind.
	 */
	public String inventoryNormalTitle, inventoryVeteranTitle;
	/**
	 * Command feedback, grouped by config section. Most commands have a Cancelled text, a Notify
	 * text, and Players and No-players texts. The set-exp, set-level, add-level and remove-level
	 * commands have separate Notify-add and Notify-remove keys instead of a single Notify.
	 */
	public String disabledWorld, gameModeEnabled, onlyConsole, playerResetCancelled, playerReset, playerResetKickReason, addExpCancelled, 
	addExpAdded, addExpNotify, setExpCancelled, setExpSet, setExpNotifyAdd, setExpNotifyRemove, addRandomExpCancelled, addRandomExpAdded, 
	addRandomExpNotify, removeExpCancelled, removeExpRemoved, removeExpNotify, setLevelSet, setLevelNotifyAdd, setLevelNotifyRemove, addLevelCannotZero, 
	addLevelAdded, addLevelNotifyAdd, addLevelNotifyRemove, removeLevelCannotZero, removeLevelRemoved, removeLevelNotifyAdd, removeLevelNotifyRemove, 
	levelUpMultiplierUnlocked, levelUpMaxLevelReached, levelUpOpenRewardsNotSpigot, levelUpOpenRewardsSpigotString, levelUpTitle, levelUpSubtitle, 
	kickOnFailReason, addExpAddedPlayers, addExpAddedNoPlayers, removeExpRemovedPlayers, removeExpRemovedNoPlayers, addRandomExpAddedPlayers, 
	addRandomExpAddedSameAmountPlayers, addRandomExpAddedNoPlayers, addLevelAddedPlayers, addLevelAddedNoPlayers, removeLevelRemovedPlayers, 
	removeLevelRemovedNoPlayers, addMoneyAdded, addMoneyAddedMultiplier, addMoneyAddedPlayers, addMoneyAddedNoPlayers, addMoneyInvalid, 
	addMoneyInvalidZero, addMoneyInvalidEconomy, addMoneyError, addMoneyNotify, addMoneyNotifyMultiplier, addRandomMoneyAdded, 
	addRandomMoneyAddedMultiplier, addRandomMoneyAddedPlayers, addRandomMoneyAddedSameAmountPlayers, addRandomMoneyAddedNoPlayers, 
	addRandomMoneyInvalid, addRandomMoneyInvalidZero, addRandomMoneyInvalidEconomy, addRandomMoneyError, addRandomMoneyNotify, 
	addRandomMoneyNotifyMultiplier, autoClaimEnabled, autoClaimEnabledRestricted, autoClaimDisabled, autoClaimNoPermission;
	/**
	 * Unlike the string fields, this one is assigned only when serverType is not CRAFTBUKKIT. Each
	 * such reload replaces it with a component made from the freshly centered
	 * levelUpOpenRewardsSpigotString.
	 */
	public TextComponent levelUpOpenRewardsSpigot;
	/**
	 * Stored exactly as read, with no range check, so a negative value in the config is kept as it
	 * is.
	 */
	public int progressBarAmount;
	/**
	 * Colorized like message text, so the character and the two colors hold converted codes rather
	 * than the raw ones typed in the config.
	 */
	public String progressBarCharacter, completeBarColor, remainingBarColor;
	/**
	 * Each of the two multiplier placeholder pairs has a None text and a text read from a key
	 * named Multiplier, which is stored in the field ending in Boost.
	 */
	public String progressFormat, progressMaxLevel, progressMaxLevelShort, placeholdersMultiplierNone, placeholdersMultiplierBoost, 
	placeholdersAdditionalMultiplierNone, placeholdersAdditionalMultiplierBoost;
	/**
	 * getStringList returns an empty list for a missing key, so when a section is absent these
	 * fields are built from an empty list rather than from null. Each list is passed to colorize
	 * as a whole.
	 */
	public List<String> statsSelf, statsSelfMaxLevel, statsOther, statsOtherMaxLevel, helpAdmin, helpUser, levelUpMessage;
	
	/**
	 * Order matters in one place only. levelUpOpenRewardsSpigotString must be read, colorized and
	 * optionally centered before the clickable component is built from it. Otherwise the component
	 * would be built from the previous value, which is null on the first call.
	 */
	public void reloadMessages() {
		// Reads the config as it is now, so calling this again after a config reload refreshes
		// every field.
		FileConfiguration config = plugin.getFiles().getConfig().get();
		placeholdersMultiplierNone = colorize(config.getString("Messages.Placeholders.Multiplier.None"));
		placeholdersMultiplierBoost = colorize(config.getString("Messages.Placeholders.Multiplier.Multiplier"));
		placeholdersAdditionalMultiplierNone = colorize(config.getString("Messages.Placeholders.Additional-multiplier.None"));
		placeholdersAdditionalMultiplierBoost = colorize(config.getString("Messages.Placeholders.Additional-multiplier.Multiplier"));
		noPermission = colorize(config.getString("Messages.No-permission"));
		// The config key is Invalid-player, although the field is called invalidTarget.
		invalidTarget = colorize(config.getString("Messages.Invalid-player"));
		invalidAmount = colorize(config.getString("Messages.Invalid-amount"));
		invalidNegativeAmount = colorize(config.getString("Messages.Invalid-negative-amount"));
		reloaded = colorize(config.getString("Messages.Reloaded"));
		pleaseReconnect = colorize(config.getString("Messages.Please-reconnect"));
		pleaseReconnectOther = colorize(config.getString("Messages.Please-reconnect-other"));
		claimLockedReward = colorize(config.getString("Messages.Claim.Locked-reward"));
		claimAlreadyClaimedReward = colorize(config.getString("Messages.Claim.Already-claimed-reward"));
		claimClaimedReward = colorize(config.getString("Messages.Claim.Claimed-reward"));
		claimDisabledServer = colorize(config.getString("Messages.Claim.Disabled-server"));
		inventoryNormalTitle = colorize(config.getString("Inventories.Normal.Title"));
		inventoryVeteranTitle = colorize(config.getString("Inventories.Veteran.Title"));
		disabledWorld = colorize(config.getString("Messages.Disabled-world"));
		gameModeEnabled = colorize(config.getString("Messages.Game-mode-enabled"));
		onlyConsole = colorize(config.getString("Messages.Only-console"));
		//Reset
		playerResetCancelled = colorize(config.getString("Messages.Reset.Cancelled"));
		playerReset = colorize(config.getString("Messages.Reset.Player-reset"));
		// The kick reason is configured as a list of lines and joined with "\n" into one
		// multi-line string.
		playerResetKickReason = colorize(String.join("\n", config.getStringList("Messages.Reset.Kick-reason")));
		// Self and other stats each have a separate max-level variant, read from its own key.
		statsSelf = colorize(config.getStringList("Messages.Stats.Self"));
		statsSelfMaxLevel = colorize(config.getStringList("Messages.Stats.Self-max-level"));
		statsOther = colorize(config.getStringList("Messages.Stats.Other"));
		statsOtherMaxLevel = colorize(config.getStringList("Messages.Stats.Other-max-level"));
		// Bukkit's getInt returns 0 for a missing key, which gives a bar of zero segments.
		progressBarAmount = config.getInt("Messages.Keys.Progress-bar.Amount");
		progressBarCharacter = colorize(config.getString("Messages.Keys.Progress-bar.Character"));
		completeBarColor = colorize(config.getString("Messages.Keys.Progress-bar.Complete"));
		remainingBarColor = colorize(config.getString("Messages.Keys.Progress-bar.Remaining"));
		progressFormat = colorize(config.getString("Messages.Keys.Progress.Format"));
		progressMaxLevel = colorize(config.getString("Messages.Keys.Progress.Max-level"));
		progressMaxLevelShort = colorize(config.getString("Messages.Keys.Progress.Max-level-short"));
		addExpCancelled = colorize(config.getString("Messages.Add-exp.Cancelled"));
		addExpAdded = colorize(config.getString("Messages.Add-exp.Added-exp"));
		addExpNotify = colorize(config.getString("Messages.Add-exp.Notify"));
		addExpAddedPlayers = colorize(config.getString("Messages.Add-exp.Added-exp-players"));
		addExpAddedNoPlayers = colorize(config.getString("Messages.Add-exp.Added-exp-no-players"));
		setExpCancelled = colorize(config.getString("Messages.Set-exp.Cancelled"));
		setExpSet = colorize(config.getString("Messages.Set-exp.Set-exp"));
		setExpNotifyAdd = colorize(config.getString("Messages.Set-exp.Notify-add"));
		setExpNotifyRemove = colorize(config.getString("Messages.Set-exp.Notify-remove"));
		addRandomExpCancelled = colorize(config.getString("Messages.Add-random-exp.Cancelled"));
		addRandomExpAdded = colorize(config.getString("Messages.Add-random-exp.Added-exp"));
		addRandomExpNotify = colorize(config.getString("Messages.Add-random-exp.Notify"));
		addRandomExpAddedPlayers = colorize(config.getString("Messages.Add-random-exp.Added-exp-players"));
		// Add-random-exp has a third result text, Added-exp-same-amount-players, alongside the
		// Players and No-players ones.
		addRandomExpAddedSameAmountPlayers = colorize(config.getString("Messages.Add-random-exp.Added-exp-same-amount-players"));
		addRandomExpAddedNoPlayers = colorize(config.getString("Messages.Add-random-exp.Added-exp-no-players"));
		removeExpCancelled = colorize(config.getString("Messages.Remove-exp.Cancelled"));
		removeExpRemoved = colorize(config.getString("Messages.Remove-exp.Removed-exp"));
		removeExpNotify = colorize(config.getString("Messages.Remove-exp.Notify"));
		removeExpRemovedPlayers = colorize(config.getString("Messages.Remove-exp.Removed-exp-players"));
		removeExpRemovedNoPlayers = colorize(config.getString("Messages.Remove-exp.Removed-exp-no-players"));
		// Add-level and Remove-level have a Cannot-add-zero or Cannot-remove-zero text in place of
		// a Cancelled text.
		addLevelCannotZero = colorize(config.getString("Messages.Add-level.Cannot-add-zero"));
		addLevelAdded = colorize(config.getString("Messages.Add-level.Added-level"));
		addLevelNotifyAdd = colorize(config.getString("Messages.Add-level.Notify-add"));
		addLevelNotifyRemove = colorize(config.getString("Messages.Add-level.Notify-remove"));
		addLevelAddedPlayers = colorize(config.getString("Messages.Add-level.Added-level-players"));
		addLevelAddedNoPlayers = colorize(config.getString("Messages.Add-level.Added-level-no-players"));
		removeLevelCannotZero = colorize(config.getString("Messages.Remove-level.Cannot-remove-zero"));
		removeLevelRemoved = colorize(config.getString("Messages.Remove-level.Removed-level"));
		removeLevelNotifyAdd = colorize(config.getString("Messages.Remove-level.Notify-add"));
		removeLevelNotifyRemove = colorize(config.getString("Messages.Remove-level.Notify-remove"));
		removeLevelRemovedPlayers = colorize(config.getString("Messages.Remove-level.Removed-level-players"));
		removeLevelRemovedNoPlayers = colorize(config.getString("Messages.Remove-level.Removed-level-no-players"));
		//Money
		addMoneyAdded = colorize(config.getString("Messages.Add-money.Added"));
		// Each money command has a plain and a Multiplier variant for both its Added and its
		// Notify texts.
		addMoneyAddedMultiplier = colorize(config.getString("Messages.Add-money.Added-multiplier"));
		addMoneyAddedPlayers = colorize(config.getString("Messages.Add-money.Added-players"));
		addMoneyAddedNoPlayers = colorize(config.getString("Messages.Add-money.Added-no-players"));
		// Each money command has four failure texts: Invalid, Invalid-zero, Invalid-economy and
		// Error, each read from its own key.
		addMoneyInvalid = colorize(config.getString("Messages.Add-money.Invalid"));
		addMoneyInvalidZero = colorize(config.getString("Messages.Add-money.Invalid-zero"));
		addMoneyInvalidEconomy = colorize(config.getString("Messages.Add-money.Invalid-economy"));
		addMoneyError = colorize(config.getString("Messages.Add-money.Error"));
		addMoneyNotify = colorize(config.getString("Messages.Add-money.Notify"));
		addMoneyNotifyMultiplier = colorize(config.getString("Messages.Add-money.Notify-multiplier"));
		addRandomMoneyAdded = colorize(config.getString("Messages.Add-random-money.Added"));
		addRandomMoneyAddedMultiplier = colorize(config.getString("Messages.Add-random-money.Added-multiplier"));
		addRandomMoneyAddedPlayers = colorize(config.getString("Messages.Add-random-money.Added-players"));
		addRandomMoneyAddedSameAmountPlayers = colorize(config.getString("Messages.Add-random-money.Added-same-amount-players"));
		addRandomMoneyAddedNoPlayers = colorize(config.getString("Messages.Add-random-money.Added-no-players"));
		addRandomMoneyInvalid = colorize(config.getString("Messages.Add-random-money.Invalid"));
		addRandomMoneyInvalidZero = colorize(config.getString("Messages.Add-random-money.Invalid-zero"));
		addRandomMoneyInvalidEconomy = colorize(config.getString("Messages.Add-random-money.Invalid-economy"));
		addRandomMoneyError = colorize(config.getString("Messages.Add-random-money.Error"));
		addRandomMoneyNotify = colorize(config.getString("Messages.Add-random-money.Notify"));
		addRandomMoneyNotifyMultiplier = colorize(config.getString("Messages.Add-random-money.Notify-multiplier"));
		//Auto-claim
		autoClaimEnabled = colorize(config.getString("Messages.Auto-claim.Enabled"));
		// Auto-claim has two enabled texts, plain and Restricted, each read from its own key.
		autoClaimEnabledRestricted = colorize(config.getString("Messages.Auto-claim.Enabled-restricted"));
		autoClaimDisabled = colorize(config.getString("Messages.Auto-claim.Disabled"));
		autoClaimNoPermission = colorize(config.getString("Messages.Auto-claim.No-permission"));
		// Set-level is read here, after the auto-claim block. Its position does not matter,
		// because none of these plain assignments depends on another.
		setLevelSet = colorize(config.getString("Messages.Set-level.Set-level"));
		setLevelNotifyAdd = colorize(config.getString("Messages.Set-level.Notify-add"));
		setLevelNotifyRemove = colorize(config.getString("Messages.Set-level.Notify-remove"));
		// The level-up message is a list with one entry per line, unlike the single-string title
		// and subtitle.
		levelUpMessage = colorize(config.getStringList("Messages.Level-up.Message"));
		levelUpMultiplierUnlocked = colorize(config.getString("Messages.Level-up.Multiplier-unlocked"));
		levelUpMaxLevelReached = colorize(config.getString("Messages.Level-up.Max-level-reached"));
		// The plain-text form is loaded on every server type, so it is still set where the
		// clickable component stays null.
		levelUpOpenRewardsNotSpigot = colorize(config.getString("Messages.Level-up.Open-rewards-not-spigot"));
		// Read and colorized before the centering step below, which overwrites this same field.
		levelUpOpenRewardsSpigotString = colorize(config.getString("Messages.Level-up.Open-rewards-spigot"));
		// A leading "{CENTER}" marks the line for centering. Every "{CENTER}" is removed, not only
		// the leading one, and the remainder is padded with spaces to the main width. Example:
		// "{CENTER}Open rewards" becomes center("Open rewards", width, " "). Centering runs after
		// colorize, so the text it receives already has its color codes converted.
		levelUpOpenRewardsSpigotString = levelUpOpenRewardsSpigotString.startsWith("{CENTER}") ? center(levelUpOpenRewardsSpigotString.replace("{CENTER}", ""), plugin.getMain().width, " ") : levelUpOpenRewardsSpigotString;
		// Title and subtitle are single strings and get no centering step.
		levelUpTitle = colorize(config.getString("Messages.Level-up.Title"));
		levelUpSubtitle = colorize(config.getString("Messages.Level-up.Subtitle"));
		// This is read from the Options section, not Messages, but it is colorized and joined the
		// same way as the reset kick reason.
		kickOnFailReason = colorize(String.join("\n", config.getStringList("Options.Kick-on-fail.Reason")));
		// The clickable component is built only on servers other than CraftBukkit. On CraftBukkit
		// this field is never assigned here, so after construction it stays null.
		// levelUpOpenRewardsNotSpigot is the plain-text counterpart.
		if(serverType != CRAFTBUKKIT) {
			// Only the hover text has a fallback value. Clicking runs "/alonsolevels rewards" as
			// the player.
			levelUpOpenRewardsSpigot = createClickable(levelUpOpenRewardsSpigotString, Action.SHOW_TEXT, 
					colorize(config.getString("Messages.Level-up.Open-rewards-hover", "&eClick to open rewards!")), ClickEvent.Action.RUN_COMMAND, "/alonsolevels rewards");
		}
		// The help lists are loaded last. Like the other lists, each is passed to colorize, and a
		// missing section gives an empty list.
		helpAdmin = colorize(config.getStringList("Messages.Help.Admin"));
		helpUser = colorize(config.getStringList("Messages.Help.User"));
	}
	
}
