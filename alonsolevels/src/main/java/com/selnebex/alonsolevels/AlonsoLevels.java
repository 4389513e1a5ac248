/*
 * Runs the levelling plugin. On enable it reads every configured file into fields, works out the
 * experience needed for each level, picks a database backend, creates the listeners and commands,
 * and loads the online players. On disable it saves changed player data and closes the database.
 * reloadMessages is the one place settings are read, and it needs pluginUtils and files already
 * set. The level, progress and menu helpers all read the shared levelsMap, the data map and the
 * reward and multiplier maps, while getInstance and the public fields expose this state.
 */
package com.selnebex.alonsolevels;

import com.selnebex.alonsolevels.commands.MainCommand;
import com.selnebex.alonsolevels.commands.RewardsCommand;
import com.selnebex.alonsolevels.economy.CurrencyManager;
import com.selnebex.alonsolevels.economy.VaultHook;
import com.selnebex.alonsolevels.enums.CostType;
import com.selnebex.alonsolevels.hooks.PlayerExpansion;
import com.selnebex.alonsolevels.listeners.ChatListener;
import com.selnebex.alonsolevels.listeners.ClickListener;
import com.selnebex.alonsolevels.listeners.ConnectionListener;
import com.selnebex.alonsolevels.others.Database;
import com.selnebex.alonsolevels.others.FileManager;
import com.selnebex.alonsolevels.others.Leaderboard;
import com.selnebex.alonsolevels.others.Messages;
import com.selnebex.alonsolevels.others.MultiplierData;
import com.selnebex.alonsolevels.others.Permissions;
import com.selnebex.alonsolevels.others.PlayerData;
import com.selnebex.alonsolevels.others.RewardData;
import com.selnebex.alonsolevels.others.sounds.CustomSoundCategoryData;
import com.selnebex.alonsolevels.others.sounds.SoundData;
import com.selnebex.alonsolevels.utils.AlonsoUtils;
import com.selnebex.alonsolevels.utils.AlonsoUtils.AlonsoPlugin;
import com.selnebex.alonsolevels.utils.AlonsoUtils.PluginUtils;
import com.selnebex.alonsolevels.utils.ScriptEngineUtils;

import static com.selnebex.alonsolevels.utils.LocalUtils.colorize;
import static com.selnebex.alonsolevels.utils.LocalUtils.loge;
import static com.selnebex.alonsolevels.utils.LocalUtils.logp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.SoundCategory;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class. Every setting read from the files is a public field, set again by
 * reloadMessages on each reload.
 */
public class AlonsoLevels extends JavaPlugin implements AlonsoPlugin {
	
	/**
	 * Set at the start of onEnable, so getInstance gives null before the plugin is enabled.
	 */
	private static AlonsoLevels instance;
	/**
	 * Matches &#rrggbb; group 1 keeps the # and the six hex digits without the &.
	 */
	private static final Pattern HEX_COLOR = Pattern.compile("&(#[0-9a-fA-F]{6})");
	private PluginUtils pluginUtils;
	private FileManager files;
	private ScriptEngine scriptEngine;
	private Database.Data database;
	/**
	 * Loaded players keyed by UUID; loadPlayers and onDisable save entries that report changes
	 * before they are dropped.
	 */
	private Map<UUID, PlayerData> dataMap = new ConcurrentHashMap<>();
	/**
	 * Level to the total experience needed to reach it, from level 1 (always 0) up to maxLevel; it
	 * is replaced only when the formula works out for every level.
	 */
	private TreeMap<Integer, Integer> levelsMap = new TreeMap<>();
	/**
	 * Linked maps keep the order of the file; keys are reward identifiers, with veteran ones
	 * prefixed by veteran-.
	 */
	private Map<String, RewardData> normalRewardsMap = new LinkedHashMap<>(), veteranRewardsMap = new LinkedHashMap<>();
	private Map<String, MultiplierData> normalMultipliersMap = new LinkedHashMap<>(), veteranMultipliersMap = new LinkedHashMap<>();
	/**
	 * One manager per payment type that could be set up, never DISABLED; rebuilt on each reload.
	 */
	private Map<CostType, CurrencyManager> currencyMap = new HashMap<>();
	/**
	 * Vault economy providers keyed by their lowercase provider name.
	 */
	private Map<String, CurrencyManager> vaultHooksMap = new HashMap<>();
	/**
	 * Inventory slots in page order: the i-th entry on a page goes to the i-th slot, so their
	 * count is the page size.
	 */
	private List<Integer> normalSlots, veteranSlots;
	private ItemStack previousPageItem, nextPageItem, veteranItem, backItem;
	
	public Messages messages;
	public Permissions permissions;
	public ConnectionListener connectionListener;
	public ClickListener clickListener;
	public ChatListener chatListener;
	public MainCommand mainCommand;
	public RewardsCommand rewardsCommand;
	public Leaderboard leaderboard;
	public CurrencyManager currencyManager;
	public CostType defaultEconomyType;
	public Economy economy;
	public SoundData statsCheckRegularLevelSoundData, statsCheckMaxLevelSoundData;
	public TreeMap<Integer, String> colorsMap = new TreeMap<>();
	public Map<Integer, String> displayMap = new HashMap<>();
	public List<String> enabledWorlds;
	public boolean debugEnabled, hikariCPEnabled, gameMode, chatCompatibility, addMoneyDecimal, autoClaimRestricted, autoClaimForceStateEnabled,
	autoClaimForcedState, normalMultipliersEnabled, veteranMultipliersEnabled, colorsEnabled, useNewColorFormat, leaderboardsEnabled, vaultMultipliersHooked;
	public int maxLevel, width, normalInventoryRows, veteranInventoryRows;
	public long loadDataDelay, dynamicRecentlyAddedExpTime, leaderboardFirstDelay, leaderboardInterval;
	
	public static AlonsoLevels getInstance() {
		return instance;
	}
	
	@Override
	public void onEnable() {
		// Set first, so anything built below can already call getInstance.
		instance = this;
		pluginUtils = new PluginUtils(this);
		files = new FileManager(this);
		scriptEngine = ScriptEngineUtils.getScriptEngine();
		// reloadMessages runs before permissions, messages and the listeners exist, so it must not
		// use them; a false result means the levels formula failed, and the plugin disables itself
		// instead of running without levels.
		if(scriptEngine == null || !reloadMessages()) {
			loge("No JavaScript engine could work out the levels. Disabling plugin..");
			getServer().getPluginManager().disablePlugin(this);
			// Stops here, so database stays null and onDisable skips saving.
			return;
		}
		permissions = new Permissions(this);
		permissions.addPermission(permissions.adminPermission, PermissionDefault.OP);
		permissions.addPermission(permissions.statsOthersPermission, PermissionDefault.OP);
		permissions.addPermission(permissions.autoClaimPermission, PermissionDefault.TRUE);
		messages = new Messages(this);
		
		FileConfiguration config = files.getConfig().get();
		String databaseType = config.getString("Database.Type", "sqlite");
		// The HikariCP switch wins over the type; any type other than mysql or hikaricp, including
		// a misspelt one, falls back to SQLite.
		hikariCPEnabled = config.getBoolean("Database.HikariCP.Enabled") || databaseType.equalsIgnoreCase("hikaricp");
		Database holder = new Database();
		// The backends are inner classes of Database, hence the holder instance.
		database = hikariCPEnabled ? holder.new HikariCP(this) : databaseType.equalsIgnoreCase("mysql") ? holder.new MySQL(this) : holder.new SQLite(this);
		
		connectionListener = new ConnectionListener(this);
		clickListener = new ClickListener(this);
		chatListener = new ChatListener(this);
		mainCommand = new MainCommand(this, config.getString("Options.Main-command.Name", "alonsolevels"), config.getStringList("Options.Main-command.Aliases"));
		// With the rewards command off, rewardsCommand stays null.
		if(config.getBoolean("Options.Rewards-command.Enabled", true))
			rewardsCommand = new RewardsCommand(this, config.getString("Options.Rewards-command.Name", "rewards"), config.getStringList("Options.Rewards-command.Aliases"));
		leaderboard = new Leaderboard(this);
		if(pluginUtils.isPlaceholderApiSupported()) new PlayerExpansion(this).register();
		new AlonsoUtils.Updater(this, config.getString("Options.Updater.Resource-id", ""), config.getBoolean("Options.Updater.Notify", true),
				config.getString("Options.Updater.Permission", "none"), config.getString("Options.Updater.Message"));
		// Covers players who are already online when the plugin enables.
		loadPlayers();
		AlonsoUtils.sendEnableText(this);
		AlonsoUtils.isSupported();
	}
	
	@Override
	public void onDisable() {
		// Only changed data is written before the connection closes; database is null when enable
		// stopped early.
		if(database != null) {
			for(PlayerData data : dataMap.values())
				if(data.isModified()) connectionListener.savePlayer(data);
			database.closeConnection(true);
		}
		AlonsoUtils.sendDisableText();
	}
	
	/**
	 * Reads every setting, the levels, the rewards, the multipliers, the colours and the
	 * currencies. False when the levels formula cannot be worked out.
	 */
	public boolean reloadMessages() {
		FileConfiguration config = files.getConfig().get();
		debugEnabled = config.getBoolean("Options.Debug");
		width = config.getInt("Options.Center-width", 70);
		gameMode = config.getBoolean("Options.Game-mode");
		enabledWorlds = config.getStringList("Options.Enabled-worlds");
		loadDataDelay = config.getLong("Options.Load-data-delay");
		dynamicRecentlyAddedExpTime = config.getLong("Options.Recently-added-exp-time", 5000);
		chatCompatibility = config.getBoolean("Options.Chat.Compatibility");
		addMoneyDecimal = config.getBoolean("Options.Add-money-decimal");
		autoClaimRestricted = config.getBoolean("Options.Auto-claim.Restricted");
		autoClaimForceStateEnabled = config.getBoolean("Options.Auto-claim.Force-state.Enabled");
		autoClaimForcedState = config.getBoolean("Options.Auto-claim.Force-state.State");
		leaderboardsEnabled = config.getBoolean("Options.Leaderboards.Enabled");
		leaderboardFirstDelay = config.getLong("Options.Leaderboards.First-delay");
		// At least 1, so a zero or negative interval becomes 1.
		leaderboardInterval = Math.max(1, config.getLong("Options.Leaderboards.Interval", 5));
		vaultMultipliersHooked = pluginUtils.isVaultMultipliersSupported();
		statsCheckRegularLevelSoundData = getSoundData(config.getConfigurationSection("Options.Sounds.Stats-regular-level"));
		statsCheckMaxLevelSoundData = getSoundData(config.getConfigurationSection("Options.Sounds.Stats-max-level"));
		// Clamped to 2..6 rows, so there is always a row for entries above the bottom button row,
		// and never more rows than the largest chest has.
		normalInventoryRows = Math.max(2, Math.min(6, config.getInt("Inventories.Normal.Rows", 6)));
		veteranInventoryRows = Math.max(2, Math.min(6, config.getInt("Inventories.Veteran.Rows", 6)));
		normalSlots = config.getIntegerList("Inventories.Normal.Slots");
		veteranSlots = config.getIntegerList("Inventories.Veteran.Slots");
		previousPageItem = getItem(config.getConfigurationSection("Inventories.Items.Previous-page"));
		nextPageItem = getItem(config.getConfigurationSection("Inventories.Items.Next-page"));
		veteranItem = getItem(config.getConfigurationSection("Inventories.Items.Veteran"));
		backItem = getItem(config.getConfigurationSection("Inventories.Items.Back"));
		
		loadRewards(false);
		loadRewards(true);
		FileConfiguration multipliers = files.getMultipliers().get();
		normalMultipliersEnabled = multipliers.getBoolean("Normal.Enabled");
		veteranMultipliersEnabled = multipliers.getBoolean("Veteran.Enabled");
		loadMultipliers(false);
		loadMultipliers(true);
		
		FileConfiguration colors = files.getColors().get();
		colorsEnabled = colors.getBoolean("Enabled");
		useNewColorFormat = colors.getBoolean("New-format");
		// Cleared first so keys removed from the file don't survive a reload.
		colorsMap.clear();
		displayMap.clear();
		ConfigurationSection section = colors.getConfigurationSection("Colors");
		// Keys are minimum levels read with Integer.parseInt, so a key that isn't a whole number
		// throws and ends the reload; colorText depends on useNewColorFormat, which is why that
		// flag is read above.
		if(section != null) for(String key : section.getKeys(false)) colorsMap.put(Integer.parseInt(key), colorText(section.getString(key)));
		section = colors.getConfigurationSection("Display");
		if(section != null) for(String key : section.getKeys(false)) displayMap.put(Integer.parseInt(key), colorText(section.getString(key)));
		
		currencyMap.clear();
		vaultHooksMap.clear();
		// An unknown material name gives null here.
		Material material = Material.matchMaterial(config.getString("Options.Currency.Material", "GOLD_INGOT"));
		// Built from the configured type with the configured fallback, which is DISABLED when no
		// type matches.
		currencyManager = CurrencyManager.initializeManager(config.getString("Options.Currency.Type", "VAULT"), CostType.getType(config.getString("Options.Currency.Fallback"), CostType.DISABLED), material);
		defaultEconomyType = currencyManager == null ? null : currencyManager.getType();
		for(CostType type : CostType.values()) {
			if(type == CostType.DISABLED) continue;
			// The default manager is reused for its own type; other types are built with no
			// fallback and are left out of the map when that gives null.
			CurrencyManager manager = type == defaultEconomyType ? currencyManager : CurrencyManager.initializeManager(type.name(), null, material);
			if(manager != null) currencyMap.put(type, manager);
		}
		// Every registered Vault economy is hooked, not only the one setupEconomy picks.
		if(getServer().getPluginManager().getPlugin("Vault") != null)
			for(RegisteredServiceProvider<Economy> provider : getServer().getServicesManager().getRegistrations(Economy.class))
				vaultHooksMap.put(provider.getProvider().getName().toLowerCase(), new VaultHook(provider.getProvider()));
		// Levels are worked out last: when the formula fails, every other setting is already
		// reloaded while levelsMap keeps its old values.
		return loadLevels(config);
	}
	
	/**
	 * Level 1 needs no experience; each next level adds the formula's value with {LEVEL} set to
	 * the level being left.
	 */
	private boolean loadLevels(FileConfiguration config) {
		// At least 1; with 1 the loop below never runs and only level 1 exists.
		maxLevel = Math.max(1, config.getInt("Options.Levels.Max-level", 100));
		String formula = config.getString("Options.Levels.Formula", "100 * {LEVEL}");
		// Built in a separate map so a failing formula leaves levelsMap unchanged.
		TreeMap<Integer, Integer> levels = new TreeMap<>();
		levels.put(1, 0);
		try {
			// With the default formula, level 2 needs 0 + 100 = 100, level 3 needs 100 + 200 =
			// 300, and level 4 needs 300 + 300 = 600. intValue drops decimals, so 150.7 adds 150;
			// a result that is not a number fails the cast and is caught below.
			for(int level = 1; level < maxLevel; level++)
				levels.put(level + 1, levels.get(level) + ((Number) scriptEngine.eval(formula.replace("{LEVEL}", String.valueOf(level)))).intValue());
		}catch(Exception ex) {
			loge("Couldn't work out the levels formula '" + formula + "': " + ex.getMessage());
			return false;
		}
		// Cleared and refilled instead of replaced, so anyone holding the map from getLevelsMap
		// sees the new levels.
		levelsMap.clear();
		levelsMap.putAll(levels);
		logp("Loaded " + maxLevel + " levels.");
		return true;
	}
	
	private void loadRewards(boolean veteran) {
		FileConfiguration rewards = files.getRewards().get();
		String kind = veteran ? "Veteran" : "Normal";
		Map<String, RewardData> map = veteran ? veteranRewardsMap : normalRewardsMap;
		map.clear();
		ConfigurationSection section = rewards.getConfigurationSection(kind + ".Rewards");
		// No section leaves the map empty.
		if(section == null) return;
		for(String key : section.getKeys(false)) {
			ConfigurationSection reward = section.getConfigurationSection(key);
			// The veteran- prefix keeps a veteran reward apart from a normal one with the same
			// key.
			String identifier = (veteran ? "veteran-" : "") + key;
			// Each reward gets its own state items, built from the shared Locked, Unlocked and
			// Claimed sections; a missing Level reads as 0, and a missing Name falls back to the
			// key.
			map.put(identifier, new RewardData(identifier, reward.getInt("Level"), colorize(reward.getString("Name", key)), colorize(reward.getStringList("Lore")),
					reward.getStringList("Servers"), reward.getStringList("Commands"), veteran, getItem(rewards.getConfigurationSection(kind + ".Items.Locked")),
					getItem(rewards.getConfigurationSection(kind + ".Items.Unlocked")), getItem(rewards.getConfigurationSection(kind + ".Items.Claimed")),
					colorize(rewards.getStringList(kind + ".Items.Locked.Lore")), colorize(rewards.getStringList(kind + ".Items.Unlocked.Lore")),
					colorize(rewards.getStringList(kind + ".Items.Claimed.Lore"))));
		}
	}
	
	private void loadMultipliers(boolean veteran) {
		FileConfiguration multipliers = files.getMultipliers().get();
		String kind = veteran ? "Veteran" : "Normal";
		Map<String, MultiplierData> map = veteran ? veteranMultipliersMap : normalMultipliersMap;
		map.clear();
		ConfigurationSection section = multipliers.getConfigurationSection(kind + ".Multipliers");
		if(section == null) return;
		for(String key : section.getKeys(false)) {
			ConfigurationSection multiplier = section.getConfigurationSection(key);
			// A missing Multiplier reads as 1, which getAdditionalCoinMultiplier turns into no
			// extra; keys aren't prefixed, so equal normal and veteran keys stay apart only
			// because they live in separate maps.
			map.put(key, new MultiplierData(key, multiplier.getInt("Level"), multiplier.getDouble("Multiplier", 1), colorize(multiplier.getString("Name", key)),
					colorize(multiplier.getStringList("Lore")), veteran, getItem(multipliers.getConfigurationSection(kind + ".Items.Locked")),
					getItem(multipliers.getConfigurationSection(kind + ".Items.Unlocked")), colorize(multipliers.getStringList(kind + ".Items.Locked.Lore")),
					colorize(multipliers.getStringList(kind + ".Items.Unlocked.Lore"))));
		}
	}
	
	/**
	 * An item from a section with Material, and optionally Name and Lore. A missing section or
	 * material gives stone.
	 */
	private ItemStack getItem(ConfigurationSection section) {
		// A section without Material asks for STONE; an unknown name gives null and also ends as
		// stone.
		Material material = section == null ? null : Material.matchMaterial(section.getString("Material", "STONE"));
		ItemStack item = new ItemStack(material == null ? Material.STONE : material);
		// Lore is set only together with Name.
		if(section != null && section.contains("Name")) {
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(colorize(section.getString("Name")));
			meta.setLore(colorize(section.getStringList("Lore")));
			item.setItemMeta(meta);
		}
		return item;
	}
	
	private SoundData getSoundData(ConfigurationSection section) {
		// A missing or disabled section gives null, meaning no sound.
		if(section == null || !section.getBoolean("Enabled")) return null;
		// The category name is upper-cased for valueOf, which throws on a name that isn't a
		// SoundCategory.
		return new CustomSoundCategoryData(section.getString("Sound"), SoundCategory.valueOf(section.getString("Category", "MASTER").toUpperCase()),
				(float) section.getDouble("Volume", 1), (float) section.getDouble("Pitch", 1));
	}
	
	/**
	 * '&' codes, and with the new colour format also hex colours written as &#rrggbb.
	 */
	private String colorText(String text) {
		if(useNewColorFormat) {
			Matcher matcher = HEX_COLOR.matcher(text);
			StringBuilder builder = new StringBuilder();
			while(matcher.find()) matcher.appendReplacement(builder, ChatColor.of(matcher.group(1)).toString());
			text = matcher.appendTail(builder).toString();
		}
		return colorize(text);
	}
	
	/**
	 * The display text set for exactly this level, else the colour of the highest minimum level
	 * reached followed by the level. Plain when the colour feature is off.
	 */
	public String getColoredLevel(int level) {
		if(!colorsEnabled) return String.valueOf(level);
		// Example with Colors 1: &7 and 10: &a, and Display 100 set: level 15 gives the &a colour
		// followed by 15, level 100 gives its display text, and a level below every key gives the
		// plain number.
		if(displayMap.containsKey(level)) return displayMap.get(level);
		Map.Entry<Integer, String> color = colorsMap.floorEntry(level);
		return color == null ? String.valueOf(level) : color.getValue() + level;
	}
	
	public boolean setupEconomy() {
		if(getServer().getPluginManager().getPlugin("Vault") == null) return false;
		// getRegistration gives the highest-priority provider.
		RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
		economy = provider == null ? null : provider.getProvider();
		return economy != null;
	}
	
	/**
	 * Saves what changed, then loads every online player again from the database.
	 */
	public void loadPlayers() {
		// Saved before clearing, so unsaved changes aren't lost when every entry is dropped.
		for(PlayerData data : dataMap.values())
			if(data.isModified()) connectionListener.savePlayer(data);
		dataMap.clear();
		for(Player player : Bukkit.getOnlinePlayers())
			connectionListener.loadPlayer(player);
	}
	
	public int getExperienceInCurrentLevel(PlayerData data) {
		// The level must be within 1..maxLevel, since other levels have no entry and unboxing null
		// throws. Example: level 3 starts at 300, so 450 experience gives 150.
		return data.getExperience() - levelsMap.get(data.getLevel());
	}
	
	/**
	 * The size of the current level; 0 at the max level.
	 */
	public int getRequiredExperienceToLevelUp(PlayerData data) {
		// Example: level 3 gives 600 - 300 = 300.
		return data.getLevel() >= maxLevel ? 0 : levelsMap.get(data.getLevel() + 1) - levelsMap.get(data.getLevel());
	}
	
	public int getProgressPercentage(PlayerData data) {
		int required = getRequiredExperienceToLevelUp(data);
		// Integer percentage clamped to 0..100, and 100 at max level; 150 of 300 gives 50.
		return required <= 0 ? 100 : Math.max(0, Math.min(100, getExperienceInCurrentLevel(data) * 100 / required));
	}
	
	public String getProgressBar(PlayerData data) {
		// With 10 characters at 50% this gives 5 complete and 5 remaining; the clamped percentage
		// keeps both counts between 0 and the total.
		int complete = messages.progressBarAmount * getProgressPercentage(data) / 100;
		return messages.completeBarColor + messages.progressBarCharacter.repeat(complete)
				+ messages.remainingBarColor + messages.progressBarCharacter.repeat(messages.progressBarAmount - complete);
	}
	
	/**
	 * Normal multipliers, and veteran ones when they are enabled.
	 */
	public List<MultiplierData> getMultipliers() {
		// A new list on each call, so callers can change it without touching the maps.
		List<MultiplierData> multipliers = new ArrayList<>(normalMultipliersMap.values());
		if(veteranMultipliersEnabled) multipliers.addAll(veteranMultipliersMap.values());
		return multipliers;
	}
	
	/**
	 * The best unlocked multiplier less 1, so 1.5 gives 0.5 extra; 0 when none is unlocked.
	 */
	public double getAdditionalCoinMultiplier(PlayerData data) {
		// Example: with 1.5 and 2.0 unlocked this gives 1.0; if only multipliers under 1 are
		// unlocked, the result is negative.
		return getMultipliers().stream().filter(multiplier -> data.getLevel() >= multiplier.getMinimumLevel())
				.mapToDouble(multiplier -> multiplier.getMultiplierAmount() - 1).max().orElse(0);
	}
	
	public void openNormalGui(PlayerData data, Player player, int page) {
		openGui(data, player, page, false);
	}
	
	public void openVeteranGui(PlayerData data, Player player, int page) {
		openGui(data, player, page, true);
	}
	
	/**
	 * Rewards, then multipliers when that kind is enabled, sorted by level and laid into the
	 * configured slots, one page at a time. The bottom row holds the page buttons and the switch
	 * between the normal and the veteran menu.
	 */
	private void openGui(PlayerData data, Player player, int page, boolean veteran) {
		List<Object> entries = new ArrayList<>(veteran ? veteranRewardsMap.values() : normalRewardsMap.values());
		// Multipliers of this kind appear only when that kind is enabled.
		if(veteran ? veteranMultipliersEnabled : normalMultipliersEnabled) entries.addAll(veteran ? veteranMultipliersMap.values() : normalMultipliersMap.values());
		// List.sort is stable, so at equal levels rewards stay before multipliers, and each keeps
		// file order.
		entries.sort(Comparator.comparingInt(entry -> entry instanceof RewardData ? ((RewardData) entry).getMinimumLevel() : ((MultiplierData) entry).getMinimumLevel()));
		List<Integer> slots = veteran ? veteranSlots : normalSlots;
		int rows = veteran ? veteranInventoryRows : normalInventoryRows;
		// Ceiling division with at least one page: 20 entries over 7 slots gives (20 + 6) / 7 = 3
		// pages. The inner Math.max keeps an empty slot list from dividing by zero.
		int pages = Math.max(1, (entries.size() + slots.size() - 1) / Math.max(1, slots.size()));
		// Out-of-range pages are clamped, so page 0 opens page 1 and page 9 of 3 opens page 3.
		page = Math.max(1, Math.min(page, pages));
		// The holder is made first so the inventory belongs to it; the inventory is then stored
		// back into the holder.
		GuiHolder holder = new GuiHolder(veteran, page);
		String title = veteran ? messages.inventoryVeteranTitle : messages.inventoryNormalTitle;
		holder.inventory = Bukkit.createInventory(holder, rows * 9, title.replace("{PAGE}", String.valueOf(page)).replace("{PAGES}", String.valueOf(pages)));
		// Page 3 with 7 slots starts at entry 14; the loop stops at the end of the slot list or of
		// the entries.
		for(int i = 0; i < slots.size() && (page - 1) * slots.size() + i < entries.size(); i++) {
			Object entry = entries.get((page - 1) * slots.size() + i);
			int slot = slots.get(i);
			if(entry instanceof RewardData) {
				RewardData reward = (RewardData) entry;
				// Locked below the reward's level, claimed when its identifier is among the
				// claimed rewards, otherwise unlocked.
				holder.inventory.setItem(slot, data.getLevel() < reward.getMinimumLevel() ? reward.getLockedItem()
						: data.getClaimedRewards().contains(reward.getIdentifier()) ? reward.getClaimedItem() : reward.getUnlockedItem());
				// Only reward slots are recorded; multiplier slots map to nothing.
				holder.rewards.put(slot, reward);
			}else {
				MultiplierData multiplier = (MultiplierData) entry;
				holder.inventory.setItem(slot, data.getLevel() < multiplier.getMinimumLevel() ? multiplier.getLockedItem() : multiplier.getUnlockedItem());
			}
		}
		// First slot of the bottom row: 45 for 6 rows.
		int bottom = rows * 9 - 9;
		// Previous goes in the left corner and next in the right; a slot field stays -1 when its
		// button isn't placed.
		if(page > 1) holder.inventory.setItem(holder.previousSlot = bottom, previousPageItem);
		if(page < pages) holder.inventory.setItem(holder.nextSlot = bottom + 8, nextPageItem);
		// The switch appears in either menu only when veteran rewards exist; veteran multipliers
		// alone don't add it.
		if(!veteranRewardsMap.isEmpty()) holder.inventory.setItem(holder.switchSlot = bottom + 4, veteran ? backItem : veteranItem);
		player.openInventory(holder.inventory);
	}
	
	/**
	 * Marks an inventory as one of the plugin's menus and remembers what each slot does.
	 */
	public static class GuiHolder implements InventoryHolder {
		public final boolean veteran;
		public final int page;
		public final Map<Integer, RewardData> rewards = new HashMap<>();
		/**
		 * -1 means the button is absent on this page.
		 */
		public int previousSlot = -1, nextSlot = -1, switchSlot = -1;
		/**
		 * Set by openGui right after the inventory is created with this holder.
		 */
		private Inventory inventory;
		
		public GuiHolder(boolean veteran, int page) {
			this.veteran = veteran;
			this.page = page;
		}
		
		@Override
		public Inventory getInventory() {
			return inventory;
		}
	}
	
	public Map<UUID, PlayerData> getDataMap() {
		return dataMap;
	}
	
	public TreeMap<Integer, Integer> getLevelsMap() {
		return levelsMap;
	}
	
	public Map<String, RewardData> getNormalRewardsMap() {
		return normalRewardsMap;
	}
	
	public Map<String, RewardData> getVeteranRewardsMap() {
		return veteranRewardsMap;
	}
	
	public Map<CostType, CurrencyManager> getCurrencyMap() {
		return currencyMap;
	}
	
	public Map<String, CurrencyManager> getVaultHooksMap() {
		return vaultHooksMap;
	}
	
	public Database.Data getDatabase() {
		return database;
	}
	
	@Override
	public PluginUtils getPluginUtils() {
		return pluginUtils;
	}
	
	@Override
	public FileManager getFiles() {
		return files;
	}
	
	@Override
	public JavaPlugin getPlugin() {
		return this;
	}
	
	@Override
	public AlonsoLevels getMain() {
		return this;
	}
}
