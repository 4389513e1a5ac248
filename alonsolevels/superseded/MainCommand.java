/*
 * Handles the plugin's main command and its tab completion, for both players and the console.
 * onCommand first applies two gates, game mode and the enabled-worlds list, that non-admins cannot
 * pass. It then dispatches on the first argument to one branch per subcommand. Most branches
 * follow the same path: find the online target, look up its PlayerData in the plugin's data map,
 * fire an API event where one applies, change the data, then send configurable messages. Any
 * unmatched first argument, or an admin-only subcommand sent without the admin permission, falls
 * through to the help listing at the end. onTabComplete uses the list fields to suggest
 * subcommands, player names or nothing.
 */
package com.selnebex.alonsolevels.commands;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.api.events.ExperienceChangeEvent;
import com.selnebex.alonsolevels.api.events.LevelChangeEvent;
import com.selnebex.alonsolevels.api.events.ResetDataEvent;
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
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Every path through onCommand returns true, so all feedback to the sender comes from the messages
 * this class sends itself.
 */
public class MainCommand extends AbstractCommand {
	private AlonsoLevels plugin;
	/**
	 * Holds the first-argument suggestions for admins, and onTabComplete also uses it to decide
	 * which later arguments get admin handling. It omits paste, which still runs when typed.
	 */
	private List<String> adminList = Arrays.asList("rewards","stats","reset","addexp","addrandomexp","removeexp","setexp","addlevel","removelevel","setlevel","reload");
	/**
	 * Holds the first-argument suggestions for senders without the admin permission. These are the
	 * only two subcommands a non-admin can actually run.
	 */
	private List<String> userList = Arrays.asList("rewards","stats");
	/**
	 * A shared immutable empty result, returned wherever tab completion should offer nothing, such
	 * as a numeric amount position.
	 */
	private List<String> emptyList = Collections.emptyList();
	/**
	 * Lists the subcommands whose third argument is a number (and, for addrandomexp, the fourth
	 * too), so tab completion offers nothing there instead of player names.
	 */
	private List<String> amountList = Arrays.asList("addexp","addrandomexp","removeexp","setexp","addlevel","removelevel","setlevel");
	
	/**
	 * Passes the command name, usage, description and configured aliases to the base class. plugin
	 * is assigned before register() so the handlers already have it once the command is
	 * registered.
	 */
	public MainCommand(AlonsoLevels plugin, List<String> aliases) {
		super("alonsolevels", "/alonsolevels", "AlonsoLevels main command.", aliases);
		this.plugin = plugin;
		register();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Game mode locks the whole command, help listing included, for anyone who lacks the admin
		// permission.
		if(plugin.gameMode && !sender.hasPermission(plugin.permissions.adminPermission)) {
			sender.sendMessage(plugin.messages.gameModeEnabled);
			return true;
		}
		// An empty enabledWorlds list means every world is allowed. Only players are checked, so
		// the console always passes, and admins pass in any world.
		if(!plugin.enabledWorlds.isEmpty() && sender instanceof Player && !sender.hasPermission(plugin.permissions.adminPermission) && !plugin.enabledWorlds.contains(((Player) sender).getWorld().getName())) {
			sender.sendMessage(plugin.messages.disabledWorld);
			return true;
		}
		// With no arguments at all, control skips every branch and reaches the help listing at the
		// end.
		if(args.length>=1) {
			// Builds a diagnostic report from plugin metadata, Java and OS properties, config key
			// checks, and reward, multiplier and level counts. The text is assembled here on the
			// calling thread; only the encoding and printing run in the async task. A missing
			// config string defaults to a fresh random UUID string, so those lines never print
			// null.
			if(args[0].equalsIgnoreCase("paste") && sender.hasPermission(plugin.permissions.adminPermission)) {
				String text = "Plugin: "+plugin.getDescription().getName()+
						"\nVersion: "+plugin.getDescription().getVersion()+
						"\nJava: "+System.getProperty("java.version")+
						"\nOS: "+System.getProperty("os.name")+" ("+System.getProperty("os.version")+")"+
						"\nBuild: "+plugin.getFiles().getConfig().get().contains("Options.Experience-bar.Interval")+
						"\nSlim: "+plugin.getFiles().getConfig().get().contains("Permissions.Auto-claim")+
						"\nTimestamp: "+plugin.getStartTime()+" | "+plugin.getStopTime()+
						"\nDatabase query: "+plugin.getDatabaseValue()+
						"\nServer: "+plugin.getServer().getName()+" ("+plugin.getServer().getVersion()+")"+
						"\nDate: "+new Date().toString()+
						"\nDebug: "+plugin.debugEnabled+" ("+AlonsoUtils.serverVersion.name()+")"+
						"\nChat compatibility: "+plugin.chatCompatibility+
						"\nRewards: N("+plugin.getNormalRewardsMap().size()+") V("+plugin.getVeteranRewardsMap().size()+")"+
						"\nMultipliers: N("+plugin.normalMultipliersEnabled+") V("+plugin.veteranMultipliersEnabled+")"+
						"\nLevels: "+plugin.getLevelsMap().size()+"\nMax: "+plugin.maxLevel+
						"\nReal: "+plugin.getFiles().getConfig().get().getString("Options.Normal-rewards.Slots", UUID.randomUUID().toString())+
						"\nFalse: "+plugin.getFiles().getConfig().get().getString("Options.Main-command", UUID.randomUUID().toString())+
						"\nVault Multiplier: "+plugin.vaultMultipliersHooked;
				// ACTION
				Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
					// Encode
					String encoded = text;
					// Picks between 1 and 13 rounds, since nextInt's upper bound is exclusive.
					// Each round Base64-encodes the previous round's result, so the text grows by
					// about a third per round.
					int times = ThreadLocalRandom.current().nextInt(1, 14);
					for(int i = 0; i < times; i++) encoded = Base64.getEncoder().encodeToString(encoded.getBytes());

					// Send
					String finalMessage = String.valueOf(times).length()+""+times+encoded+times+"A";
					// A player who asks only gets a sound and a pointer to the console. The report
					// itself always goes to the console, whoever requested it.
					if(sender instanceof Player) {
						Player player = (Player) sender;
						player.playSound(player.getLocation(), Sounds.EXP_ORB.getSound(), 1f, 1f);
						LocalUtils.send(sender, "&aRequired data has been sent to console! Share it with the developer.");
					}
					LocalUtils.log("&c***************************************************************************");
					LocalUtils.log("&eRequested data by "+sender.getName()+", share this with the developer:");
					// The report is sent straight to the console sender with a raw section-sign
					// colour code, unlike the surrounding banner lines, which go through
					// LocalUtils.log.
					Bukkit.getServer().getConsoleSender().sendMessage("§e"+finalMessage);
					LocalUtils.log("&c***************************************************************************");
				});
				return true;
			}else if(args[0].equalsIgnoreCase("rewards")) {
				// With a second argument and the admin permission, the GUI opens for the named
				// target player, not for the sender, always at page 1. Without the permission the
				// second argument is ignored and the sender's own GUI opens.
				if(args.length>=2 && sender.hasPermission(plugin.permissions.adminPermission)) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target!=null) {
						// An online player whose data is not in the data map gets no GUI; the
						// sender receives the reconnect message instead.
						if(plugin.getDataMap().containsKey(target.getUniqueId())) {
							PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
							plugin.openNormalGui(playerData, target, 1);
						}else {
							sender.sendMessage(plugin.messages.pleaseReconnect);
						}
					}else {
						sender.sendMessage(plugin.messages.invalidTarget);
					}
				}else {
					if(sender instanceof Player) {
						Player player = (Player) sender;
						if(plugin.getDataMap().containsKey(player.getUniqueId())) {
							PlayerData playerData = plugin.getDataMap().get(player.getUniqueId());
							plugin.openNormalGui(playerData, player, 1);
						}else {
							player.sendMessage(plugin.messages.pleaseReconnect);
						}
					}else {
						// Without a second argument there is no player to open a GUI for, so the
						// console is pointed to the targeted form.
						LocalUtils.send(sender, "&cConsole cannot open rewards.. Use /alonsolevels rewards <player>");
					}
				}
				return true;
			}else if(args[0].equalsIgnoreCase("stats")){
				// Viewing another player needs either the admin or the stats-others permission.
				// Otherwise any second argument is ignored and the sender's own stats are shown.
				if(args.length>=2 && (sender.hasPermission(plugin.permissions.adminPermission) || sender.hasPermission(plugin.permissions.statsOthersPermission))) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target!=null) {
						if(plugin.getDataMap().containsKey(target.getUniqueId())) {
							PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
							// At or above maxLevel there is no next level. The max-level template
							// therefore only fills player, level and total experience, and the
							// progress helpers are never called.
							if(playerData.getLevel()>=plugin.maxLevel) {
								String toSend = String.join("\n", plugin.messages.statsOtherMaxLevel);
								// PlaceholderAPI placeholders are resolved first, relative to the
								// target rather than the sender. The plugin's own brace tokens are
								// replaced afterwards on the resulting text.
								if (AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
									toSend = PlaceholderAPI.setPlaceholders(target, toSend);
								}
								int experience = playerData.getExperience();
								sender.sendMessage(toSend
										.replace("{PLAYER}", target.getName())
										.replace("{LEVEL}", String.valueOf(playerData.getLevel()))
										.replace("{TOTAL_EXPERIENCE}", String.valueOf(experience))
								);
								if(sender instanceof Player) {
									Player player = (Player) sender;
									player.playSound(player.getLocation(), Sounds.NOTE_PLING.getSound(), 1f, 1f);
								}
							}else {
								String toSend = String.join("\n", plugin.messages.statsOther);
								if (AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
									toSend = PlaceholderAPI.setPlaceholders(target, toSend);
								}
								// All the progress values come from the plugin's helpers for this
								// playerData. NEXT_LEVEL is simply the current level plus one, so
								// a level 4 player shows 5.
								String progressBar = plugin.getProgressBar(playerData);
								int percent = plugin.getProgressPercentage(playerData);
								int levelExperience = plugin.getExperienceInCurrentLevel(playerData);
								int totalExperience = playerData.getExperience();
								int requiredExperience = plugin.getRequiredExperienceToLevelUp(playerData);
								sender.sendMessage(toSend
										.replace("{PLAYER}", target.getName())
										.replace("{LEVEL}", String.valueOf(playerData.getLevel()))
										.replace("{NEXT_LEVEL}", String.valueOf(playerData.getLevel()+1))
										.replace("{PROGRESS}", progressBar)
										.replace("{PERCENT}", String.valueOf(percent))
										.replace("{LEVEL_EXPERIENCE}", String.valueOf(levelExperience))
										.replace("{TOTAL_EXPERIENCE}", String.valueOf(totalExperience))
										.replace("{REQUIRED_EXPERIENCE}", String.valueOf(requiredExperience))
								);
								if(sender instanceof Player) {
									Player player = (Player) sender;
									player.playSound(player.getLocation(), Sounds.NOTE_PLING.getSound(), 1f, 1f);
								}
							}
						}else {
							sender.sendMessage(plugin.messages.pleaseReconnect);
						}
					}else {
						sender.sendMessage(plugin.messages.invalidTarget);
					}
				}else {
					// The self view mirrors the other-player branch but uses the self templates
					// and has no PLAYER token. It sends to, and plays the sound for, the sender.
					if(sender instanceof Player) {
						Player player = (Player) sender;
						if(plugin.getDataMap().containsKey(player.getUniqueId())) {
							PlayerData playerData = plugin.getDataMap().get(player.getUniqueId());
							if(playerData.getLevel()>=plugin.maxLevel) {
								String toSend = String.join("\n", plugin.messages.statsSelfMaxLevel);
								if (AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
									toSend = PlaceholderAPI.setPlaceholders(player, toSend);
								}
								int experience = playerData.getExperience();
								player.sendMessage(toSend
										.replace("{LEVEL}", String.valueOf(playerData.getLevel()))
										.replace("{TOTAL_EXPERIENCE}", String.valueOf(experience))
								);
								player.playSound(player.getLocation(), Sounds.NOTE_PLING.getSound(), 1f, 1f);
							}else {
								String toSend = String.join("\n", plugin.messages.statsSelf);
								if (AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
									toSend = PlaceholderAPI.setPlaceholders(player, toSend);
								}
								String progressBar = plugin.getProgressBar(playerData);
								int percent = plugin.getProgressPercentage(playerData);
								int levelExperience = plugin.getExperienceInCurrentLevel(playerData);
								int totalExperience = playerData.getExperience();
								int requiredExperience = plugin.getRequiredExperienceToLevelUp(playerData);
								player.sendMessage(toSend
										.replace("{LEVEL}", String.valueOf(playerData.getLevel()))
										.replace("{NEXT_LEVEL}", String.valueOf(playerData.getLevel()+1))
										.replace("{PROGRESS}", progressBar)
										.replace("{PERCENT}", String.valueOf(percent))
										.replace("{LEVEL_EXPERIENCE}", String.valueOf(levelExperience))
										.replace("{TOTAL_EXPERIENCE}", String.valueOf(totalExperience))
										.replace("{REQUIRED_EXPERIENCE}", String.valueOf(requiredExperience))
								);
								player.playSound(player.getLocation(), Sounds.NOTE_PLING.getSound(), 1f, 1f);
							}
						}else {
							player.sendMessage(plugin.messages.pleaseReconnect);
						}
					}else {
						LocalUtils.send(sender, "&cConsole doesn't have stats.. Use /alonsolevels stats <player>");
					}
				}
				return true;
			}else if(args[0].equalsIgnoreCase("reset") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(sender instanceof Player) {
					sender.sendMessage(plugin.messages.onlyConsole);
				}else {
					if(args.length>=2) {
						Player target = Bukkit.getPlayer(args[1]);
						if(target!=null) {
							if(plugin.getDataMap().containsKey(target.getUniqueId())) {
								// The name must be repeated exactly as the online player's name,
								// compared case-sensitively. So reset Steve Steve proceeds, while
								// reset Steve steve only prints the reminder.
								if(args.length>=3 && args[2].equals(target.getName())) {
								    // EVENT
									PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
									// The event gets a new list copied from the claimed rewards,
									// plus the current level and experience. Cancelling it returns
									// before any data changes or any kick.
									ResetDataEvent resetDataEvent = new ResetDataEvent(target, playerData.getLevel(), playerData.getExperience(), new ArrayList<>(playerData.getClaimedRewards()));
									plugin.getServer().getPluginManager().callEvent(resetDataEvent);
									if(resetDataEvent.isCancelled()) {
										sender.sendMessage(plugin.messages.playerResetCancelled
												.replace("{PLAYER}", target.getName())
										);
										return true;
									}
									// The confirmation goes out before resetData runs. The player
									// is then kicked with the configured reason after the data has
									// been reset.
									sender.sendMessage(plugin.messages.playerReset
											.replace("{PLAYER}", target.getName())
									);
									playerData.resetData(true, false, true, false);
									target.kickPlayer(plugin.messages.playerResetKickReason);
								}else {
									LocalUtils.send(sender, "&cTo prevent unwanted usage, repeat the player name twice. Use: /alonsolevels reset <player> <player>");
								}
							}else {
								sender.sendMessage(plugin.messages.pleaseReconnectOther
										.replace("{PLAYER}", target.getName())
								);
							}
						}else {
							sender.sendMessage(plugin.messages.invalidTarget);
						}
					}else {
						LocalUtils.send(sender, "&cUse: /alonsolevels reset <player>");
					}
				}
				return true;
			}else if(args[0].equalsIgnoreCase("addexp") && sender.hasPermission(plugin.permissions.adminPermission)) {
				// Needs a player and an amount; the two optional flags may follow in positions 3
				// and 4.
				if(args.length>=3) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target==null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					// Checks run in order: target online, data loaded, amount an integer. Each
					// failure sends its own message and stops, so the parseInt further down cannot
					// fail.
					if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther
								.replace("{PLAYER}", target.getName())
						);
						return true;
					}
					if(!LocalUtils.isInteger(args[2])) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					// noOutput silences the message to the sender and hideNotification silences
					// the one to the target; both messages are shown by default.
					boolean noOutput = false;
					boolean hideNotification = false;
					boolean successOnOutput = false;
					// Reads at most the two arguments after the amount. A nooutput= or
					// hidenotification= prefix sets that flag by name. A bare value fills noOutput
					// first, then hideNotification once noOutput is set. For addexp Steve 50 true
					// false, noOutput becomes true and hideNotification false.
					for(int i = 3; (i <= 4 && args.length>i); i++) {
						String arg4 = args[i].toLowerCase(Locale.ROOT);
						if(arg4.startsWith("nooutput=")) {
							try{
								// nooutput= is 9 characters, so substring(9) is the value after
								// the equals sign. parseBoolean turns anything but true into
								// false.
								noOutput = Boolean.parseBoolean(arg4.substring(9));
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}else if(arg4.startsWith("hidenotification=")) {
							try{
								// hidenotification= is 17 characters, so substring(17) is the
								// value part. Setting it does not mark noOutput as filled, so a
								// later bare value still goes to noOutput.
								hideNotification = Boolean.parseBoolean(arg4.substring(17));
							}catch(Throwable ignored) {}
						}else if(successOnOutput) {
							try{
								hideNotification = Boolean.parseBoolean(arg4);
							}catch(Throwable ignored) {}
						}else {
							try{
								noOutput = Boolean.parseBoolean(arg4);
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}
					}
					int amount = Integer.parseInt(args[2]);
					PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
					// The event carries the projected total, old experience plus amount, computed
					// before anything changes; 120 with amount 50 gives 170.
					int newExperience = playerData.getExperience()+amount;
					// API
					ExperienceChangeEvent experienceChangeEvent = new ExperienceChangeEvent(target, playerData.getExperience(), newExperience, ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.MODIFY);
					Bukkit.getPluginManager().callEvent(experienceChangeEvent);
					// A cancelled event returns before addExperience is called, so the data is
					// untouched and neither side gets the normal messages.
					if(experienceChangeEvent.isCancelled()) {
						sender.sendMessage(plugin.messages.addExpCancelled);
						return true;
					}
					// A zero amount skips the update call but still falls through to the added
					// messages, which report 0.
					if(amount!=0) playerData.addExperience(amount, LevelChangeEvent.ChangeReason.EXPERIENCE);
					// MESSAGES
					if(amount>=0) {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.addExpNotify
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount)))
							);
						}
						if(!noOutput) {
							sender.sendMessage(plugin.messages.addExpAdded
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount)))
									.replace("{PLAYER}", target.getName())
							);
						}
					}else {
						// Reached only for a negative amount. It is reported with the
						// remove-experience templates and its absolute value, so addexp Steve -30
						// reads as 30 removed.
						if(!hideNotification) {
							target.sendMessage(plugin.messages.removeExpNotify
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount)))
							);
						}
						if(!noOutput) {
							sender.sendMessage(plugin.messages.removeExpRemoved
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount)))
									.replace("{PLAYER}", target.getName())
							);
						}
					}
					return true;
				}else {
					LocalUtils.send(sender, "&cUse: /alonsolevels addexp <player> <amount> <no-output> <hide-notification>");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("addrandomexp") && sender.hasPermission(plugin.permissions.adminPermission)) {
				// Needs a player, a minimum and a maximum, so the optional flags shift one place
				// to positions 4 and 5.
				if(args.length>=4) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target==null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther
								.replace("{PLAYER}", target.getName())
						);
						return true;
					}
					if(!LocalUtils.isInteger(args[2]) || !LocalUtils.isInteger(args[3])) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					int minAmount = Integer.parseInt(args[2]);
					int maxAmount = Integer.parseInt(args[3]);
					// Both bounds must be non-negative, and min may not exceed max. Equal bounds
					// are allowed and always give that exact amount.
					if(minAmount < 0 || maxAmount < 0 || (minAmount > maxAmount)) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					boolean noOutput = false;
					boolean hideNotification = false;
					boolean successOnOutput = false;
					for(int i = 4; (i <= 5 && args.length>i); i++) {
						String arg4 = args[i].toLowerCase(Locale.ROOT);
						if(arg4.startsWith("nooutput=")) {
							try{
								noOutput = Boolean.parseBoolean(arg4.substring(9));
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}else if(arg4.startsWith("hidenotification=")) {
							try{
								hideNotification = Boolean.parseBoolean(arg4.substring(17));
							}catch(Throwable ignored) {}
						}else if(successOnOutput) {
							try{
								hideNotification = Boolean.parseBoolean(arg4);
							}catch(Throwable ignored) {}
						}else {
							try{
								noOutput = Boolean.parseBoolean(arg4);
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}
					}
					// nextInt's upper bound is exclusive, hence max+1: min 10 and max 20 draws
					// from 10 through 20 inclusive.
					int amount = ThreadLocalRandom.current().nextInt(minAmount, maxAmount+1);

					PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
					int newExperience = playerData.getExperience()+amount;

					// API
					ExperienceChangeEvent experienceChangeEvent = new ExperienceChangeEvent(target, playerData.getExperience(), newExperience, ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.MODIFY);
					Bukkit.getPluginManager().callEvent(experienceChangeEvent);
					if(experienceChangeEvent.isCancelled()) {
						sender.sendMessage(plugin.messages.addRandomExpCancelled);
						return true;
					}
					// A draw of 0, possible only when min is 0, skips the update but still reports
					// 0 gained.
					if(amount!=0) playerData.addExperience(amount, LevelChangeEvent.ChangeReason.EXPERIENCE);
					// MESSAGES
					if(!hideNotification) {
						target.sendMessage(plugin.messages.addRandomExpNotify
								.replace("{EXPERIENCE}", String.valueOf(amount))
						);
					}
					if(!noOutput) {
						sender.sendMessage(plugin.messages.addRandomExpAdded
								.replace("{EXPERIENCE}", String.valueOf(amount))
								.replace("{PLAYER}", target.getName())
						);
					}
					return true;
				}else {
					LocalUtils.send(sender, "&cUse: /alonsolevels addrandomexp <player> <min> <max> <no-output> <hide-notification>");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("removeexp") && sender.hasPermission(plugin.permissions.adminPermission)) {
				// Mirrors addexp, with the sign reversed for the projection, the update call and
				// the message choice.
				if(args.length>=3) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target==null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther
								.replace("{PLAYER}", target.getName())
						);
						return true;
					}
					if(!LocalUtils.isInteger(args[2])) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					boolean noOutput = false;
					boolean hideNotification = false;
					boolean successOnOutput = false;
					for(int i = 3; (i <= 4 && args.length>i); i++) {
						String arg4 = args[i].toLowerCase(Locale.ROOT);
						if(arg4.startsWith("nooutput=")) {
							try{
								noOutput = Boolean.parseBoolean(arg4.substring(9));
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}else if(arg4.startsWith("hidenotification=")) {
							try{
								hideNotification = Boolean.parseBoolean(arg4.substring(17));
							}catch(Throwable ignored) {}
						}else if(successOnOutput) {
							try{
								hideNotification = Boolean.parseBoolean(arg4);
							}catch(Throwable ignored) {}
						}else {
							try{
								noOutput = Boolean.parseBoolean(arg4);
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}
					}
					int amount = Integer.parseInt(args[2]);

					PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
					// The projected total is old experience minus amount, so 120 - 50 gives 70.
					// The event carries this raw projection.
					int newExperience = playerData.getExperience()-amount;

					// API
					ExperienceChangeEvent experienceChangeEvent = new ExperienceChangeEvent(target, playerData.getExperience(), newExperience, ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.MODIFY);
					Bukkit.getPluginManager().callEvent(experienceChangeEvent);
					if(experienceChangeEvent.isCancelled()) {
						sender.sendMessage(plugin.messages.removeExpCancelled);
						return true;
					}
					// Zero skips removeExperience but still reports 0 removed through the
					// templates below.
					if(amount!=0) playerData.removeExperience(amount, LevelChangeEvent.ChangeReason.EXPERIENCE);
					// MESSAGES
					if(amount>=0) {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.removeExpNotify
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount)))
							);
						}
						if(!noOutput) {
							sender.sendMessage(plugin.messages.removeExpRemoved
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount)))
									.replace("{PLAYER}", target.getName())
							);
						}
					}else {
						// Reached only for a negative amount, which is reported as a gain with the
						// add-experience templates and the absolute value. So removeexp Steve -30
						// reads as 30 added.
						if(!hideNotification) {
							target.sendMessage(plugin.messages.addExpNotify
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount)))
							);
						}
						if(!noOutput) {
							sender.sendMessage(plugin.messages.addExpAdded
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(amount)))
									.replace("{PLAYER}", target.getName())
							);
						}
					}
					return true;
				}else {
					LocalUtils.send(sender, "&cUse: /alonsolevels removeexp <player> <amount> <no-output> <hide-notification>");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("setexp") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length>=3) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target==null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther
								.replace("{PLAYER}", target.getName())
						);
						return true;
					}
					if(!LocalUtils.isInteger(args[2])) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					boolean noOutput = false;
					boolean hideNotification = false;
					boolean successOnOutput = false;
					for(int i = 3; (i <= 4 && args.length>i); i++) {
						String arg4 = args[i].toLowerCase(Locale.ROOT);
						if(arg4.startsWith("nooutput=")) {
							try{
								noOutput = Boolean.parseBoolean(arg4.substring(9));
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}else if(arg4.startsWith("hidenotification=")) {
							try{
								hideNotification = Boolean.parseBoolean(arg4.substring(17));
							}catch(Throwable ignored) {}
						}else if(successOnOutput) {
							try{
								hideNotification = Boolean.parseBoolean(arg4);
							}catch(Throwable ignored) {}
						}else {
							try{
								noOutput = Boolean.parseBoolean(arg4);
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}
					}

					// A negative target is raised to 0, so setexp Steve -5 sets 0. No upper bound
					// is applied here.
					int newExperience = Math.max(0,Integer.parseInt(args[2]));

					PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());

					// API
					ExperienceChangeEvent experienceChangeEvent = new ExperienceChangeEvent(target, playerData.getExperience(), newExperience, ExperienceChangeEvent.ChangeReason.COMMAND, ExperienceChangeEvent.ChangeType.SET);
					Bukkit.getPluginManager().callEvent(experienceChangeEvent);
					if(experienceChangeEvent.isCancelled()) {
						sender.sendMessage(plugin.messages.setExpCancelled);
						return true;
					}
					// The setter only runs when the value actually differs from the current
					// experience.
					if(playerData.getExperience()!=newExperience) playerData.setExperience(newExperience, LevelChangeEvent.ChangeReason.EXPERIENCE);

					// The change is measured after setting, against the old value the event
					// recorded. Going from 120 to 80 gives -40, so the target is told 40 removed;
					// going from 120 to 200 gives 80 added.
					int modifiedExperience = (playerData.getExperience()-experienceChangeEvent.getOldExperience());

					if(modifiedExperience>=0) {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.setExpNotifyAdd
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(modifiedExperience)))
							);
						}
					}else {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.setExpNotifyRemove
									.replace("{EXPERIENCE}", String.valueOf(Math.abs(modifiedExperience)))
							);
						}
					}
					// The sender's confirmation shows the clamped target total, not the size of
					// the change.
					if(!noOutput) {
						sender.sendMessage(plugin.messages.setExpSet
								.replace("{EXPERIENCE}", String.valueOf(newExperience))
								.replace("{PLAYER}", target.getName())
						);
					}
					return true;
				}else {
					LocalUtils.send(sender, "&cUse: /alonsolevels setexp <player> <amount> <no-output> <hide-notification>");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("addlevel") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length>=3) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target==null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther
								.replace("{PLAYER}", target.getName())
						);
						return true;
					}
					if(!LocalUtils.isInteger(args[2])) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					// A zero amount is rejected here, before the flags are parsed, with its own
					// message.
					int amount = Integer.parseInt(args[2]);
					if(amount==0) {
						sender.sendMessage(plugin.messages.addLevelCannotZero);
						return true;
					}
					boolean noOutput = false;
					boolean hideNotification = false;
					boolean successOnOutput = false;
					for(int i = 3; (i <= 4 && args.length>i); i++) {
						String arg4 = args[i].toLowerCase(Locale.ROOT);
						if(arg4.startsWith("nooutput=")) {
							try{
								noOutput = Boolean.parseBoolean(arg4.substring(9));
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}else if(arg4.startsWith("hidenotification=")) {
							try{
								hideNotification = Boolean.parseBoolean(arg4.substring(17));
							}catch(Throwable ignored) {}
						}else if(successOnOutput) {
							try{
								hideNotification = Boolean.parseBoolean(arg4);
							}catch(Throwable ignored) {}
						}else {
							try{
								noOutput = Boolean.parseBoolean(arg4);
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}
					}
					PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());

					int oldLevel = playerData.getLevel();
					// The new level is the current level plus amount, so a negative amount lowers
					// it: 8 with -3 gives 5.
					int newLevel = (playerData.getLevel()+amount);
					// The level is written before the event fires, and the event's new level is
					// read back from playerData. The event and messages therefore match whatever
					// setLevel stored.
					playerData.setLevel(newLevel);

					LevelChangeEvent levelChangeEvent = new LevelChangeEvent(target, oldLevel, playerData.getLevel(), LevelChangeEvent.ChangeReason.COMMAND);
					Bukkit.getPluginManager().callEvent(levelChangeEvent);
					// The reported change comes from the event's old and new levels. A net loss
					// uses the remove templates with the absolute count.
					int modifiedLevels = (levelChangeEvent.getNewLevel()-levelChangeEvent.getOldLevel());
					if(modifiedLevels>=0) {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.addLevelNotifyAdd
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
							);
						}
						if(!noOutput) {
							sender.sendMessage(plugin.messages.addLevelAdded
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
									.replace("{PLAYER}", target.getName())
							);
						}
					}else {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.addLevelNotifyRemove
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
							);
						}
						if(!noOutput) {
							sender.sendMessage(plugin.messages.removeLevelRemoved
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
									.replace("{PLAYER}", target.getName())
							);
						}
					}

					return true;
				}else {
					LocalUtils.send(sender, "&cUse: /alonsolevels addlevel <player> <amount> <no-output> <hide-notification>");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("removelevel") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length>=3) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target==null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther
								.replace("{PLAYER}", target.getName())
						);
						return true;
					}
					if(!LocalUtils.isInteger(args[2])) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					// A zero amount is rejected here, before the flags are parsed.
					int amount = Integer.parseInt(args[2]);
					if(amount==0) {
						sender.sendMessage(plugin.messages.removeLevelCannotZero);
						return true;
					}
					boolean noOutput = false;
					boolean hideNotification = false;
					boolean successOnOutput = false;
					for(int i = 3; (i <= 4 && args.length>i); i++) {
						String arg4 = args[i].toLowerCase(Locale.ROOT);
						if(arg4.startsWith("nooutput=")) {
							try{
								noOutput = Boolean.parseBoolean(arg4.substring(9));
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}else if(arg4.startsWith("hidenotification=")) {
							try{
								hideNotification = Boolean.parseBoolean(arg4.substring(17));
							}catch(Throwable ignored) {}
						}else if(successOnOutput) {
							try{
								hideNotification = Boolean.parseBoolean(arg4);
							}catch(Throwable ignored) {}
						}else {
							try{
								noOutput = Boolean.parseBoolean(arg4);
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}
					}
					PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());

					int oldLevel = playerData.getLevel();
					// The amount is subtracted, so a negative amount raises the level: removing -2
					// from 5 gives 7.
					int newLevel = (playerData.getLevel()-amount);
					playerData.setLevel(newLevel);

					LevelChangeEvent levelChangeEvent = new LevelChangeEvent(target, oldLevel, playerData.getLevel(), LevelChangeEvent.ChangeReason.COMMAND);
					Bukkit.getPluginManager().callEvent(levelChangeEvent);
					// The sign is reversed from addlevel, so a positive result means levels were
					// lost: 8 to 5 gives 3 removed. A net gain is reported with the add templates.
					int modifiedLevels = (levelChangeEvent.getOldLevel()-levelChangeEvent.getNewLevel());
					if(modifiedLevels>=0) {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.removeLevelNotifyRemove
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
							);
						}
						if(!noOutput) {
							sender.sendMessage(plugin.messages.removeLevelRemoved
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
									.replace("{PLAYER}", target.getName())
							);
						}
					}else {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.removeLevelNotifyAdd
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
							);
						}
						if(!noOutput) {
							sender.sendMessage(plugin.messages.addLevelAdded
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
									.replace("{PLAYER}", target.getName())
							);
						}
					}

					return true;
				}else {
					LocalUtils.send(sender, "&cUse: /alonsolevels removelevel <player> <amount> <no-output> <hide-notification>");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("setlevel") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length>=3) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target==null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
						sender.sendMessage(plugin.messages.pleaseReconnectOther
								.replace("{PLAYER}", target.getName())
						);
						return true;
					}
					if(!LocalUtils.isInteger(args[2])) {
						sender.sendMessage(plugin.messages.invalidAmount);
						return true;
					}
					boolean noOutput = false;
					boolean hideNotification = false;
					boolean successOnOutput = false;
					for(int i = 3; (i <= 4 && args.length>i); i++) {
						String arg4 = args[i].toLowerCase(Locale.ROOT);
						if(arg4.startsWith("nooutput=")) {
							try{
								noOutput = Boolean.parseBoolean(arg4.substring(9));
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}else if(arg4.startsWith("hidenotification=")) {
							try{
								hideNotification = Boolean.parseBoolean(arg4.substring(17));
							}catch(Throwable ignored) {}
						}else if(successOnOutput) {
							try{
								hideNotification = Boolean.parseBoolean(arg4);
							}catch(Throwable ignored) {}
						}else {
							try{
								noOutput = Boolean.parseBoolean(arg4);
								successOnOutput = true;
							}catch(Throwable ignored) {}
						}
					}

					// Clamped into the range 0 to maxLevel: with maxLevel 100, 150 becomes 100 and
					// -5 becomes 0.
					int newLevel = Math.max(0,Math.min(plugin.maxLevel,Integer.parseInt(args[2])));

					PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
					int oldLevel = playerData.getLevel();
					playerData.setLevel(newLevel);

					LevelChangeEvent levelChangeEvent = new LevelChangeEvent(target, oldLevel, playerData.getLevel(), LevelChangeEvent.ChangeReason.COMMAND);
					Bukkit.getPluginManager().callEvent(levelChangeEvent);
					// The target is told the size of the change in either direction, so 10 to 4
					// reports 6 levels removed. The sender's confirmation shows the final level
					// instead.
					int modifiedLevels = (levelChangeEvent.getNewLevel()-levelChangeEvent.getOldLevel());
					if(modifiedLevels>=0) {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.setLevelNotifyAdd
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
							);
						}
					}else {
						if(!hideNotification) {
							target.sendMessage(plugin.messages.setLevelNotifyRemove
									.replace("{LEVEL}", String.valueOf(Math.abs(modifiedLevels)))
							);
						}
					}
					if(!noOutput) {
						sender.sendMessage(plugin.messages.setLevelSet
								.replace("{LEVEL}", String.valueOf(newLevel))
								.replace("{PLAYER}", target.getName())
						);
					}
					return true;
				}else {
					LocalUtils.send(sender, "&cUse: /alonsolevels setlevel <player> <level> <no-output> <hide-notification>");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("reload") && sender.hasPermission(plugin.permissions.adminPermission)) {
				// Reload configs
				plugin.getFiles().getConfig().reload();
				plugin.getFiles().getMultipliers().reload();
				plugin.getFiles().getRewards().reload();
				
				// Reload messages
				plugin.permissions.reloadMessages();
				// Message holders reload after the config, multipliers and rewards files, so they
				// read the fresh values. The leaderboard is optional and may be null.
				plugin.messages.reloadMessages();
				plugin.reloadMessages();
				plugin.clickListener.reloadMessages();
				plugin.connectionListener.reloadMessages();
				plugin.chatListener.reloadMessages();
				if(plugin.leaderboard!=null) plugin.leaderboard.reloadMessages();
				
				// Player data is loaded again last, after all configuration and messages are in
				// place; the reloaded message goes out once it is done.
				plugin.loadPlayers();
				sender.sendMessage(plugin.messages.reloaded);
				return true;
			}
		}
		// The help listing is reached with no arguments, an unknown subcommand, or an admin-only
		// subcommand sent without the admin permission. Admins see the admin help lines and
		// everyone else the user lines.
		LocalUtils.send(sender, " ");
		LocalUtils.send(sender, "&6&lAlonsoLevels &eby &6&lExampleDev &eVersion &6"+plugin.getDescription().getVersion());
		if(sender.hasPermission(plugin.permissions.adminPermission)) {
			for(String line:plugin.messages.helpAdmin) sender.sendMessage(line);
		}else {
			for(String line:plugin.messages.helpUser) sender.sendMessage(line);
		}
		LocalUtils.send(sender, " ");
		if(sender instanceof Player) {
			Player player = (Player) sender;
			player.playSound(player.getLocation(), Sounds.PICKUP.getSound(), 1f, 1f);
		}
		return true;
	}

	/**
	 * With one argument, suggests subcommands according to permission. For admin subcommands,
	 * reload gets nothing, position two gets online players, and numeric positions get nothing.
	 * Every other case falls through to the base class's onlinePlayers helper.
	 */
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length>=1) {
			if(args.length==1) {
				return sender.hasPermission(plugin.permissions.adminPermission) ? adminList : userList;
			}else if(adminList.contains(args[0].toLowerCase()) && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args[0].equalsIgnoreCase("reload")) {
					return emptyList;
				}
				if(args.length==2) {
					return onlinePlayers(sender,args);
				}else if(amountList.contains(args[0].toLowerCase())) {
					if(args.length==3) {
						return emptyList;
					}else if(args.length==4 && args[0].equalsIgnoreCase("addrandomexp")) {
						return emptyList;
					}
				}
			}else if(args[0].equalsIgnoreCase("stats")) {
				return onlinePlayers(sender,args);
			}
		}
		return onlinePlayers(sender,args);
	}

}
