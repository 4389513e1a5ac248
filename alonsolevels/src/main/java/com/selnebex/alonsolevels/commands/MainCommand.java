/*
 * Implements the plugin's main command and its tab completion. reloadMessages reads a configurable
 * alias list for each sub-command and rebuilds the lookup lists. onCommand checks the game-mode
 * and world gates, then tests args[0] against those lists in a fixed order; the first match
 * handles the command and returns. Admin sub-commands change experience, levels or currency for
 * one player, for every loaded player ("*"), or for players in listed worlds ("world=a,b"),
 * raising the plugin's change events along the way. A testServer flag limits non-op senders to
 * themselves and caps balances, and input that matches nothing falls through to a help listing.
 */
package com.selnebex.alonsolevels.commands;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.api.events.ExperienceChangeEvent;
import com.selnebex.alonsolevels.api.events.LevelChangeEvent;
import com.selnebex.alonsolevels.api.events.ResetDataEvent;
import com.selnebex.alonsolevels.economy.CurrencyManager;
import com.selnebex.alonsolevels.enums.CostType;
import com.selnebex.alonsolevels.enums.MessageType;
import com.selnebex.alonsolevels.others.PlayerData;
import com.selnebex.alonsolevels.others.Sounds;
import com.selnebex.alonsolevels.utils.AlonsoUtils;
import com.selnebex.alonsolevels.utils.LocalUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registers itself through the AbstractCommand constructor path and keeps per-sub-command alias
 * lists in fields. onCommand and onTabComplete both read those lists, so reloadMessages must have
 * run before either is used. The constructor guarantees this before it returns.
 */
public class MainCommand extends AbstractCommand {

	/**
	 * Shared plugin instance that supplies the config files, the UUID-keyed player data map,
	 * message templates, permission names, currency managers and the other listeners used below.
	 */
	private AlonsoLevels plugin;
	/**
	 * Read from Options.Support-developer, defaulting to true. When set, the help output starts
	 * with a credit and version line.
	 */
	private boolean supportDeveloper;
	/**
	 * Each xxxList holds the accepted aliases for one sub-command. adminList is the union of all
	 * of them, userList holds only rewards, stats and autoclaim, and amountList holds the
	 * sub-commands whose third argument is a number. emptyList is returned by tab completion to
	 * suppress suggestions.
	 */
	private List<String> adminList, userList, emptyList = Collections.emptyList(),
			amountList, rewardsList, statsList, autoClaimList, resetList, addexpList, addrandomexpList, removeexpList, setexpList,
			addlevelList, removelevelList, setlevelList, reloadList, addmoneyList, addrandommoneyList;
	
	/**
	 * Passes "/"+command as the usage string, then calls register() and reloadMessages(), in that
	 * order. Every alias field is still null until reloadMessages runs, so the command only
	 * becomes safe to dispatch once the constructor has returned.
	 */
	public MainCommand(AlonsoLevels plugin, String command, List<String> aliases) {
		super(command, "/" + command, "AlonsoLevels main command.", aliases);
		this.plugin = plugin;
		register();
		reloadMessages();
	}
	
	/**
	 * Rebuilds every alias list from Options.Sub-commands.*. Where a key is missing or holds an
	 * empty list, a single built-in alias is used instead. onCommand lowercases args[0] before
	 * calling contains, so only configured aliases written in lowercase can ever match.
	 */
	public void reloadMessages() {
		// The aggregate lists are recreated on each call rather than cleared and refilled, so a
		// reload never leaves duplicate aliases from the previous configuration behind.
		adminList = new ArrayList<>();
		userList = new ArrayList<>();
		amountList = new ArrayList<>();
		
		// A config without this key keeps the credit line shown.
		supportDeveloper = plugin.getFiles().getConfig().get().getBoolean("Options.Support-developer",true);
		
		// Bukkit's getStringList returns an empty list for an absent path, which is what triggers
		// the fallback on the next line. The Arrays.asList fallbacks are fixed-size, and these
		// lists are only read afterwards.
		rewardsList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Rewards");
		if(rewardsList.isEmpty()) rewardsList = Arrays.asList("rewards");
		statsList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Stats");
		if(statsList.isEmpty()) statsList = Arrays.asList("stats");
		autoClaimList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Auto-claim");
		if(autoClaimList.isEmpty()) autoClaimList = Arrays.asList("autoclaim");
		// userList is what non-admin senders are offered as first-argument tab suggestions: just
		// the three sub-commands that need no admin permission.
		userList.addAll(rewardsList);
		userList.addAll(statsList);
		userList.addAll(autoClaimList);
		
		resetList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Reset");
		if(resetList.isEmpty()) resetList = Arrays.asList("reset");
		addexpList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Add-exp");
		if(addexpList.isEmpty()) addexpList = Arrays.asList("addexp");
		addrandomexpList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Add-random-exp");
		if(addrandomexpList.isEmpty()) addrandomexpList = Arrays.asList("addrandomexp");
		removeexpList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Remove-exp");
		if(removeexpList.isEmpty()) removeexpList = Arrays.asList("removeexp");
		setexpList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Set-exp");
		if(setexpList.isEmpty()) setexpList = Arrays.asList("setexp");
		addlevelList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Add-level");
		if(addlevelList.isEmpty()) addlevelList = Arrays.asList("addlevel");
		removelevelList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Remove-level");
		if(removelevelList.isEmpty()) removelevelList = Arrays.asList("removelevel");
		setlevelList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Set-level");
		if(setlevelList.isEmpty()) setlevelList = Arrays.asList("setlevel");
		reloadList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Reload");
		if(reloadList.isEmpty()) reloadList = Arrays.asList("reload");
		addmoneyList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Add-money");
		if(addmoneyList.isEmpty()) addmoneyList = Arrays.asList("addmoney");
		addrandommoneyList = plugin.getFiles().getConfig().get().getStringList("Options.Sub-commands.Add-random-money");
		if(addrandommoneyList.isEmpty()) addrandommoneyList = Arrays.asList("addrandommoney");

		// adminList doubles as the set of known sub-commands in onTabComplete. "paste" is handled
		// in onCommand by a literal string and is absent here, so it is never suggested.
		adminList.addAll(rewardsList);
		adminList.addAll(statsList);
		adminList.addAll(autoClaimList);
		adminList.addAll(resetList);
		adminList.addAll(addexpList);
		adminList.addAll(addrandomexpList);
		adminList.addAll(removeexpList);
		adminList.addAll(setexpList);
		adminList.addAll(addlevelList);
		adminList.addAll(removelevelList);
		adminList.addAll(setlevelList);
		adminList.addAll(reloadList);
		adminList.addAll(addmoneyList);
		adminList.addAll(addrandommoneyList);
		// amountList marks the sub-commands whose third argument is a number. Tab completion
		// returns nothing at that position for these. rewards, stats, autoclaim, reset and reload
		// are left out.
		amountList.addAll(addexpList);
		amountList.addAll(addrandomexpList);
		amountList.addAll(removeexpList);
		amountList.addAll(setexpList);
		amountList.addAll(addlevelList);
		amountList.addAll(removelevelList);
		amountList.addAll(setlevelList);
		amountList.addAll(addmoneyList);
		amountList.addAll(addrandommoneyList);
	}
	
	/**
	 * When true, non-op senders may only modify themselves, cannot target "*" or worlds, cannot
	 * reload or paste, and are held to maxMoney. It is declared false here and is public, so it
	 * can only be switched on from outside this class.
	 */
	public boolean testServer = false;
	/**
	 * Balance cap applied on a test server to non-MATERIAL currencies before any coins are added.
	 * Its value is concatenated into testMaxMoneyError when the instance is created, so changing
	 * maxMoney later leaves that message text unchanged.
	 */
	public int maxMoney = 999999;
	
	/**
	 * Template shown when a non-op on a test server targets another player. {PLAYER} is replaced
	 * with the sender's name, not the target's.
	 */
	public String testError = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, you can only use commands to modify your player in this test server!");
	/**
	 * Shown when a non-op on a test server uses the "*" or world= bulk form of any sub-command.
	 */
	public String testEveryoneError = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, you cannot modify all players in this test server. Only yourself!");
	public String testMaxMoneyError = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, you can have at most "+maxMoney+" coins in this test server!");
	/**
	 * Used by the reload sub-command. It only triggers for player senders, so the console can
	 * still reload on a test server.
	 */
	private String testReloadError = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, this command is disabled in this test server!");
	/**
	 * Used by the paste sub-command on a test server for non-op senders.
	 */
	private String testPaste = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, this command is disabled in this test server!");
	
	/**
	 * Every path returns true, so Bukkit never prints the registered usage text. Checks run in
	 * this order: the game-mode gate, the world gate, the sub-command match on args[0], and
	 * finally the help fallback. An admin-only alias sent by someone without permission fails its
	 * if-condition and falls through to later checks, ending in help.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// In game mode only admins can use the command at all; everyone else is stopped before
		// even the help listing.
		if(plugin.gameMode && !sender.hasPermission(plugin.permissions.adminPermission)) {
			sender.sendMessage(plugin.messages.gameModeEnabled);
			return true;
		}
		
		// The world restriction only applies to players without admin permission, so the console
		// always passes. An empty enabledWorlds list means every world is allowed.
		if(!plugin.enabledWorlds.isEmpty() && sender instanceof Player && !sender.hasPermission(plugin.permissions.adminPermission) && !plugin.enabledWorlds.contains(((Player) sender).getWorld().getName())) {
			sender.sendMessage(plugin.messages.disabledWorld);
			return true;
		}
		
		// With no arguments the whole dispatch block is skipped and the help listing is shown.
		if(args.length >= 1) {
			// The "paste" literal is compared case-insensitively and is not configurable.
			// Non-admins who type it match nothing else and get the help listing.
			if(args[0].equalsIgnoreCase("paste") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(testServer && !sender.isOp()) {
					LocalUtils.send(sender,testPaste.replace("{PLAYER}", sender.getName()));
					return true;
				}

				// The diagnostic report is assembled on the calling thread from plugin settings,
				// map sizes, JVM and OS properties and server info. Only the encoding and output
				// are moved to the async task.
				String text = "Plugin: "+plugin.getDescription().getName()+"\nVersion: "+plugin.getDescription().getVersion()
						+"\nJava: "+System.getProperty("java.version")+"\nOS: "+System.getProperty("os.name")+
						" ("+System.getProperty("os.version")+")"+"\nServer: "+plugin.getServer().getName()+
						" ("+plugin.getServer().getVersion()+")"+"\nUser: www.spigotmc.org/members/123321/"+"\nDebug: "+plugin.debugEnabled+" ("+
						AlonsoUtils.serverVersion.name()+")\nDate: "+new Date().toString()+"\nChat compatibility: "+plugin.chatCompatibility+
						"\nDynamic time: "+plugin.dynamicRecentlyAddedExpTime+"\nRewards command enabled: "+(plugin.rewardsCommand == null ? "false" : "true ( /"+plugin.rewardsCommand.command+" )")+"\nNormal rows: "+
						plugin.normalInventoryRows+"\nVeteran rows: "+plugin.veteranInventoryRows+"\nRewards: N("+plugin.getNormalRewardsMap().size()+") V("+plugin.getVeteranRewardsMap().size()+")\n"+
						"Multipliers: N("+plugin.normalMultipliersEnabled+") V("+plugin.veteranMultipliersEnabled+")\n"+
						"Levels: "+plugin.getLevelsMap().size()+"\nMax: "+plugin.maxLevel+"\nColor feature: "+(plugin.colorsEnabled ? "Enabled" : "Disabled")+" (New format: "+plugin.useNewColorFormat+")\n"
						+"Colors: "+plugin.colorsMap.size()+"\nDisplay-colors: "+plugin.displayMap.size()+"\nAuto-claim: "+(plugin.autoClaimRestricted ? "Restricted" : "Not restricted")
						+"\nAuto-claim force: "+(plugin.autoClaimForceStateEnabled ? "Enabled" : "Disabled")+"("+plugin.autoClaimForcedState+")"
						+"\nDefault currency type: "+(plugin.defaultEconomyType == null ? "NULL" : plugin.defaultEconomyType.name())
						+"\nCurrencies loaded: "+(plugin.getCurrencyMap().isEmpty() ? "None" : plugin.getCurrencyMap().keySet().stream()
						.map(Enum::name).collect(Collectors.joining(",")))
						+"\nVault currencies loaded: "+(plugin.getVaultHooksMap().isEmpty() ? "None" : String.join(",",plugin.getVaultHooksMap().keySet()))
						+"\nVault Multiplier: "+plugin.vaultMultipliersHooked;

				// Runs off the main thread. The report string is captured by the lambda and is not
				// modified on this thread after capture.
				Bukkit.getScheduler().runTaskAsynchronously(plugin, ()->{
					// Encode the report a random number of times and wrap it with that count
					String finalText = text;
					// ThreadLocalRandom.nextInt(1, 6) excludes the upper bound, so times is
					// between 1 and 5 inclusive.
					int times = ThreadLocalRandom.current().nextInt(1, 6);
					// Each pass Base64-encodes the previous pass's output using the platform
					// default charset. Every pass grows the text by roughly a third, so five
					// passes give a string about four times the report's length.
					for(int i = 0; i <times ; i++)
						finalText = Base64.getEncoder().encodeToString(finalText.getBytes());
					// Layout is the digit count of times, then times, then the encoded text, then
					// times again, then "A". For times=3 this gives "1" + "3" + text + "3" + "A".
					// Because times never exceeds 5, the leading digit count is always 1.
					String wrapped = String.valueOf(times).length()+""+times+finalText+times+"A";

					// Only a player sender gets the sound and the chat notice; a console sender
					// just sees the log lines.
					if(sender instanceof Player) {
						Player p = (Player) sender;
						p.playSound(p.getLocation(), Sounds.EXP_ORB.getSound(), 1f, 1);
						LocalUtils.send(sender, "&aRequired data has been sent to console! Share it with the developer.");
					}

					LocalUtils.log("&c***************************************************************************");
					LocalUtils.log("&eRequested data by "+sender.getName()+", share this with the developer:");
					// The payload goes straight to the console sender with a "§e" colour prefix,
					// between two separator lines written by LocalUtils.log.
					Bukkit.getServer().getConsoleSender().sendMessage("§e"+wrapped);
					LocalUtils.log("&c***************************************************************************");
				});
				return true;
			}
			// Anyone may open the rewards GUI. An admin who supplies a second argument opens it
			// with the target's data and the target as the player; otherwise the sender's own GUI
			// opens. Console must name a player and be an admin.
			if(rewardsList.contains(args[0].toLowerCase())) {
				if(args.length >= 2 && sender.hasPermission(plugin.permissions.adminPermission)) {
					// Bukkit.getPlayer resolves online players only, so an offline name yields
					// null and the invalid-target message.
					Player player = Bukkit.getPlayer(args[1]);
					if(player == null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					// On a test server a non-op admin may only name themselves. The name
					// comparison ignores case.
					if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
						LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
						return true;
					}
					// The data map is keyed by UUID and only holds loaded players. A missing entry
					// means data was never loaded for this player, so the sender is asked to have
					// them reconnect.
					if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnect);
						return true;
					}
					PlayerData data = plugin.getDataMap().get(player.getUniqueId());
					// The third argument is the page to open, starting at 1.
					plugin.openNormalGui(data, player, 1);
				}else if(sender instanceof Player) {
					Player player = (Player) sender;
					if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
						player.sendMessage(plugin.messages.pleaseReconnect);
						return true;
					}
					PlayerData data = plugin.getDataMap().get(player.getUniqueId());
					plugin.openNormalGui(data, player, 1);
				}else {
					// Console without a target player has no inventory to open, so only usage text
					// is sent.
					LocalUtils.send(sender,"&cConsole cannot open rewards.. Use /alonsolevels rewards <player>");
				}
				return true;
			}
			// Viewing another player's stats needs either admin or statsOthersPermission.
			// Otherwise a player sees their own stats, and console without permission or target
			// gets usage text.
			if(statsList.contains(args[0].toLowerCase())) {
				if(args.length >= 2 && (sender.hasPermission(plugin.permissions.adminPermission)
						|| sender.hasPermission(plugin.permissions.statsOthersPermission))) {
					Player player = Bukkit.getPlayer(args[1]);
					if(player == null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnect);
						return true;
					}
					PlayerData data = plugin.getDataMap().get(player.getUniqueId());
					// At or above maxLevel the max-level template is used. It has no {NEXT_LEVEL},
					// {PROGRESS} or {REQUIRED_EXPERIENCE} tokens because there is no next level to
					// progress toward.
					if(data.getLevel() >= plugin.maxLevel) {
						// The template is a list of lines joined with newlines, so the whole block
						// goes out as one sendMessage call.
						String result = String.join("\n", plugin.messages.statsOtherMaxLevel);
						// PlaceholderAPI placeholders are resolved against the target player
						// first. The plugin's own {..} tokens are replaced after that.
						if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport())
							result = PlaceholderAPI.setPlaceholders(player, result);
						sender.sendMessage(result
								.replace("{PLAYER}", player.getName())
								.replace("{LEVEL}", String.valueOf(data.getLevel()))
								.replace("{TOTAL_EXPERIENCE}", String.valueOf(data.getExperience()))
								);
						// The confirmation sound plays for the sender, not the viewed player, and
						// only when a sound is configured and the sender is a player.
						if(sender instanceof Player) {
							Player p = (Player) sender;
							if(plugin.statsCheckMaxLevelSoundData != null)
								plugin.statsCheckMaxLevelSoundData.playSound(p);
						}
					}else {
						// Below the cap the regular template is filled with progress values
						// computed by the plugin for this player's data.
						String result = String.join("\n", plugin.messages.statsOther);
						if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport())
							result = PlaceholderAPI.setPlaceholders(player, result);
						String progress = plugin.getProgressBar(data);
						int percent = plugin.getProgressPercentage(data);
						int exp = plugin.getExperienceInCurrentLevel(data);
						int total_exp = data.getExperience();
						int required_exp = plugin.getRequiredExperienceToLevelUp(data);
						// {NEXT_LEVEL} is simply level + 1; for example level 7 shows 8.
						// {LEVEL_EXPERIENCE} is experience within the current level, while
						// {TOTAL_EXPERIENCE} is the raw stored total.
						sender.sendMessage(result
								.replace("{PLAYER}", player.getName())
								.replace("{LEVEL}", String.valueOf(data.getLevel()))
								.replace("{NEXT_LEVEL}", String.valueOf(data.getLevel()+1))
								.replace("{PROGRESS}", progress)
								.replace("{PERCENT}", String.valueOf(percent))
								.replace("{LEVEL_EXPERIENCE}", String.valueOf(exp))
								.replace("{TOTAL_EXPERIENCE}", String.valueOf(total_exp))
								.replace("{REQUIRED_EXPERIENCE}", String.valueOf(required_exp))
								);
						if(sender instanceof Player) {
							Player p = (Player) sender;
							if(plugin.statsCheckRegularLevelSoundData != null)
								plugin.statsCheckRegularLevelSoundData.playSound(p);
						}
					}
				}else if(sender instanceof Player) {
					Player player = (Player) sender;
					if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
						player.sendMessage(plugin.messages.pleaseReconnect);
						return true;
					}
					PlayerData data = plugin.getDataMap().get(player.getUniqueId());
					// Uses the same maxLevel comparison as the other-player view, with the self
					// max-level template and sound.
					if(data.getLevel() >= plugin.maxLevel) {
						String result = String.join("\n", plugin.messages.statsSelfMaxLevel);
						if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport())
							result = PlaceholderAPI.setPlaceholders(player, result);
						player.sendMessage(result
								.replace("{LEVEL}", String.valueOf(data.getLevel()))
								.replace("{TOTAL_EXPERIENCE}", String.valueOf(data.getExperience()))
								);
						if(plugin.statsCheckMaxLevelSoundData != null)
							plugin.statsCheckMaxLevelSoundData.playSound(player);
					}else {
						// The regular self template gets the same progress placeholders as the
						// other-player view.
						String result = String.join("\n", plugin.messages.statsSelf);
						if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport())
							result = PlaceholderAPI.setPlaceholders(player, result);
						String progress = plugin.getProgressBar(data);
						int percent = plugin.getProgressPercentage(data);
						int exp = plugin.getExperienceInCurrentLevel(data);
						int total_exp = data.getExperience();
						int required_exp = plugin.getRequiredExperienceToLevelUp(data);
						player.sendMessage(result
								.replace("{LEVEL}", String.valueOf(data.getLevel()))
								.replace("{NEXT_LEVEL}", String.valueOf(data.getLevel()+1))
								.replace("{PROGRESS}", progress)
								.replace("{PERCENT}", String.valueOf(percent))
								.replace("{LEVEL_EXPERIENCE}", String.valueOf(exp))
								.replace("{TOTAL_EXPERIENCE}", String.valueOf(total_exp))
								.replace("{REQUIRED_EXPERIENCE}", String.valueOf(required_exp))
								);
						if(plugin.statsCheckRegularLevelSoundData != null)
							plugin.statsCheckRegularLevelSoundData.playSound(player);
					}
				}else {
					// Console has no stats of its own, so without permission and a target it just
					// gets usage text.
					LocalUtils.send(sender,"&cConsole doesn't have stats.. Use /alonsolevels stats <player>");
				}
				return true;
			}
			// Reset is admin-only and console-only. Players are refused with onlyConsole even when
			// they hold admin permission.
			if(resetList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(sender instanceof Player) {
					sender.sendMessage(plugin.messages.onlyConsole);
					return true;
				}
				// With no player argument, only the usage line is sent.
				if(args.length >= 2) {
					Player player = Bukkit.getPlayer(args[1]);
					if(player == null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					// The target must have loaded data, or there is nothing to reset.
					if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
						return true;
					}
					// The confirmation must match the resolved player's exact name, case included.
					// For example, "reset steve steve" finds a player named Steve but fails this
					// equals check, and the warning is sent instead.
					if(args.length >= 3 && args[2].equals(player.getName())) {
						PlayerData data = plugin.getDataMap().get(player.getUniqueId());
						// The event gets the current level, experience and a new ArrayList copy of
						// the claimed rewards, so listeners see the values from before the reset.
						ResetDataEvent event = new ResetDataEvent(player, data.getLevel(), data.getExperience(), new ArrayList<>(data.getClaimedRewards()));
						plugin.getServer().getPluginManager().callEvent(event);
						// A cancelled event leaves the data untouched and only informs the sender.
						if(event.isCancelled()) {
							sender.sendMessage(plugin.messages.playerResetCancelled.replace("{PLAYER}", player.getName()));
							return true;
						}
						// The success message is sent before resetData runs.
						sender.sendMessage(plugin.messages.playerReset.replace("{PLAYER}", player.getName()));
						// The data is reset in memory with the given flags and then saved straight
						// away through the connection listener, without waiting for the player to
						// disconnect.
						data.resetData(true, false, true, false);
						plugin.connectionListener.savePlayer(data);
					}else {
						LocalUtils.send(sender,"&cTo prevent unwanted usage, repeat the player name twice. Use: /alonsolevels reset <player> <player>");
					}
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels reset <player>");
				}
				return true;
			}
			// addexp accepts negative amounts, which remove experience and switch every message to
			// the removal texts. The target is either a player name, "*" for all loaded players,
			// or "world=" plus comma-separated world names.
			if(addexpList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 3) {
					// Bulk form. On a test server non-ops are refused here before anything is
					// parsed.
					if(args[1].equals("*") || args[1].startsWith("world=")) {
						if(testServer && !sender.isOp()) {
							LocalUtils.send(sender,testEveryoneError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						// isInteger is checked before Integer.parseInt, so the parse below does
						// not hit an invalid string.
						if(!LocalUtils.isInteger(args[2])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						// Options live in args[3] and args[4]. "nooutput=x" and
						// "hidenotification=x" set their flag by key. A bare value sets noOutput
						// first, and once noOutput has been set, the next bare value sets
						// hideNotification. Boolean.parseBoolean yields true only for "true", so
						// any other text means false.
						boolean noOutput = false, hideNotification = false;
						boolean argumentSet = false;
						// For example, "addexp * 50 true true" sets both flags. "addexp * 50
						// hidenotification=true false" sets hideNotification, then treats "false"
						// as noOutput because argumentSet is still false.
						for (int i = 3; i <= 4; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						int amount = Integer.parseInt(args[2]);
						List<PlayerData> filterByWorld = new ArrayList<>();
						if(!args[1].equals("*")) {
							// substring(6) drops "world=" and the rest is split on commas. World
							// names are matched exactly, case included; for example,
							// "world=lobby,arena" accepts only worlds named lobby or arena.
							List<String> worlds = Arrays.asList(args[1].substring(6).split(","));
							// Only players that are not disconnecting, are online and have a world
							// are kept, so the list can be empty even when players are loaded.
							for (PlayerData playerData : plugin.getDataMap().values())
								if(!playerData.isDisconnecting() && playerData.getPlayer().isOnline() && playerData.getPlayer().getWorld() != null
										&& worlds.contains(playerData.getPlayer().getWorld().getName()))
									filterByWorld.add(playerData);
							// No one in the listed worlds: report and stop before any event is
							// raised.
							if(filterByWorld.isEmpty()) {
								if(!noOutput) sender.sendMessage(plugin.messages.addExpAddedNoPlayers.replace("{EXPERIENCE}", String.valueOf(amount)));
								return true;
							}
						}else if(plugin.getDataMap().isEmpty()) {
							if(!noOutput) sender.sendMessage(plugin.messages.addExpAddedNoPlayers.replace("{EXPERIENCE}", String.valueOf(amount)));
							return true;
						}

						List<String> affectedPlayers = new ArrayList<>();
						// Walks the whole data map and, for the world form, keeps only entries
						// also present in filterByWorld.
						for (PlayerData playerData : plugin.getDataMap().values()) {
							if(playerData.isDisconnecting()) continue;
							Player p = playerData.getPlayer();
							if(!p.isOnline()) continue;
							if(args[1].equals("*") || filterByWorld.contains(playerData)) {
								// The event carries the proposed new total, old + amount, with
								// type MODIFY. A listener cancelling it skips just that player and
								// adds nothing to the count.
								ExperienceChangeEvent changeEvent = new ExperienceChangeEvent(p,playerData.getExperience(),playerData.getExperience()+amount,
										ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.MODIFY);
								Bukkit.getPluginManager().callEvent(changeEvent);
								if(changeEvent.isCancelled()) continue;
								// A zero amount changes nothing and is not counted as affected,
								// but the add notification below still goes out because 0 counts
								// as >= 0.
								if(amount != 0) {
									// The change is logged as recently added experience with an
									// expiry of now plus dynamicRecentlyAddedExpTime milliseconds,
									// before it is applied to the total.
									playerData.addRecentlyAddedExperience(amount,System.currentTimeMillis()+plugin.dynamicRecentlyAddedExpTime);
									playerData.addExperience(amount, LevelChangeEvent.ChangeReason.EXPERIENCE);
									affectedPlayers.add(playerData.getPlayer().getName());
								}
								// The sign of amount picks the wording; the shown figure is always
								// the absolute value. For example, -30 sends removeExpNotify with
								// 30.
								if(amount >= 0) {
									if(!hideNotification) p.sendMessage(plugin.messages.addExpNotify.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))));
								}else {
									if(!hideNotification) p.sendMessage(plugin.messages.removeExpNotify.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))));
								}
							}
						}
						// The summary picks the "no players" or "players" template by whether
						// anyone was actually changed. {PLAYERS} is the count of changed players,
						// so it is 0 in the first case.
						if(affectedPlayers.isEmpty()) {
							if(!noOutput) {
								if(amount >= 0) {
									sender.sendMessage(plugin.messages.addExpAddedNoPlayers.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.removeExpRemovedNoPlayers.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}else {
							if(!noOutput) {
								if(amount >= 0) {
									sender.sendMessage(plugin.messages.addExpAddedPlayers.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.removeExpRemovedPlayers.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}
					}else {
						// Single-player form: the target must be online, allowed under test-server
						// rules and loaded before the amount and options are checked.
						Player player = Bukkit.getPlayer(args[1]);
						if(player == null) {
							sender.sendMessage(plugin.messages.invalidTarget);
							return true;
						}
						if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
							LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
							sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
							return true;
						}
						if(!LocalUtils.isInteger(args[2])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						// Same option rules as the bulk form: positional or keyed, noOutput first.
						boolean noOutput = false, hideNotification = false;
						boolean argumentSet = false;
						for (int i = 3; i <= 4; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						int amount = Integer.parseInt(args[2]);
						PlayerData data = plugin.getDataMap().get(player.getUniqueId());
						// Unlike the bulk form, a cancelled event here is reported to the sender
						// with the cancel message.
						ExperienceChangeEvent changeEvent = new ExperienceChangeEvent(player,data.getExperience(),data.getExperience()+amount,
								ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.MODIFY);
						Bukkit.getPluginManager().callEvent(changeEvent);
						if(changeEvent.isCancelled()) {
							sender.sendMessage(plugin.messages.addExpCancelled);
							return true;
						}
						// The experience is only touched when the amount is non-zero;
						// notifications still follow either way.
						if(amount != 0) {
							data.addRecentlyAddedExperience(amount,System.currentTimeMillis()+plugin.dynamicRecentlyAddedExpTime);
							data.addExperience(amount, LevelChangeEvent.ChangeReason.EXPERIENCE);
						}
						// Both player and sender texts flip to the removal wording for negative
						// amounts and show the absolute value.
						if(amount >= 0) {
							if(!hideNotification) player.sendMessage(plugin.messages.addExpNotify.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))));
							if(!noOutput) sender.sendMessage(plugin.messages.addExpAdded.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYER}", player.getName()));
						}else {
							if(!hideNotification) player.sendMessage(plugin.messages.removeExpNotify.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))));
							if(!noOutput) sender.sendMessage(plugin.messages.removeExpRemoved.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYER}", player.getName()));
						}
					}
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels addexp <player> <amount> <no-output> <hide-notification>");
				}
				return true;
			}
			// addrandomexp needs a min and a max at args[2] and args[3]; options start at args[4].
			if(addrandomexpList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 4) {
					if(args[1].equals("*") || args[1].startsWith("world=")) {
						if(testServer && !sender.isOp()) {
							LocalUtils.send(sender,testEveryoneError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!LocalUtils.isInteger(args[2]) || !LocalUtils.isInteger(args[3])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						// Both bounds must be non-negative and min must not exceed max, or
						// invalidAmount is sent. A reversed range is rejected here, while
						// addrandommoney swaps it instead.
						int min = Integer.parseInt(args[2]), max = Integer.parseInt(args[3]);
						if(min < 0 || max < 0 || min > max) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						// Up to three options are read from args[4] to args[6]. randomperplayer=x
						// can only be set by key; bare values follow the noOutput, then
						// hideNotification order.
						boolean noOutput = false, hideNotification = false, randomPerPlayer = false;
						boolean argumentSet = false;
						for (int i = 4; i <= 6; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("randomperplayer=")) {
								try {
									randomPerPlayer = Boolean.parseBoolean(msg.substring(16));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						// nextInt(min, max + 1) includes both ends; for example min=5, max=10
						// yields 5 to 10. This first roll is used as-is unless randomPerPlayer is
						// on.
						int randomValue = ThreadLocalRandom.current().nextInt(min, max + 1);
						List<PlayerData> filterByWorld = new ArrayList<>();
						if(!args[1].equals("*")) {
							List<String> worlds = Arrays.asList(args[1].substring(6).split(","));
							for (PlayerData playerData : plugin.getDataMap().values())
								if(!playerData.isDisconnecting() && playerData.getPlayer().isOnline() && playerData.getPlayer().getWorld() != null
										&& worlds.contains(playerData.getPlayer().getWorld().getName()))
									filterByWorld.add(playerData);
							if(filterByWorld.isEmpty()) {
								if(!noOutput) sender.sendMessage(plugin.messages.addRandomExpAddedNoPlayers.replace("{MIN}", String.valueOf(min))
										.replace("{MAX}", String.valueOf(max)).replace("{EXPERIENCE}", String.valueOf(randomValue)));
								return true;
							}
						}else if(plugin.getDataMap().isEmpty()) {
							if(!noOutput) sender.sendMessage(plugin.messages.addRandomExpAddedNoPlayers.replace("{MIN}", String.valueOf(min))
									.replace("{MAX}", String.valueOf(max)).replace("{EXPERIENCE}", String.valueOf(randomValue)));
							return true;
						}

						List<String> affectedPlayers = new ArrayList<>();
						// Loops over filterByWorld directly for the world form, instead of
						// filtering the whole map as addexp does.
						for (PlayerData playerData : args[1].equals("*") ? plugin.getDataMap().values() : filterByWorld) {
							if(playerData.isDisconnecting()) continue;
							Player p = playerData.getPlayer();
							if(!p.isOnline()) continue;

							// With randomPerPlayer each player gets a fresh roll. Otherwise
							// everyone gets the single roll made above.
							if(randomPerPlayer) randomValue = ThreadLocalRandom.current().nextInt(min, max + 1);

							ExperienceChangeEvent changeEvent = new ExperienceChangeEvent(p,playerData.getExperience(),playerData.getExperience()+randomValue,
									ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.MODIFY);
							Bukkit.getPluginManager().callEvent(changeEvent);
							if(changeEvent.isCancelled()) continue;
							if(randomValue != 0) {
								playerData.addRecentlyAddedExperience(randomValue,System.currentTimeMillis()+plugin.dynamicRecentlyAddedExpTime);
								playerData.addExperience(randomValue, LevelChangeEvent.ChangeReason.EXPERIENCE);
								affectedPlayers.add(p.getName());
							}
							// Every non-cancelled online player is notified, including a roll of 0
							// that changed nothing.
							if(!hideNotification) p.sendMessage(plugin.messages.addRandomExpNotify.replace("{EXPERIENCE}", String.valueOf(randomValue)));
						}
						// randomValue now holds the last value rolled, which is what {EXPERIENCE}
						// shows in the summary.
						if(affectedPlayers.isEmpty()) {
							if(!noOutput) {
								if(randomValue >= 0) {
									sender.sendMessage(plugin.messages.addRandomExpAddedNoPlayers.replace("{MIN}", String.valueOf(min))
											.replace("{MAX}", String.valueOf(max))
											.replace("{EXPERIENCE}", String.valueOf(Math.abs(randomValue)))
											.replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.removeExpRemovedNoPlayers.replace("{MIN}", String.valueOf(min))
											.replace("{MAX}", String.valueOf(max))
											.replace("{EXPERIENCE}", String.valueOf(Math.abs(randomValue)))
											.replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}else {
							if(!noOutput) {
								if(randomValue >= 0) {
									// Per-player rolls use the template that reports a range; a
									// shared roll uses the same-amount template. In both,
									// {EXPERIENCE} is the last roll.
									sender.sendMessage((randomPerPlayer ? plugin.messages.addRandomExpAddedPlayers : plugin.messages.addRandomExpAddedSameAmountPlayers)
											.replace("{MIN}", String.valueOf(min))
											.replace("{MAX}", String.valueOf(max))
											.replace("{EXPERIENCE}", String.valueOf(Math.abs(randomValue)))
											.replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.removeExpRemovedPlayers.replace("{EXPERIENCE}", String.valueOf(Math.abs(randomValue))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}
					}else {
						// Single-player form: same target, test-server and loaded-data checks as
						// addexp.
						Player player = Bukkit.getPlayer(args[1]);
						if(player == null) {
							sender.sendMessage(plugin.messages.invalidTarget);
							return true;
						}
						if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
							LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
							sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
							return true;
						}
						if(!LocalUtils.isInteger(args[2]) || !LocalUtils.isInteger(args[3])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						// The same non-negative, min <= max rule as the bulk form applies.
						int min = Integer.parseInt(args[2]), max = Integer.parseInt(args[3]);
						if(min < 0 || max < 0 || min > max) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						boolean noOutput = false, hideNotification = false;
						boolean argumentSet = false;
						// Only two option slots here, args[4] and args[5], because randomperplayer
						// means nothing for one player.
						for (int i = 4; i <= 5; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						// One inclusive roll between min and max, made before the event so
						// listeners see the proposed total.
						int randomValue = ThreadLocalRandom.current().nextInt(min, max + 1);
						PlayerData data = plugin.getDataMap().get(player.getUniqueId());
						ExperienceChangeEvent changeEvent = new ExperienceChangeEvent(player,data.getExperience(),data.getExperience()+randomValue,
								ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.MODIFY);
						Bukkit.getPluginManager().callEvent(changeEvent);
						if(changeEvent.isCancelled()) {
							sender.sendMessage(plugin.messages.addRandomExpCancelled);
							return true;
						}
						if(randomValue != 0) {
							data.addRecentlyAddedExperience(randomValue,System.currentTimeMillis()+plugin.dynamicRecentlyAddedExpTime);
							data.addExperience(randomValue, LevelChangeEvent.ChangeReason.EXPERIENCE);
						}
						// The player and the sender both see the rolled value, even when it is 0.
						if(!hideNotification) player.sendMessage(plugin.messages.addRandomExpNotify.replace("{EXPERIENCE}", String.valueOf(randomValue)));
						if(!noOutput) sender.sendMessage(plugin.messages.addRandomExpAdded.replace("{EXPERIENCE}", String.valueOf(randomValue)).replace("{PLAYER}", player.getName()));
					}
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels addrandomexp <player> <min> <max> <no-output> <hide-notification>");
				}
				return true;
			}
			// removeexp mirrors addexp with the sign reversed. A negative amount adds experience,
			// and the messages flip to the add wording.
			if(removeexpList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 3) {
					if(args[1].equals("*") || args[1].startsWith("world=")) {
						if(testServer && !sender.isOp()) {
							LocalUtils.send(sender,testEveryoneError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						// The amount must be an integer; the sign is free.
						if(!LocalUtils.isInteger(args[2])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						boolean noOutput = false, hideNotification = false;
						boolean argumentSet = false;
						for (int i = 3; i <= 4; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						// Parsed only after the option loop, but the loop never reads it, so the
						// order does not matter.
						int amount = Integer.parseInt(args[2]);
						List<PlayerData> filterByWorld = new ArrayList<>();
						if(!args[1].equals("*")) {
							List<String> worlds = Arrays.asList(args[1].substring(6).split(","));
							for (PlayerData playerData : plugin.getDataMap().values())
								if(!playerData.isDisconnecting() && playerData.getPlayer().isOnline() && playerData.getPlayer().getWorld() != null
										&& worlds.contains(playerData.getPlayer().getWorld().getName()))
									filterByWorld.add(playerData);
							// Empty world selection reports with the removal template and stops.
							if(filterByWorld.isEmpty()) {
								if(!noOutput) sender.sendMessage(plugin.messages.removeExpRemovedNoPlayers.replace("{EXPERIENCE}", String.valueOf(amount)));
								return true;
							}
						}else if(plugin.getDataMap().isEmpty()) {
							if(!noOutput) sender.sendMessage(plugin.messages.removeExpRemovedNoPlayers.replace("{EXPERIENCE}", String.valueOf(amount)));
							return true;
						}

						List<String> affectedPlayers = new ArrayList<>();
						for (PlayerData playerData : args[1].equals("*") ? plugin.getDataMap().values() : filterByWorld) {
							if(playerData.isDisconnecting()) continue;
							Player p = playerData.getPlayer();
							if(!p.isOnline()) continue;
							// The proposed new total is old - amount; for example 120 experience
							// with amount 20 gives 100 in the event.
							ExperienceChangeEvent changeEvent = new ExperienceChangeEvent(p,playerData.getExperience(),playerData.getExperience()-amount,
									ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.MODIFY);
							Bukkit.getPluginManager().callEvent(changeEvent);
							if(changeEvent.isCancelled()) continue;
							if(amount != 0) {
								// The recently-added log stores the negated amount, so a removal
								// of 20 is recorded as -20, while removeExperience gets the
								// positive 20.
								playerData.addRecentlyAddedExperience(amount*-1,System.currentTimeMillis()+plugin.dynamicRecentlyAddedExpTime);
								playerData.removeExperience(amount, LevelChangeEvent.ChangeReason.EXPERIENCE);
								affectedPlayers.add(playerData.getPlayer().getName());
							}
							// Positive amounts notify as a removal; negative ones, which
							// effectively add, use the add text with the absolute value.
							if(amount >= 0) {
								if(!hideNotification) p.sendMessage(plugin.messages.removeExpNotify.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))));
							}else {
								if(!hideNotification) p.sendMessage(plugin.messages.addExpNotify.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))));
							}
						}
						// Summary wording follows the sign of the requested amount and counts only
						// players whose experience was changed.
						if(affectedPlayers.isEmpty()) {
							if(!noOutput) {
								if(amount >= 0) {
									sender.sendMessage(plugin.messages.removeExpRemovedNoPlayers.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.addExpAddedNoPlayers.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}else {
							if(!noOutput) {
								if(amount >= 0) {
									sender.sendMessage(plugin.messages.removeExpRemovedPlayers.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.addExpAddedPlayers.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}
					}else {
						// Single-player removal: same pre-checks as the other single-target forms.
						Player player = Bukkit.getPlayer(args[1]);
						if(player == null) {
							sender.sendMessage(plugin.messages.invalidTarget);
							return true;
						}
						if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
							LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
							sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
							return true;
						}
						if(!LocalUtils.isInteger(args[2])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						boolean noOutput = false, hideNotification = false;
						boolean argumentSet = false;
						for (int i = 3; i <= 4; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						int amount = Integer.parseInt(args[2]);
						PlayerData data = plugin.getDataMap().get(player.getUniqueId());
						// The event receives old - amount as the proposed total, with type MODIFY.
						ExperienceChangeEvent changeEvent = new ExperienceChangeEvent(player,data.getExperience(),data.getExperience()-amount,
								ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.MODIFY);
						Bukkit.getPluginManager().callEvent(changeEvent);
						if(changeEvent.isCancelled()) {
							sender.sendMessage(plugin.messages.removeExpCancelled);
							return true;
						}
						// Nothing is recorded or changed for 0, but the removal notification below
						// still fires.
						if(amount != 0) {
							data.addRecentlyAddedExperience(amount*-1,System.currentTimeMillis()+plugin.dynamicRecentlyAddedExpTime);
							data.removeExperience(amount, LevelChangeEvent.ChangeReason.EXPERIENCE);
						}
						// For example, amount -15 sends addExpNotify and addExpAdded showing 15.
						if(amount >= 0) {
							if(!hideNotification) player.sendMessage(plugin.messages.removeExpNotify.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))));
							if(!noOutput) sender.sendMessage(plugin.messages.removeExpRemoved.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYER}", player.getName()));
						}else {
							if(!hideNotification) player.sendMessage(plugin.messages.addExpNotify.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))));
							if(!noOutput) sender.sendMessage(plugin.messages.addExpAdded.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount))).replace("{PLAYER}", player.getName()));
						}
					}
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels removeexp <player> <amount> <no-output> <hide-notification>");
				}
				return true;
			}
			// setexp has no "*" or world= form; such a value is passed to Bukkit.getPlayer like
			// any name.
			if(setexpList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 3) {
					Player player = Bukkit.getPlayer(args[1]);
					if(player == null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
						LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
						return true;
					}
					if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
						return true;
					}
					if(!LocalUtils.isInteger(args[2])) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					boolean noOutput = false, hideNotification = false;
					boolean argumentSet = false;
					for (int i = 3; i <= 4; i++) {
						if(args.length <= i) break;
						String msg = args[i].toLowerCase(Locale.ROOT);
						if(msg.startsWith("nooutput=")) {
							try {
								noOutput = Boolean.parseBoolean(msg.substring(9));
								argumentSet = true;
							}catch (Throwable ignored) {}
						}else if(msg.startsWith("hidenotification=")) {
							try {
								hideNotification = Boolean.parseBoolean(msg.substring(17));
							}catch (Throwable ignored) {}
						}else if(argumentSet) {
							try {
								hideNotification = Boolean.parseBoolean(msg);
							}catch (Throwable ignored) {}
						}else {
							try {
								noOutput = Boolean.parseBoolean(msg);
								argumentSet = true;
							}catch (Throwable ignored) {}
						}
					}
					// Negative input is clamped to 0; for example -5 sets experience to 0.
					int amount = Math.max(0, Integer.parseInt(args[2]));
					PlayerData data = plugin.getDataMap().get(player.getUniqueId());
					// A SET event carries the absolute target value rather than old + delta.
					ExperienceChangeEvent changeEvent = new ExperienceChangeEvent(player,data.getExperience(),amount,
							ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.SET);
					Bukkit.getPluginManager().callEvent(changeEvent);
					if(changeEvent.isCancelled()) {
						sender.sendMessage(plugin.messages.setExpCancelled);
						return true;
					}
					// setExperience is skipped when the value is already equal, yet notifications
					// and output still run.
					if(data.getExperience() != amount) data.setExperience(amount, LevelChangeEvent.ChangeReason.EXPERIENCE);
					// The delta is read back from the data after setting, against the event's old
					// value. For example, old 120 and target 50 give -70, which sends the remove
					// notification with 70.
					int finalAmount = (data.getExperience()-changeEvent.getOldExperience());
					if(finalAmount >= 0) {
						if(!hideNotification) player.sendMessage(plugin.messages.setExpNotifyAdd.replace("{EXPERIENCE}", String.valueOf(Math.abs(finalAmount))));
					}else {
						if(!hideNotification) player.sendMessage(plugin.messages.setExpNotifyRemove.replace("{EXPERIENCE}", String.valueOf(Math.abs(finalAmount))));
					}
					// The sender sees the requested (clamped) amount, not the delta.
					if(!noOutput) sender.sendMessage(plugin.messages.setExpSet.replace("{EXPERIENCE}", String.valueOf(amount)).replace("{PLAYER}", player.getName()));
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels setexp <player> <amount> <no-output> <hide-notification>");
				}
				return true;
			}
			// addlevel accepts negative amounts to lower levels. Zero is rejected before options
			// are parsed.
			if(addlevelList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 3) {
					if(args[1].equals("*") || args[1].startsWith("world=")) {
						if(testServer && !sender.isOp()) {
							LocalUtils.send(sender,testEveryoneError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!LocalUtils.isInteger(args[2])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						int amount = Integer.parseInt(args[2]);
						// A zero level change is refused outright, unlike the experience commands
						// where 0 is a silent no-op.
						if(amount == 0) {
							sender.sendMessage(plugin.messages.addLevelCannotZero);
							return true;
						}
						boolean noOutput = false, hideNotification = false;
						boolean argumentSet = false;
						for (int i = 3; i <= 4; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						List<PlayerData> filterByWorld = new ArrayList<>();
						if(!args[1].equals("*")) {
							List<String> worlds = Arrays.asList(args[1].substring(6).split(","));
							for (PlayerData playerData : plugin.getDataMap().values())
								if(!playerData.isDisconnecting() && playerData.getPlayer().isOnline() && playerData.getPlayer().getWorld() != null
										&& worlds.contains(playerData.getPlayer().getWorld().getName()))
									filterByWorld.add(playerData);
							if(filterByWorld.isEmpty()) {
								if(!noOutput) sender.sendMessage(plugin.messages.addLevelAddedNoPlayers.replace("{LEVEL}", String.valueOf(amount)));
								return true;
							}
						}else if(plugin.getDataMap().isEmpty()) {
							if(!noOutput) sender.sendMessage(plugin.messages.addLevelAddedNoPlayers.replace("{LEVEL}", String.valueOf(amount)));
							return true;
						}

						// Every online, non-disconnecting player in the selection is counted as
						// affected. No event can veto the change, because the level is already
						// written before the event fires.
						List<String> affectedPlayers = new ArrayList<>();
						for (PlayerData playerData : args[1].equals("*") ? plugin.getDataMap().values() : filterByWorld) {
							if(playerData.isDisconnecting()) continue;
							Player p = playerData.getPlayer();
							if(!p.isOnline()) continue;

							// setLevel runs first and the LevelChangeEvent is raised afterwards
							// with the old level and the level as actually stored. The event is
							// informational here and its cancelled state is not consulted.
							int oldLevel = playerData.getLevel();
							playerData.setLevel(playerData.getLevel()+amount);
							LevelChangeEvent changeEvent = new LevelChangeEvent(playerData.getPlayer(), oldLevel, playerData.getLevel(), LevelChangeEvent.ChangeReason.COMMAND);
							Bukkit.getPluginManager().callEvent(changeEvent);
							// The shown difference comes from the event's values, so any
							// adjustment setLevel makes is reflected. For example, old 10 plus
							// amount 5 stored as 15 gives 5.
							int levels = (changeEvent.getNewLevel()-changeEvent.getOldLevel());
							affectedPlayers.add(playerData.getPlayer().getName());
							if(levels >= 0) {
								if(!hideNotification) p.sendMessage(plugin.messages.addLevelNotifyAdd.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
							}else {
								if(!hideNotification) p.sendMessage(plugin.messages.addLevelNotifyRemove.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
							}
						}
						if(affectedPlayers.isEmpty()) {
							if(!noOutput) {
								// The summary uses the requested amount and its sign, not each
								// player's actual difference.
								if(amount >= 0) {
									sender.sendMessage(plugin.messages.addLevelAddedNoPlayers.replace("{LEVEL}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.removeLevelRemovedNoPlayers.replace("{LEVEL}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}else {
							if(!noOutput) {
								if(amount >= 0) {
									sender.sendMessage(plugin.messages.addLevelAddedPlayers.replace("{LEVEL}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.removeLevelRemovedPlayers.replace("{LEVEL}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}

					}else {
						// Single-player addlevel: same checks, with a zero amount refused before
						// options are parsed.
						Player player = Bukkit.getPlayer(args[1]);
						if(player == null) {
							sender.sendMessage(plugin.messages.invalidTarget);
							return true;
						}
						if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
							LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
							sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
							return true;
						}
						if(!LocalUtils.isInteger(args[2])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						int amount = Integer.parseInt(args[2]);
						if(amount == 0) {
							sender.sendMessage(plugin.messages.addLevelCannotZero);
							return true;
						}
						boolean noOutput = false, hideNotification = false;
						boolean argumentSet = false;
						for (int i = 3; i <= 4; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						PlayerData data = plugin.getDataMap().get(player.getUniqueId());
						int oldLevel = data.getLevel();
						// As in bulk, the level is written first and the event follows.
						data.setLevel(data.getLevel()+amount);
						LevelChangeEvent changeEvent = new LevelChangeEvent(player, oldLevel, data.getLevel(), LevelChangeEvent.ChangeReason.COMMAND);
						Bukkit.getPluginManager().callEvent(changeEvent);
						// A negative result means levels went down, and the sender gets the
						// removal wording.
						int levels = (changeEvent.getNewLevel()-changeEvent.getOldLevel());
						if(levels >= 0) {
							if(!hideNotification) player.sendMessage(plugin.messages.addLevelNotifyAdd.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
							if(!noOutput) sender.sendMessage(plugin.messages.addLevelAdded.replace("{LEVEL}", String.valueOf(Math.abs(levels))).replace("{PLAYER}", player.getName()));
						}else {
							if(!hideNotification) player.sendMessage(plugin.messages.addLevelNotifyRemove.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
							if(!noOutput) sender.sendMessage(plugin.messages.removeLevelRemoved.replace("{LEVEL}", String.valueOf(Math.abs(levels))).replace("{PLAYER}", player.getName()));
						}
					}
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels addlevel <player> <amount> <no-output> <hide-notification>");
				}
				return true;
			}
			// removelevel mirrors addlevel with subtraction; a negative amount raises levels.
			if(removelevelList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 3) {
					if(args[1].equals("*") || args[1].startsWith("world=")) {
						if(testServer && !sender.isOp()) {
							LocalUtils.send(sender,testEveryoneError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!LocalUtils.isInteger(args[2])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						int amount = Integer.parseInt(args[2]);
						// Zero is refused with the removal-specific message.
						if(amount == 0) {
							sender.sendMessage(plugin.messages.removeLevelCannotZero);
							return true;
						}
						boolean noOutput = false, hideNotification = false;
						boolean argumentSet = false;
						for (int i = 3; i <= 4; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						List<PlayerData> filterByWorld = new ArrayList<>();
						if(!args[1].equals("*")) {
							List<String> worlds = Arrays.asList(args[1].substring(6).split(","));
							for (PlayerData playerData : plugin.getDataMap().values())
								if(!playerData.isDisconnecting() && playerData.getPlayer().isOnline() && playerData.getPlayer().getWorld() != null
										&& worlds.contains(playerData.getPlayer().getWorld().getName()))
									filterByWorld.add(playerData);
							if(filterByWorld.isEmpty()) {
								if(!noOutput) sender.sendMessage(plugin.messages.removeLevelRemovedNoPlayers.replace("{LEVEL}", String.valueOf(amount)));
								return true;
							}
						}else if(plugin.getDataMap().isEmpty()) {
							if(!noOutput) sender.sendMessage(plugin.messages.removeLevelRemovedNoPlayers.replace("{LEVEL}", String.valueOf(amount)));
							return true;
						}

						List<String> affectedPlayers = new ArrayList<>();
						// Same selection rules as addlevel: online and not disconnecting.
						for (PlayerData playerData : args[1].equals("*") ? plugin.getDataMap().values() : filterByWorld) {
							if(playerData.isDisconnecting()) continue;
							Player p = playerData.getPlayer();
							if(!p.isOnline()) continue;
							int oldLevel = playerData.getLevel();
							// The level is lowered before the event fires, and setLevel's stored
							// value is what gets reported.
							playerData.setLevel(playerData.getLevel()-amount);
							LevelChangeEvent changeEvent = new LevelChangeEvent(playerData.getPlayer(), oldLevel, playerData.getLevel(), LevelChangeEvent.ChangeReason.COMMAND);
							Bukkit.getPluginManager().callEvent(changeEvent);
							// Computed as old - new, so an actual drop is positive; for example 12
							// to 9 gives 3.
							int levels = (changeEvent.getOldLevel()-changeEvent.getNewLevel());
							affectedPlayers.add(playerData.getPlayer().getName());
							if(levels >= 0) {
								if(!hideNotification) p.sendMessage(plugin.messages.removeLevelNotifyRemove.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
								// In the bulk form each player also produces a per-player line to
								// the sender, in addition to the summary after the loop.
								if(!noOutput) sender.sendMessage(plugin.messages.removeLevelRemoved.replace("{LEVEL}", String.valueOf(Math.abs(levels))).replace("{PLAYER}", p.getName()));
							}else {
								if(!hideNotification) p.sendMessage(plugin.messages.removeLevelNotifyAdd.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
								if(!noOutput) sender.sendMessage(plugin.messages.addLevelAdded.replace("{LEVEL}", String.valueOf(Math.abs(levels))).replace("{PLAYER}", p.getName()));
							}
						}
						// Summary wording follows the sign of the requested amount.
						if(affectedPlayers.isEmpty()) {
							if(!noOutput) {
								if(amount >= 0) {
									sender.sendMessage(plugin.messages.removeLevelRemovedNoPlayers.replace("{LEVEL}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.addLevelAddedNoPlayers.replace("{LEVEL}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}else {
							if(!noOutput) {
								if(amount >= 0) {
									sender.sendMessage(plugin.messages.removeLevelRemovedPlayers.replace("{LEVEL}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}else {
									sender.sendMessage(plugin.messages.addLevelAddedPlayers.replace("{LEVEL}", String.valueOf(Math.abs(amount))).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())));
								}
							}
						}

					}else {
						// Single-player removelevel: same checks and zero rule as the bulk form.
						Player player = Bukkit.getPlayer(args[1]);
						if(player == null) {
							sender.sendMessage(plugin.messages.invalidTarget);
							return true;
						}
						if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
							LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
							sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
							return true;
						}
						if(!LocalUtils.isInteger(args[2])) {
							sender.sendMessage(plugin.messages.invalidAmount);
							return true;
						}
						int amount = Integer.parseInt(args[2]);
						if(amount == 0) {
							sender.sendMessage(plugin.messages.removeLevelCannotZero);
							return true;
						}
						boolean noOutput = false, hideNotification = false;
						boolean argumentSet = false;
						for (int i = 3; i <= 4; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						PlayerData data = plugin.getDataMap().get(player.getUniqueId());
						int oldLevel = data.getLevel();
						data.setLevel(data.getLevel()-amount);
						LevelChangeEvent changeEvent = new LevelChangeEvent(player, oldLevel, data.getLevel(), LevelChangeEvent.ChangeReason.COMMAND);
						Bukkit.getPluginManager().callEvent(changeEvent);
						// A positive result means levels were removed. A negative result, from a
						// negative amount, uses the add wording.
						int levels = (changeEvent.getOldLevel()-changeEvent.getNewLevel());
						if(levels >= 0) {
							if(!hideNotification) player.sendMessage(plugin.messages.removeLevelNotifyRemove.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
							if(!noOutput) sender.sendMessage(plugin.messages.removeLevelRemoved.replace("{LEVEL}", String.valueOf(Math.abs(levels))).replace("{PLAYER}", player.getName()));
						}else {
							if(!hideNotification) player.sendMessage(plugin.messages.removeLevelNotifyAdd.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
							if(!noOutput) sender.sendMessage(plugin.messages.addLevelAdded.replace("{LEVEL}", String.valueOf(Math.abs(levels))).replace("{PLAYER}", player.getName()));
						}
					}
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels removelevel <player> <amount> <no-output>");
				}
				return true;
			}
			// setlevel targets one player only; "*" and world= are treated as names.
			if(setlevelList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 3) {
					Player player = Bukkit.getPlayer(args[1]);
					if(player == null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
						LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
						return true;
					}
					if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
						return true;
					}
					if(!LocalUtils.isInteger(args[2])) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					boolean noOutput = false, hideNotification = false;
					boolean argumentSet = false;
					for (int i = 3; i <= 4; i++) {
						if(args.length <= i) break;
						String msg = args[i].toLowerCase(Locale.ROOT);
						if(msg.startsWith("nooutput=")) {
							try {
								noOutput = Boolean.parseBoolean(msg.substring(9));
								argumentSet = true;
							}catch (Throwable ignored) {}
						}else if(msg.startsWith("hidenotification=")) {
							try {
								hideNotification = Boolean.parseBoolean(msg.substring(17));
							}catch (Throwable ignored) {}
						}else if(argumentSet) {
							try {
								hideNotification = Boolean.parseBoolean(msg);
							}catch (Throwable ignored) {}
						}else {
							try {
								noOutput = Boolean.parseBoolean(msg);
								argumentSet = true;
							}catch (Throwable ignored) {}
						}
					}
					// Clamped to the range 0 to maxLevel; for example with maxLevel 100, 250
					// becomes 100 and -3 becomes 0.
					int level = Math.max(0,Math.min(plugin.maxLevel, Integer.parseInt(args[2])));
					PlayerData data = plugin.getDataMap().get(player.getUniqueId());
					int oldLevel = data.getLevel();
					// Set first, then the event is raised with the old and stored levels.
					data.setLevel(level);
					LevelChangeEvent changeEvent = new LevelChangeEvent(player, oldLevel, data.getLevel(), LevelChangeEvent.ChangeReason.COMMAND);
					Bukkit.getPluginManager().callEvent(changeEvent);
					// The notification direction follows the real change. The sender message shows
					// the clamped target level.
					int levels = (changeEvent.getNewLevel()-changeEvent.getOldLevel());
					if(levels >= 0) {
						if(!hideNotification) player.sendMessage(plugin.messages.setLevelNotifyAdd.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
					}else {
						if(!hideNotification) player.sendMessage(plugin.messages.setLevelNotifyRemove.replace("{LEVEL}", String.valueOf(Math.abs(levels))));
					}
					if(!noOutput) sender.sendMessage(plugin.messages.setLevelSet.replace("{LEVEL}", String.valueOf(level)).replace("{PLAYER}", player.getName()));
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels setlevel <player> <level> <no-output> <hide-notification>");
				}
				return true;
			}
			// addmoney: a positive integer amount is paid through a currency manager chosen per
			// command, plus a bonus from the player's coin multiplier.
			if(addmoneyList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 3) {
					if(args[1].equals("*") || args[1].startsWith("world=")) {
						if(testServer && !sender.isOp()) {
							LocalUtils.send(sender,testEveryoneError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						// isPositiveInteger is checked first; zero still gets its own message just
						// below.
						if(!LocalUtils.isPositiveInteger(args[2])) {
							sender.sendMessage(plugin.messages.addMoneyInvalid);
							return true;
						}
						int amount = Integer.parseInt(args[2]);
						if(amount == 0) {
							sender.sendMessage(plugin.messages.addMoneyInvalidZero);
							return true;
						}
						
						// Up to four options from args[3] to args[6]: currency=, messagetype=,
						// nooutput=, hidenotification=, plus bare boolean values in the usual
						// noOutput-then-hideNotification order.
						boolean noOutput = false, hideNotification = false;
						// Without currency=, the plugin's default economy type is used; it may be
						// null.
						CostType currency = plugin.defaultEconomyType;
						boolean argumentSet = false;
						boolean currencySet = false;
						String currencyString = null;
						MessageType type = MessageType.CHAT;
						for (int i = 3; i <= 6; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							// The currency name is checked against the built-in types first. If it
							// is unknown or not loaded, the raw lowercased name is kept to look up
							// a hooked currency instead; for example "currency=gems" with no such
							// type sets currencyString to "gems".
							if(msg.startsWith("currency=")) {
								currencySet = true;
								currency = CostType.getType(msg.substring(9), null);
								if(currency == null || !plugin.getCurrencyMap().containsKey(currency)) currencyString = msg.substring(9).toLowerCase(Locale.ROOT);
							}else if(msg.startsWith("messagetype=")) {
								// Unrecognised message types fall back to plain chat.
								type = MessageType.getType(msg.substring(12),MessageType.CHAT);
							}else if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						// Debug-only trace of the resolved currency, the raw name and the flags.
						// "(DEFAULT)" marks that no currency= option was given.
						if(plugin.debugEnabled) LocalUtils.logp(sender.getName()+" perfomed addmoney: currency="+(currency == null ? "null" : currency.name())+"|"+(currencyString == null ? "null" : currencyString)+(!currencySet ? "(DEFAULT)" : "")+" | noOutput="+noOutput+" | hideNotification="+hideNotification+" | amount="+amount);
						// A raw currency name takes priority and is looked up in getVaultHooksMap.
						// Otherwise a loaded built-in type is used, and if neither applies the
						// result is null.
						CurrencyManager manager = currencyString != null ? plugin.getVaultHooksMap().get(currencyString) : currency != null && plugin.getCurrencyMap().containsKey(currency) ? plugin.getCurrencyMap().get(currency) : null;
						// With no usable manager nothing is paid. The error is suppressed by
						// noOutput like any other sender output.
						if(manager == null) {
							if(!noOutput) sender.sendMessage(plugin.messages.addMoneyInvalidEconomy);
							return true; 
						}

						List<PlayerData> filterByWorld = new ArrayList<>();
						if(!args[1].equals("*")) {
							List<String> worlds = Arrays.asList(args[1].substring(6).split(","));
							for (PlayerData playerData : plugin.getDataMap().values())
								if(!playerData.isDisconnecting() && playerData.getPlayer().isOnline() && playerData.getPlayer().getWorld() != null
										&& worlds.contains(playerData.getPlayer().getWorld().getName()))
									filterByWorld.add(playerData);
							if(filterByWorld.isEmpty()) {
								// No players in the listed worlds: report the base amount and
								// stop.
								if(!noOutput) sender.sendMessage(plugin.messages.addMoneyAddedNoPlayers.replace("{COINS}", String.valueOf(amount)));
								return true;
							}
						}else if(plugin.getDataMap().isEmpty()) {
							if(!noOutput) sender.sendMessage(plugin.messages.addMoneyAddedNoPlayers.replace("{COINS}", String.valueOf(amount)));
							return true;
						}
						
						// failed counts players for whom manager.add returned false; players
						// skipped by the test-server cap are in neither count.
						int failed = 0;
						List<String> affectedPlayers =  new ArrayList<>();
						for (PlayerData playerData : (args[1].equals("*") ? plugin.getDataMap().values() : filterByWorld)) {
							// The bonus is amount times the player's extra multiplier. With
							// addMoneyDecimal it is kept through formatDecimal, otherwise floored.
							// For example, 100 with multiplier 0.333 and flooring gives a bonus of
							// 33 and pays 133.
							double additionalAmount = amount*(plugin.getAdditionalCoinMultiplier(playerData));
							double extraAmount = (plugin.addMoneyDecimal ? LocalUtils.formatDecimal(additionalAmount) : Math.floor(additionalAmount));
							double finalAmount = amount+extraAmount;

							Player player = playerData.getPlayer();
							// The test-server cap ignores MATERIAL currency and checks balance
							// plus the full payment, bonus included. Capped players are skipped
							// with a message to the sender.
							if(testServer && currency != CostType.MATERIAL && (manager.getBalance(player)+finalAmount) > maxMoney) {
								sender.sendMessage(testMaxMoneyError.replace("{PLAYER}", sender.getName()));
								continue;
							}

							// Only a successful add counts the player and sends their
							// notification.
							if(manager.add(player, finalAmount)) {
								affectedPlayers.add(player.getName());
								if(!hideNotification) {
									// A positive bonus selects the multiplier template. {COINS} is
									// always the base amount and {BONUS} the formatted extra.
									if(extraAmount > 0) {
										String msg = plugin.messages.addMoneyNotifyMultiplier
												.replace("{COINS}", String.valueOf(amount))
												.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount));
										// ACTION_BAR and SUBTITLE change the delivery. A subtitle
										// goes out with an empty title line, and anything else is
										// sent as chat.
										if(type == MessageType.ACTION_BAR) {
											LocalUtils.sendActionBar(plugin, player, msg);
										}else if(type == MessageType.SUBTITLE) {
											LocalUtils.sendTitle(player, "", msg);
										}else player.sendMessage(msg);
									}else {
										String msg = plugin.messages.addMoneyNotify
												.replace("{COINS}", String.valueOf(amount))
												.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount));
										if(type == MessageType.ACTION_BAR) {
											LocalUtils.sendActionBar(plugin, player, msg);
										}else if(type == MessageType.SUBTITLE) {
											LocalUtils.sendTitle(player, "", msg);
										}else player.sendMessage(msg);
									}
								}
							}else failed++;
						}

						// One summary with the base amount, the paid count and the failed count.
						if(!noOutput) sender.sendMessage(plugin.messages.addMoneyAddedPlayers.replace("{COINS}", String.valueOf(amount)).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())).replace("{FAILED}", String.valueOf(failed)));
					}else {
						// Single-player addmoney: target, test-server and loaded-data checks come
						// before the amount is validated.
						Player player = Bukkit.getPlayer(args[1]);
						if(player == null) {
							sender.sendMessage(plugin.messages.invalidTarget);
							return true;
						}
						if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
							LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
							sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
							return true;
						}
						if(!LocalUtils.isPositiveInteger(args[2])) {
							sender.sendMessage(plugin.messages.addMoneyInvalid);
							return true;
						}
						int amount = Integer.parseInt(args[2]);
						if(amount == 0) {
							sender.sendMessage(plugin.messages.addMoneyInvalidZero);
							return true;
						}

						// The bonus is computed before options are read. It only depends on the
						// player's data, so the chosen currency does not affect it.
						PlayerData playerData = plugin.getDataMap().get(player.getUniqueId());
						double additionalAmount = amount*(plugin.getAdditionalCoinMultiplier(playerData));
						double extraAmount = (plugin.addMoneyDecimal ? LocalUtils.formatDecimal(additionalAmount) : Math.floor(additionalAmount));
						double finalAmount = amount+extraAmount;

						boolean noOutput = false, hideNotification = false;
						CostType currency = plugin.defaultEconomyType;
						boolean argumentSet = false;
						boolean currencySet = false;
						String currencyString = null;
						MessageType type = MessageType.CHAT;
						for (int i = 3; i <= 6; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("currency=")) {
								currencySet = true;
								currency = CostType.getType(msg.substring(9), null);
								if(currency == null || !plugin.getCurrencyMap().containsKey(currency)) currencyString = msg.substring(9).toLowerCase(Locale.ROOT);
							}else if(msg.startsWith("messagetype=")) {
								type = MessageType.getType(msg.substring(12),MessageType.CHAT);
							}else if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						if(plugin.debugEnabled) LocalUtils.logp(sender.getName()+" perfomed addmoney: currency="+(currency == null ? "null" : currency.name())+"|"+(currencyString == null ? "null" : currencyString)+(!currencySet ? "(DEFAULT)" : "")+" | noOutput="+noOutput+" | hideNotification="+hideNotification+" | amount="+amount);
						// Same currency resolution as the bulk form.
						CurrencyManager manager = currencyString != null ? plugin.getVaultHooksMap().get(currencyString) : currency != null && plugin.getCurrencyMap().containsKey(currency) ? plugin.getCurrencyMap().get(currency) : null;
						if(manager == null) {
							if(!noOutput) sender.sendMessage(plugin.messages.addMoneyInvalidEconomy);
							return true; 
						}

						// On a test server the whole payment is refused if it would lift the
						// balance over maxMoney. Player senders also hear an anvil sound.
						if(testServer && currency != CostType.MATERIAL && (manager.getBalance(player)+finalAmount) > maxMoney) {
							sender.sendMessage(testMaxMoneyError.replace("{PLAYER}", sender.getName()));
							if(sender instanceof Player) ((Player) sender).playSound(((Player) sender).getLocation(), Sounds.ANVIL_LAND.getSound(), 1f, 1f);
							return true;
						}

						// Sender output and player notification only follow a successful add; a
						// false return reports an error instead.
						if(manager.add(player, finalAmount)) {
							if(!noOutput) {
								if(extraAmount > 0) {
									sender.sendMessage(plugin.messages.addMoneyAddedMultiplier
											.replace("{TARGET}", player.getName())
											.replace("{COINS}", String.valueOf(amount))
											.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount)));
								}else {
									sender.sendMessage(plugin.messages.addMoneyAdded
											.replace("{TARGET}", player.getName())
											.replace("{COINS}", String.valueOf(amount))
											.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount)));
								}
							}
							if(!hideNotification) {
								if(extraAmount > 0) {
									String msg = plugin.messages.addMoneyNotifyMultiplier
											.replace("{COINS}", String.valueOf(amount))
											.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount));
									if(type == MessageType.ACTION_BAR) {
										LocalUtils.sendActionBar(plugin, player, msg);
									}else if(type == MessageType.SUBTITLE) {
										LocalUtils.sendTitle(player, "", msg);
									}else player.sendMessage(msg);
								}else {
									String msg = plugin.messages.addMoneyNotify
											.replace("{COINS}", String.valueOf(amount))
											.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount));
									if(type == MessageType.ACTION_BAR) {
										LocalUtils.sendActionBar(plugin, player, msg);
									}else if(type == MessageType.SUBTITLE) {
										LocalUtils.sendTitle(player, "", msg);
									}else player.sendMessage(msg);
								}
							}
						}else {
							// The error names plugin.currencyManager's type and the raw currency
							// string, which reads "null" when no unknown name was given.
							sender.sendMessage(plugin.messages.addMoneyError
									.replace("{TARGET}", player.getName())
									.replace("{ERROR}","CostType("+plugin.currencyManager.getType().name()+"|"+currencyString+")"));
						}
					}
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels addmoney <player> <amount> nooutput=<true/false> hidenotification=<true/false>");
				}
				return true;
			}
			// addrandommoney pays a random base amount between two non-negative bounds, with the
			// same currency, multiplier and test-cap rules as addmoney.
			if(addrandommoneyList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 4) {
					if(args[1].equals("*") || args[1].startsWith("world=")) {
						if(testServer && !sender.isOp()) {
							LocalUtils.send(sender,testEveryoneError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						if(!LocalUtils.isPositiveInteger(args[2]) || !LocalUtils.isPositiveInteger(args[3])) {
							sender.sendMessage(plugin.messages.addRandomMoneyInvalid);
							return true;
						}
						int min = Integer.parseInt(args[2]), max = Integer.parseInt(args[3]);
						// A reversed range is swapped rather than rejected; for example "50 10"
						// becomes 10 to 50.
						if(min > max) {
							int minAux = Math.min(min, max), maxAux = Math.max(min, max);
							min = minAux;
							max = maxAux;
						}
						// After the swap, max is the larger bound, so max 0 means both bounds are
						// 0 and there is nothing to pay.
						if(max == 0) {
							sender.sendMessage(plugin.messages.addRandomMoneyInvalidZero);
							return true;
						}
						
						boolean noOutput = false, hideNotification = false, randomPerPlayer = false;
						CostType currency = plugin.defaultEconomyType;
						boolean argumentSet = false;
						boolean currencySet = false;
						String currencyString = null;
						MessageType type = MessageType.CHAT;
						// Up to five options from args[4] to args[8], adding randomperplayer= to
						// the addmoney set.
						for (int i = 4; i <= 8; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("currency=")) {
								currencySet = true;
								currency = CostType.getType(msg.substring(9), null);
								if(currency == null || !plugin.getCurrencyMap().containsKey(currency)) currencyString = msg.substring(9).toLowerCase(Locale.ROOT);
							}else if(msg.startsWith("messagetype=")) {
								type = MessageType.getType(msg.substring(12),MessageType.CHAT);
							}else if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("randomperplayer=")) {
								try {
									randomPerPlayer = Boolean.parseBoolean(msg.substring(16));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						// One draw is made here for the shared amount; the same call with max+1 is
						// repeated per player when randomPerPlayer is on.
						int amount = LocalUtils.getRandomNumber(min, max+1);
						// With randomPerPlayer the debug line shows the range instead of the
						// single draw.
						if(plugin.debugEnabled) LocalUtils.logp(sender.getName()+" perfomed addrandommoney: currency="+(currency == null ? "null" : currency.name())+"|"+(currencyString == null ? "null" : currencyString)+(!currencySet ? "(DEFAULT)" : "")+" | noOutput="+noOutput+" | hideNotification="+hideNotification+" | amount="+(randomPerPlayer ? min+"->"+max : String.valueOf(amount)));
						CurrencyManager manager = currencyString != null ? plugin.getVaultHooksMap().get(currencyString) : currency != null && plugin.getCurrencyMap().containsKey(currency) ? plugin.getCurrencyMap().get(currency) : null;
						if(manager == null) {
							if(!noOutput) sender.sendMessage(plugin.messages.addRandomMoneyInvalidEconomy);
							return true; 
						}

						List<PlayerData> filterByWorld = new ArrayList<>();
						if(!args[1].equals("*")) {
							List<String> worlds = Arrays.asList(args[1].substring(6).split(","));
							for (PlayerData playerData : plugin.getDataMap().values())
								if(!playerData.isDisconnecting() && playerData.getPlayer().isOnline() && playerData.getPlayer().getWorld() != null
										&& worlds.contains(playerData.getPlayer().getWorld().getName()))
									filterByWorld.add(playerData);
							if(filterByWorld.isEmpty()) {
								if(!noOutput) sender.sendMessage(plugin.messages.addRandomMoneyAddedNoPlayers.replace("{COINS}", String.valueOf(amount)));
								return true;
							}
						}else if(plugin.getDataMap().isEmpty()) {
							if(!noOutput) sender.sendMessage(plugin.messages.addRandomMoneyAddedNoPlayers.replace("{COINS}", String.valueOf(amount)));
							return true;
						}

						// failed counts players where manager.add returned false.
						int failed = 0;
						List<String> affectedPlayers = new ArrayList<>();
						for (PlayerData playerData : (args[1].equals("*") ? plugin.getDataMap().values() : filterByWorld)) {
							Player player = playerData.getPlayer();
							// A fresh draw per player when randomPerPlayer is on. Afterwards
							// amount holds the last draw.
							if(randomPerPlayer) amount = LocalUtils.getRandomNumber(min, max+1);
							// The bonus is computed from this player's multiplier on top of their
							// own drawn amount.
							double additionalAmount = amount*(plugin.getAdditionalCoinMultiplier(playerData));
							double extraAmount = (plugin.addMoneyDecimal ? LocalUtils.formatDecimal(additionalAmount) : Math.floor(additionalAmount));
							double finalAmount = amount+extraAmount;

							if(testServer && currency != CostType.MATERIAL && (manager.getBalance(player)+finalAmount) > maxMoney) {
								sender.sendMessage(testMaxMoneyError.replace("{PLAYER}", sender.getName()));
								continue;
							}

							if(manager.add(player, finalAmount)) {
								affectedPlayers.add(player.getName());
								if(!hideNotification) {
									if(extraAmount > 0) {
										String msg = plugin.messages.addRandomMoneyNotifyMultiplier
												.replace("{COINS}", String.valueOf(amount))
												.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount));
										if(type == MessageType.ACTION_BAR) {
											LocalUtils.sendActionBar(plugin, player, msg);
										}else if(type == MessageType.SUBTITLE) {
											LocalUtils.sendTitle(player, "", msg);
										}else player.sendMessage(msg);
									}else {
										String msg = plugin.messages.addRandomMoneyNotify
												.replace("{COINS}", String.valueOf(amount))
												.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount));
										if(type == MessageType.ACTION_BAR) {
											LocalUtils.sendActionBar(plugin, player, msg);
										}else if(type == MessageType.SUBTITLE) {
											LocalUtils.sendTitle(player, "", msg);
										}else player.sendMessage(msg);
									}
								}
							}else failed++;
						}

						// Per-player draws report the min/max range; a shared draw reports the
						// single amount with {COINS}.
						if(!noOutput) {
							if(randomPerPlayer) {
								sender.sendMessage(plugin.messages.addRandomMoneyAddedPlayers.replace("{MIN}", String.valueOf(min)).replace("{MAX}", String.valueOf(max)).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())).replace("{FAILED}", String.valueOf(failed)));
							}else {
								sender.sendMessage(plugin.messages.addRandomMoneyAddedSameAmountPlayers.replace("{COINS}", String.valueOf(amount)).replace("{PLAYERS}", String.valueOf(affectedPlayers.size())).replace("{FAILED}", String.valueOf(failed)));
							}
						}
					}else {
						// Single-player addrandommoney: same checks as addmoney's single form.
						Player player = Bukkit.getPlayer(args[1]);
						if(player == null) {
							sender.sendMessage(plugin.messages.invalidTarget);
							return true;
						}
						if(testServer && !player.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
							LocalUtils.send(sender,testError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						// Unlike the other sub-commands, this one tries loading the player's data
						// once before asking for a reconnect.
						if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
							plugin.connectionListener.loadPlayer(player);
							if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
								sender.sendMessage(plugin.messages.pleaseReconnectOther.replace("{PLAYER}", player.getName()));
								return true;
							}
						}
						// Both bounds must pass isPositiveInteger before parsing; a reversed range
						// is swapped below.
						if(!LocalUtils.isPositiveInteger(args[2]) || !LocalUtils.isPositiveInteger(args[3])) {
							sender.sendMessage(plugin.messages.addRandomMoneyInvalid);
							return true;
						}
						int min = Integer.parseInt(args[2]), max = Integer.parseInt(args[3]);
						if(min > max) {
							int minAux = Math.min(min, max), maxAux = Math.max(min, max);
							min = minAux;
							max = maxAux;
						}
						if(max == 0) {
							sender.sendMessage(plugin.messages.addRandomMoneyInvalidZero);
							return true;
						}
						
						boolean noOutput = false, hideNotification = false;
						CostType currency = plugin.defaultEconomyType;
						// The amount is drawn once, before options are parsed; per-player rolls do
						// not apply to a single target.
						int amount = LocalUtils.getRandomNumber(min, max+1);
						
						boolean argumentSet = false;
						boolean currencySet = false;
						String currencyString = null;
						MessageType type = MessageType.CHAT;
						// Four option slots, args[4] to args[7]; randomperplayer is not recognised
						// here and would be read as a bare boolean.
						for (int i = 4; i <= 7; i++) {
							if(args.length <= i) break;
							String msg = args[i].toLowerCase(Locale.ROOT);
							if(msg.startsWith("currency=")) {
								currencySet = true;
								currency = CostType.getType(msg.substring(9), null);
								if(currency == null || !plugin.getCurrencyMap().containsKey(currency)) currencyString = msg.substring(9).toLowerCase(Locale.ROOT);
							}else if(msg.startsWith("messagetype=")) {
								type = MessageType.getType(msg.substring(12),MessageType.CHAT);
							}else if(msg.startsWith("nooutput=")) {
								try {
									noOutput = Boolean.parseBoolean(msg.substring(9));
									argumentSet = true;
								}catch (Throwable ignored) {}
							}else if(msg.startsWith("hidenotification=")) {
								try {
									hideNotification = Boolean.parseBoolean(msg.substring(17));
								}catch (Throwable ignored) {}
							}else if(argumentSet) {
								try {
									hideNotification = Boolean.parseBoolean(msg);
								}catch (Throwable ignored) {}
							}else {
								try {
									noOutput = Boolean.parseBoolean(msg);
									argumentSet = true;
								}catch (Throwable ignored) {}
							}
						}
						if(plugin.debugEnabled) LocalUtils.logp(sender.getName()+" perfomed addrandommoney: currency="+(currency == null ? "null" : currency.name())+"|"+(currencyString == null ? "null" : currencyString)+(!currencySet ? "(DEFAULT)" : "")+" | noOutput="+noOutput+" | hideNotification="+hideNotification+" | amount="+amount);
						CurrencyManager manager = currencyString != null ? plugin.getVaultHooksMap().get(currencyString) : currency != null && plugin.getCurrencyMap().containsKey(currency) ? plugin.getCurrencyMap().get(currency) : null;
						if(manager == null) {
							if(!noOutput) sender.sendMessage(plugin.messages.addRandomMoneyInvalidEconomy);
							return true; 
						}

						PlayerData playerData = plugin.getDataMap().get(player.getUniqueId());
						// The bonus uses the drawn amount and this player's multiplier, rounded
						// the same way as addmoney.
						double additionalAmount = amount*(plugin.getAdditionalCoinMultiplier(playerData));
						double extraAmount = (plugin.addMoneyDecimal ? LocalUtils.formatDecimal(additionalAmount) : Math.floor(additionalAmount));
						double finalAmount = amount+extraAmount;

						// Same test-server cap as addmoney, including the anvil sound for player
						// senders.
						if(testServer && currency != CostType.MATERIAL && (manager.getBalance(player)+finalAmount) > maxMoney) {
							sender.sendMessage(testMaxMoneyError.replace("{PLAYER}", sender.getName()));
							if(sender instanceof Player) ((Player) sender).playSound(((Player) sender).getLocation(), Sounds.ANVIL_LAND.getSound(), 1f, 1f);
							return true;
						}

						if(manager.add(player, finalAmount)) {
							if(!noOutput) {
								if(extraAmount > 0) {
									sender.sendMessage(plugin.messages.addRandomMoneyAddedMultiplier
											.replace("{TARGET}", player.getName())
											.replace("{COINS}", String.valueOf(amount))
											.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount)));
								}else {
									sender.sendMessage(plugin.messages.addRandomMoneyAdded
											.replace("{TARGET}", player.getName())
											.replace("{COINS}", String.valueOf(amount))
											.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount)));
								}
							}
							if(!hideNotification) {
								if(extraAmount > 0) {
									String msg = plugin.messages.addRandomMoneyNotifyMultiplier
											.replace("{COINS}", String.valueOf(amount))
											.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount));
									if(type == MessageType.ACTION_BAR) {
										LocalUtils.sendActionBar(plugin, player, msg);
									}else if(type == MessageType.SUBTITLE) {
										LocalUtils.sendTitle(player, "", msg);
									}else player.sendMessage(msg);
								}else {
									String msg = plugin.messages.addRandomMoneyNotify
											.replace("{COINS}", String.valueOf(amount))
											.replace("{BONUS}", LocalUtils.prettyDecimal(extraAmount));
									if(type == MessageType.ACTION_BAR) {
										LocalUtils.sendActionBar(plugin, player, msg);
									}else if(type == MessageType.SUBTITLE) {
										LocalUtils.sendTitle(player, "", msg);
									}else player.sendMessage(msg);
								}
							}
						}else {
							// Failure reports the target and the currency details with the
							// random-money error template.
							sender.sendMessage(plugin.messages.addRandomMoneyError
									.replace("{TARGET}", player.getName())
									.replace("{ERROR}","CostType("+plugin.currencyManager.getType().name()+"|"+currencyString+")"));
						}
					}
				}else {
					LocalUtils.send(sender,"&cUse: /alonsolevels addrandommoney <player> <min> <max> nooutput=<true/false> hidenotification=<true/false>");
				}
				return true;
			}
			// autoclaim toggles the sender's own setting; it needs its own permission, not admin.
			if(autoClaimList.contains(args[0].toLowerCase())) {
				if(!(sender instanceof Player)) {
					LocalUtils.send(sender,"&cConsole cannot toggle autoclaim feature..");
					return true;
				}
				Player player = (Player) sender;
				if(!player.hasPermission(plugin.permissions.autoClaimPermission)) {
					player.sendMessage(plugin.messages.autoClaimNoPermission);
					return true;
				}
				if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
					player.sendMessage(plugin.messages.pleaseReconnect);
					return true;
				}
				PlayerData data = plugin.getDataMap().get(player.getUniqueId());
				// Flips the stored flag. The enable message differs when the plugin restricts
				// auto-claim.
				if(data.hasAutoClaim()) {
					data.setAutoClaim(false);
					player.sendMessage(plugin.messages.autoClaimDisabled);
				}else {
					data.setAutoClaim(true);
					player.sendMessage(plugin.autoClaimRestricted ? plugin.messages.autoClaimEnabledRestricted : plugin.messages.autoClaimEnabled);
				}
				return true;
			}
			// Reload re-reads the four config files before anything rebuilds from them. Reloading
			// messages or aliases first would read stale values.
			if(reloadList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				// The test-server block only applies to player senders; console can always reload.
				if(testServer && sender instanceof Player && !sender.isOp()) {
					LocalUtils.send(sender,testReloadError.replace("{PLAYER}", sender.getName()));
					return true;
				}
				plugin.getFiles().getConfig().reload();
				plugin.getFiles().getMultipliers().reload();
				plugin.getFiles().getRewards().reload();
				plugin.getFiles().getColors().reload();
				// Permissions and messages are reloaded before the plugin and listeners, which
				// read message templates during their own reload.
				plugin.permissions.reloadMessages();
				plugin.messages.reloadMessages();
				plugin.reloadMessages();
				// Rebuilds this command's alias lists, so renamed sub-commands take effect without
				// restarting.
				reloadMessages();
				// The rewards command and leaderboard are optional and are null when not set up,
				// hence the checks.
				if(plugin.rewardsCommand != null) plugin.rewardsCommand.reloadMessages();
				plugin.clickListener.reloadMessages();
				plugin.connectionListener.reloadMessages();
				plugin.chatListener.reloadMessages();
				if(plugin.leaderboard != null) plugin.leaderboard.reloadMessages();
				// Player data is loaded again once every component holds the new configuration.
				plugin.loadPlayers();
				sender.sendMessage(plugin.messages.reloaded);
				return true;
			}
		}
		// Reached with no arguments, an unknown sub-command, or an admin-only sub-command sent
		// without permission. A blank line frames the listing.
		LocalUtils.send(sender," ");
		// The credit line shows the plugin version and appears only when supportDeveloper is on.
		if(supportDeveloper) LocalUtils.send(sender,"&6&lAlonsoLevels &eby &6&lExampleDev &eVersion &6"+plugin.getDescription().getVersion());
		// Admins see the admin help lines; everyone else sees the user lines. Each line is sent as
		// is.
		if(sender.hasPermission(plugin.permissions.adminPermission)) {
			for (String msg : plugin.messages.helpAdmin)
				sender.sendMessage(msg);
		}else {
			for (String msg : plugin.messages.helpUser)
				sender.sendMessage(msg);
		}
		LocalUtils.send(sender, " ");
		// Player senders hear a pickup sound after the help text.
		if(sender instanceof Player) {
			Player p = (Player) sender;
			p.playSound(p.getLocation(), Sounds.PICKUP.getSound(), 1f, 1);
		}
		return true;
	}

	/**
	 * Suggests sub-commands for the first argument, player names for the target position, and
	 * nothing where a number is expected. The returned lists are the alias fields themselves,
	 * without filtering by what has been typed.
	 */
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		if(args.length >= 1) {
			// First argument: admins get every alias, others only rewards, stats and autoclaim.
			if(args.length == 1) {
				return (sender.hasPermission(plugin.permissions.adminPermission) ? adminList : userList);
			}else if(adminList.contains(args[0].toLowerCase())) {
				if(sender.hasPermission(plugin.permissions.adminPermission)) {
					// Reload takes no arguments, so nothing is suggested after it.
					if(reloadList.contains(args[0].toLowerCase())) {
						return emptyList;
					}else if(args.length == 2) {
						return onlinePlayers(sender, args);
					}else if(amountList.contains(args[0].toLowerCase())) {
						if(args.length == 3) {
							// Random variants also take a max at position four, which likewise
							// gets no suggestions.
							return emptyList;
						}else if(args.length == 4 && (addrandomexpList.contains(args[0].toLowerCase()) || addrandommoneyList.contains(args[0].toLowerCase()))) {
							return emptyList;
						}
					}
				}else if(statsList.contains(args[0].toLowerCase())) {
					return onlinePlayers(sender, args);
				}
			}
		}
		// Every other position, including option slots, falls back to online player names from
		// onlinePlayers(sender, args).
		return onlinePlayers(sender, args);
	}
	
}
