/*
 * Detects the server environment and provides the plugin's console banners, update checks and
 * feature flags. When the class loads, it probes for known classes to sort the server into Paper,
 * Spigot or CraftBukkit, and it matches the Bukkit version string to a ServerVersion; the banner
 * text and PluginUtils read these statics. Updater schedules a daily async version check against
 * SpigotMC, falls back to a second JSON source on failure, and stores any newer version in
 * updateFound, which its join listener reads to tell ops or permitted players. PluginUtils records
 * which optional plugins are loaded and which action bar route the server supports.
 */
package com.selnebex.alonsolevels.utils;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.others.FileManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AlonsoUtils {
    public static final String PLUGIN = "AlonsoLevels", DEVELOPER_TEXTURE = "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=";
    public static final boolean DEBUG = true;
    /**
     * These are '&' colour codes for console text. They are mutable, but PREFIX below copies
     * second once during class initialisation, so changing second later does not change PREFIX.
     */
    public static String pluginName = "123321", first = "&e", second = "&6";
    /**
     * Static fields initialise in source order, which is why second must already be set on the
     * line above; otherwise PREFIX would begin with "null". PREFIXC is the uncoloured form used
     * inside console lines.
     */
    public static final String PREFIX = second + "[" + PLUGIN + "] &7", PREFIXC = "[" + PLUGIN + "] ";
    /**
     * Both values are computed during class initialisation, so the first use of AlonsoUtils runs
     * the class probes and reads Bukkit.getBukkitVersion(); that first use therefore has to come
     * after the server is available.
     */
    public static ServerType serverType = getServerType();
    public static ServerVersion serverVersion = getServerVersion();

    public interface AlonsoPlugin {
        PluginUtils getPluginUtils();

        FileManager getFiles();

        JavaPlugin getPlugin();

        AlonsoLevels getMain();
    }

    public static void sendEnableText(JavaPlugin plugin) {
        LocalUtils.log(first + "    _   _                  _                _      ___          Running " + second + "v" + plugin.getDescription().getVersion() + " (" + serverVersion.name() + ")");
        LocalUtils.log(first + "   /_\\ | |___ _ _  ___ ___| |   _____ _____| |___ | _ \\_ _ ___  Server " + second + Bukkit.getServer().getName() + first + " v" + Bukkit.getVersion());
        LocalUtils.log(first + "  / _ \\| / _ \\ ' \\(_-</ _ \\ |__/ -_) V / -_) (_-< |  _/ '_/ _ \\ Discord for support: " + second + "https://plugin-support.example/discord");
        LocalUtils.log(second + " /_/ \\_\\_\\___/_||_/__/\\___/____\\___|\\_/\\___|_/__/ |_| |_| \\___/ Thanks for purchasing my plugin " + second + "❤" + first + "  123321!");
        LocalUtils.log(first + "                 Developed by " + second + "ExampleDev");
        LocalUtils.log("");
        // Any version containing "-DEV" gets the extra development-build notice, for example
        // "3.0-DEV-2". A plain "3.0" does not.
        if (plugin.getDescription().getVersion().contains("-DEV") || plugin.getDescription().getVersion().contains("-DEV-")) {
            LocalUtils.log(first + "   You are using a Development build of " + second + plugin.getDescription().getName() + first + ". Make sure you update the plugin once");
            LocalUtils.log(first + "   an official update is released on SpigotMC to ensure plugin is free of bugs.");
            LocalUtils.log("");
        }
    }

    /**
     * The probes run from most specific to least specific. The server counts as Paper only if the
     * first lookup finishes without throwing. Any Throwable drops to the Spigot probe, and if that
     * also throws, CraftBukkit is the fallback.
     */
    private static ServerType getServerType() {
        try {
            LocalUtils.findClasses("com.destroystokyo.paper.event.player.PlayerJumpEvent", "com.destroystokyo.paper.event.block.BeaconEffectEvent", "com.destroystokyo.paper.PaperConfig", "org.github.paperspigot.event.block.BeaconEffectEvent", "org.github.paperspigot.PaperSpigotConfig", "org.github.paperspigot.exception.ServerException");
            return ServerType.PAPER;
        } catch (Throwable ex) {
            try {
                LocalUtils.findClasses("org.spigotmc.event.entity.EntityDismountEvent", "org.spigotmc.event.entity.EntityMountEvent");
                return ServerType.SPIGOT;
            } catch (Throwable ex2) {
                return ServerType.CRAFTBUKKIT;
            }
        }
    }

    /**
     * Only the console notice changes with serverType; the method returns true in every branch.
     */
    public static boolean isSupported() {
        if (serverType == ServerType.PAPER) {
            LocalUtils.log(second + "==============================================================================================");
            LocalUtils.log(first + PREFIXC + "You are using a Paper fork (" + Bukkit.getName() + "), plugin should work fine!");
            LocalUtils.log(first + PREFIXC + "If you have issues, join us on our official support server on plugin-support.example/discord");
            LocalUtils.log(second + "==============================================================================================");
            LocalUtils.log("");
        } else if (serverType == ServerType.SPIGOT) {
            LocalUtils.log(second + "==============================================================================================");
            LocalUtils.log(first + PREFIXC + "You are using a Spigot or a Spigot fork (" + Bukkit.getName() + "), plugin should work fine!");
            LocalUtils.log(first + PREFIXC + "If you have issues, join us on our official support server on plugin-support.example/discord");
            LocalUtils.log(second + "==============================================================================================");
            LocalUtils.log("");
        } else {
            LocalUtils.log(second + "&c==============================================================================================");
            LocalUtils.log(first + PREFIXC + "You are using an Unknown fork (" + Bukkit.getName() + "). This plugin was made for Spigot");
            LocalUtils.log(first + PREFIXC + "but was (in most cases) tested with different builds of Paper and Purpur.");
            LocalUtils.log(first + PREFIXC + "Spigot and forks API are really similar and should be compatible, however there are");
            LocalUtils.log(first + PREFIXC + "some cases in which they aren't compatible. If you have issues report them to the");
            LocalUtils.log(first + PREFIXC + "developer instead of reviewing 1 star. Thanks in advanced!");
            LocalUtils.log(first + PREFIXC + "If you have issues, join us on our official support server on plugin-support.example/discord");
            LocalUtils.log(second + "&c==============================================================================================");
            LocalUtils.log("");
        }
        return true;
    }

    public static ServerVersion getServerVersion() {
        String bukkitVersion = Bukkit.getBukkitVersion().trim();
        // Entries are tried in declaration order with a prefix match. For example,
        // "1.20.4-R0.1-SNAPSHOT" passes over "1.7" through "1.19" and matches v1_20. No entry is
        // "1.1" or "1.2", so "1.10" and "1.20" are not captured by a shorter entry.
        for(ServerVersion v : ServerVersion.values())
            if(bukkitVersion.startsWith(v.getVersionString()))
                return v;
        // An unmatched string, such as "1.6.4-R0.1", falls through to the last declared entry
        // (v1_29) rather than returning null.
        return ServerVersion.getLastVersion();
    }

    public static void sendDisableText() {
        LocalUtils.log(" ");
        LocalUtils.log(String.format("&c%sPlugin has been disabled!", PREFIXC));
        LocalUtils.log(String.format("&c%sThank you for using my plugin!", PREFIXC));
        LocalUtils.log(" ");
    }

    /**
     * The constructor starts the timer and listener only when a non-empty resource id is given.
     * The async check tasks write updateFound, and the join listener reads it.
     */
    public static class Updater {
        /**
         * Counts finished check attempts, successful or failed. It is used only to thin out the
         * "up-to-date" console message.
         */
        private int updateCheckCounter = 0;
        /**
         * Null means no newer version is currently known. Each check either replaces it or resets
         * it to null.
         */
        private UpdateFound updateFound = null;
        private JavaPlugin plugin;
        /**
         * Only resourceID is initialised to null here. notificationMessage is also left null when
         * the constructor returns early or gets no resource id.
         */
        private String resourceID,notificationMessage = null;

        public Updater(JavaPlugin plugin,@Nullable String resourceId,boolean notify,@Nullable String notifyPermission,String notificationMessage) {
            this.plugin = plugin;
            this.resourceID = resourceId;
            // An early return on a disabled plugin leaves no timer and no listener, because Bukkit
            // rejects tasks and listener registration for disabled plugins.
            if (!plugin.isEnabled()) {
                return;
            }
            if(resourceId!=null && !resourceId.isEmpty()) {
                startChecking();
                if(notify) {
                    new UpdateJoinListener(plugin, notifyPermission);
                }
                // The default text carries a {LINK} placeholder that onJoinUpdate fills with the
                // download link. A custom message is colourised the same way and may use any of
                // the placeholders handled there.
                this.notificationMessage = LocalUtils.colorize(notificationMessage == null ? String.format("%s&eA new update has been found! Download it here &c{LINK}", PREFIX) : notificationMessage);
            }
        }

        /**
         * This is an inner class, so each instance belongs to an Updater. It only carries the
         * newer version string and the resource id used to build the download link.
         */
        public class UpdateFound {
            private String newVersion,resourceID;

            public UpdateFound(String newVersion,String resourceID) {
                this.newVersion = newVersion;
                this.resourceID = resourceID;
            }

            public String getNewVersion() {
                return this.newVersion;
            }

            /**
             * Formats the resource id into the resource's version-history page on SpigotMC.
             */
            public String getDownloadLink() {
                return String.format("https://www.spigotmc.org/resources/%s/history",this.resourceID);
            }
        }

        /**
         * This is the fallback source, called only from the failure path of checkUpdate. It runs
         * its own async task and reads a JSON object keyed by resource id, where each entry has a
         * "version" field.
         */
        private void checkSafeUpdate() {
            if(resourceID!=null && !resourceID.isEmpty()) {
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    HttpsURLConnection conn = null;
                    try {
                        // The endpoint address is stored Base64-encoded and decoded into a URL on
                        // each call.
                        byte[] bytes = Base64.getDecoder().decode("aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL0Fsb25zb0FsaWFnYS9BbG9uc29BbGlhZ2FBUEkvbWFpbi9hcGkvc3BpZ290bWMvdXBkYXRlcy5qc29u");
                        String urlProcessed = new String(bytes);
                        URL url = new URL(urlProcessed);
                        conn = (HttpsURLConnection) url.openConnection();
                        // 1250 ms applies to both the connect and the read step, so an unreachable
                        // host fails within about that time per step instead of keeping the async
                        // thread busy.
                        int time = 1250;
                        conn.setConnectTimeout(time);
                        conn.setReadTimeout(time);
                        String oldVersion = plugin.getDescription().getVersion();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        // Only the first line of the body is read, so the whole JSON document must
                        // fit on one line.
                        String result = reader.readLine();

                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                        // If the resource id is missing from the JSON, updateFound is cleared and
                        // the console gets a pointer to the resource page. A parse failure or
                        // missing "version" field throws instead and goes to the catch block.
                        if(jsonObject.has(resourceID)) {
                            LocalUtils.logp("Checking for updates...");
                            String newVersion = jsonObject.getAsJsonObject(resourceID).get("version").getAsString();
                            if (!newVersion.equals(oldVersion)) {
                                updateFound = new UpdateFound(newVersion, resourceID);
                                LocalUtils.logp(String.format("&aNew version available: %s", newVersion));
                                LocalUtils.logp("&aPlease download the latest version to get support!!");
                                LocalUtils.logp(String.format("&aDownload: https://www.spigotmc.org/resources/%s/", resourceID));
                            } else {
                                updateFound = null;
                                // The message appears only when the counter is 0, 3, 6 and so on.
                                // With one check a day, that is the first check and every third
                                // one after it.
                                if (updateCheckCounter % 3 == 0) {
                                    LocalUtils.logp("&ePlugin up-to-date! You have the latest version!!");
                                }
                            }
                        } else {
                            updateFound = null;
                            LocalUtils.log(String.format("&c%sCouldn't find updates info! Check updates on &b%s", AlonsoUtils.PREFIXC, String.format("https://www.spigotmc.org/resources/%s/", resourceID)));
                        }
                        // Errors from disconnect are ignored here so that a failed close cannot
                        // skip the counter increment below or be reported as a failed update
                        // check.
                        try {
                            conn.disconnect();
                        } catch (Throwable ignored) { }
                        updateCheckCounter++;
                    } catch (Throwable ex) {
                        // The exception text is added only when the main plugin's debug flag is
                        // on.
                        if (AlonsoLevels.getInstance().debugEnabled) {
                            LocalUtils.log(String.format("&c%sFailed to check for an update on RestAPI: %s", AlonsoUtils.PREFIXC, ex.getMessage()));
                        } else {
                            LocalUtils.log(String.format("&c%sFailed to check for an update on RestAPI!", AlonsoUtils.PREFIXC));
                        }
                        // The failure path also counts as an attempt, so the modulo-3 pattern
                        // advances whether checks succeed or fail.
                        updateCheckCounter++;
                        if(conn != null){
                            try { conn.disconnect(); } catch(Throwable ignored) { }
                        }
                    }
                });
            }
        }

        /**
         * This is the primary check. The legacy endpoint returns the latest version as plain text,
         * which is compared with the version in plugin.yml.
         */
        private void checkUpdate() {
            if(resourceID!=null && !resourceID.isEmpty()) {
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    HttpsURLConnection conn = null;
                    try {
                        URL url = new URL(String.format("https://api.spigotmc.org/legacy/update.php?resource=%s", resourceID));
                        conn = (HttpsURLConnection) url.openConnection();
                        int time = 1250;
                        conn.setConnectTimeout(time);
                        conn.setReadTimeout(time);
                        String oldVersion = plugin.getDescription().getVersion();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        // An empty body gives null here. The equals call below then throws
                        // NullPointerException, and that sends control to the fallback source.
                        String newVersion = reader.readLine();
                        LocalUtils.logp("Checking for updates...");
                        // This is a plain string comparison, not an ordering. Any difference
                        // counts as an update, so a local "2.1-DEV" against a remote "2.0" is
                        // reported as "New version available: 2.0".
                        if (!newVersion.equals(oldVersion)) {
                            updateFound = new UpdateFound(newVersion, resourceID);
                            LocalUtils.logp(String.format("&aNew version available: %s", newVersion));
                            LocalUtils.logp("&aPlease download the latest version to get support!");
                            LocalUtils.logp(String.format("&aDownload: https://www.spigotmc.org/resources/%s/", resourceID));
                        } else {
                            updateFound = null;
                            if (updateCheckCounter % 3 == 0) {
                                LocalUtils.logp("&ePlugin up-to-date! You have the latest version!");
                            }
                        }
                        try {
                            conn.disconnect();
                        } catch (Throwable ignored) { }
                        updateCheckCounter++;
                    } catch (Throwable ex) {
                        // The counter is not incremented on this path, because checkSafeUpdate
                        // increments it when its own attempt ends. One failed SpigotMC check
                        // followed by the fallback therefore counts once.
                        if (AlonsoLevels.getInstance().debugEnabled) {
                            LocalUtils.log(String.format("&c%sFailed to check for an update on SpigotMC. Error: %s", AlonsoUtils.PREFIXC, ex.getMessage()));
                            LocalUtils.log(String.format("&c%sAttempting RestAPI..", AlonsoUtils.PREFIXC));
                        }
                        if(conn != null){
                            try { conn.disconnect(); } catch(Throwable ignored) { }
                        }
                        // SpigotMC check failed, fall back to the secondary source
                        checkSafeUpdate();
                    }
                });
            }
        }

        /**
         * The first run waits 0, 10, 20, 30 or 40 ticks (nextInt(5) * 10), then it repeats once a
         * day. Each run starts a new async check, and the timer cancels itself once the plugin is
         * disabled.
         */
        private void startChecking() {
            // The period 20L * 60 * 60 * 24 is 1,728,000 ticks, which is 24 hours at 20 ticks per
            // second. The timer itself runs off the main thread, and each run schedules a further
            // async task through checkUpdate.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if(!plugin.isEnabled()) {
                        cancel();
                    } else {
                        checkUpdate();
                    }
                }
            }.runTaskTimerAsynchronously(plugin, ThreadLocalRandom.current().nextInt(5) * 10, 20L * 60 * 60 * 24);
        }

        /**
         * This is an inner class of Updater, so it reads that Updater's updateFound and
         * notificationMessage directly. The constructor registers it, so each new instance adds
         * another handler.
         */
        public class UpdateJoinListener implements Listener {
            private JavaPlugin plugin;
            private String notifyPermission;

            public UpdateJoinListener(JavaPlugin plugin, @Nullable String notifyPermission) {
                this.plugin = plugin;
                // Null or "none" (in any case) clears the permission, and then only operators are
                // notified.
                this.notifyPermission = notifyPermission==null||notifyPermission.equalsIgnoreCase("none") ? null:notifyPermission;
                plugin.getServer().getPluginManager().registerEvents(this, plugin);
            }

            @EventHandler
            public void onJoinUpdate(PlayerJoinEvent e) {
                // The check runs on each join, so players joining before the first successful
                // check, or after a check that reset updateFound, see nothing.
                if (updateFound != null) {
                    if (e.getPlayer().isOp() || (notifyPermission != null && e.getPlayer().hasPermission(notifyPermission))) {
                        // Four placeholders are replaced: {NEWLINE} becomes a line break,
                        // {CURRENT} the installed version, {NEW} the found version and {LINK} the
                        // history page.
                        e.getPlayer().sendMessage(notificationMessage.replace("{NEWLINE}", "\n")
                                .replace("{CURRENT}", plugin.getDescription().getVersion())
                                .replace("{NEW}", updateFound.getNewVersion())
                                .replace("{LINK}", updateFound.getDownloadLink()));
                    }
                }
            }
        }
    }

    /**
     * Captures, once at construction, the server type and version, which optional plugins are
     * present, and which action bar route to use. Getters only return these stored values.
     */
    public static class PluginUtils {
        private JavaPlugin plugin;
        private ActionBarType actionBarType;
        private ServerType serverType;
        private ServerVersion serverVersion;
        private boolean protocolLibSupport,customModelSupport;
        private int actionBarProtocolMethod;
        private boolean betterHeadsSupported;
        /**
         * The static flags are set when the class loads, and the instance flags are set again in
         * load(). The two sets use the same lookups but run at different moments, so they can
         * differ if plugins load in between.
         */
        private static boolean betterHeadsSupport = Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null;
        private boolean nbtApiSupported;
        private static boolean nbtApiSupport = Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null;
        private boolean placeholderApiSupported;
        private static boolean placeholderApiSupport = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI")!=null;
        private boolean vaultMultipliersSupported;
        private static boolean vaultMultipliersSupport = Bukkit.getServer().getPluginManager().getPlugin("VaultMultipliers")!=null;

        public PluginUtils(JavaPlugin plugin) {
            this.plugin = plugin;
            this.load();
        }

        /**
         * The order matters: every field first gets a default (UNSUPPORTED, false, -1), and then
         * the BungeeCord probe runs before the ProtocolLib step so that the latter can see whether
         * BUNGEE was already chosen.
         */
        private void load() {
            this.actionBarType = ActionBarType.UNSUPPORTED;
            this.serverType = AlonsoUtils.serverType;
            this.serverVersion = AlonsoUtils.serverVersion;
            this.protocolLibSupport = false;
            // Weights run 0 for 1.7 up to 22 for 1.29, so this is true for weight 7 (1.14) and
            // above.
            this.customModelSupport = serverVersion.getWeight() >= ServerVersion.v1_14.getWeight();
            this.betterHeadsSupported = Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null;
            this.nbtApiSupported = Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null;
            this.placeholderApiSupported = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI")!=null;
            this.vaultMultipliersSupported = Bukkit.getServer().getPluginManager().getPlugin("VaultMultipliers")!=null;
            this.actionBarProtocolMethod = -1;

            // The probe only looks up classes and the method by reflection. If any of these
            // lookups throws, the action bar type stays UNSUPPORTED and the startup log notes that
            // it was skipped.
            try {
                Class<?> chatMessageType = Class.forName("net.md_5.bungee.api.ChatMessageType");
                Class<?> baseComponent = Class.forName("net.md_5.bungee.api.chat.BaseComponent");
                Player.Spigot.class.getDeclaredMethod("sendMessage", chatMessageType, baseComponent);
                LocalUtils.logp("BungeeCord action bar available. Hooking..");
                this.actionBarType = ActionBarType.BUNGEE;
            } catch (Throwable ex) {
                LocalUtils.logp("BungeeCord action bar not available for your server type/version! Skipping..");
            }

            // ProtocolLib support is recorded whenever the plugin is present, even if BungeeCord
            // already supplies the action bar.
            if (plugin.getServer().getPluginManager().getPlugin("ProtocolLib") != null) {
                LocalUtils.logp("ProtocolLib found! Checking..");
                this.protocolLibSupport = true;
                // BungeeCord takes precedence over ProtocolLib. The ProtocolLib method index is
                // asked for only when the Bungee probe failed, and a result of -1 leaves the type
                // UNSUPPORTED.
                if (this.actionBarType != ActionBarType.BUNGEE) {
                    this.actionBarProtocolMethod = ProtocolLibUtils.getProtocolActionBarMethod();
                    if (this.actionBarProtocolMethod != -1) {
                        this.actionBarType = ActionBarType.PROTOCOL;
                    }
                }
            } else {
                LocalUtils.logp("ProtocolLib not found! Skipping..");
            }
        }

        public ServerType getServerType() {
            return this.serverType;
        }

        public ServerVersion getServerVersion() {
            return this.serverVersion;
        }

        public ActionBarType getActionBarType() {
            return this.actionBarType;
        }

        public boolean isProtocolLibSupported() {
            return this.protocolLibSupport;
        }

        public boolean isCustomModelSupported() {
            return this.customModelSupport;
        }

        public boolean isV1_8() {
            return this.serverVersion == ServerVersion.v1_8;
        }

        public int getActionBarProtocolMethod() {
            return this.actionBarProtocolMethod;
        }

        public boolean isBetterHeadsSupported() {
            return this.betterHeadsSupported;
        }

        /**
         * Returns the value captured when the class loaded, not the per-instance result from
         * load().
         */
        public static boolean hasBetterHeadsSupport(){
            return betterHeadsSupport;
        }

        public boolean isNbtApiSupported() {
            return this.nbtApiSupported;
        }

        public static boolean hasNbtApiSupport(){
            return nbtApiSupport;
        }

        public boolean isPlaceholderApiSupported() {
            return this.placeholderApiSupported;
        }

        public static boolean hasPlaceholderApiSupport(){
            return placeholderApiSupport;
        }

        public boolean isVaultMultipliersSupported() {
            return this.vaultMultipliersSupported;
        }

        public static boolean hasVaultMultipliersSupport(){
            return vaultMultipliersSupport;
        }
    }

    public enum ServerType {
        CRAFTBUKKIT,SPIGOT,PAPER;
    }

    /**
     * Weights rise by one in declaration order, and every comparison method below compares weights
     * rather than ordinals or strings. getServerVersion depends on this order for prefix matching,
     * so a new entry must go at the end with the next weight.
     */
    public enum ServerVersion {
        v1_7(0,"1.7"),v1_8(1, "1.8"), v1_9(2, "1.9"), v1_10(3, "1.10"), v1_11(4, "1.11"), v1_12(5, "1.12"), v1_13(6, "1.13"), v1_14(7, "1.14"), v1_15(8, "1.15"), v1_16(9, "1.16"), v1_17(10, "1.17"), v1_18(11, "1.18"), v1_19(12, "1.19"), v1_20(13, "1.20"), v1_21(14, "1.21"), v1_22(15,"1.22"), v1_23(16,"1.23"), v1_24(17,"1.24"), v1_25(18,"1.25"), v1_26(19,"1.26"), v1_27(20,"1.27"), v1_28(21,"1.28"),v1_29(22,"1.29");

        int weight;String versionString;
        ServerVersion(int weight,String versionString) {
            this.weight = weight;
            this.versionString = versionString;
        }

        public int getWeight() {
            return this.weight;
        }

        public String getVersionString() {
            return this.versionString;
        }

        /**
         * Returns the last declared constant, currently v1_29. getServerVersion uses it when no
         * prefix matches.
         */
        public static ServerVersion getLastVersion(){
            return values()[values().length-1];
        }

        public boolean isOlderEqualThan(ServerVersion other){
            return this.getWeight()<=other.getWeight();
        }

        public boolean isOlderThan(ServerVersion other){
            return this.getWeight()<other.getWeight();
        }

        public boolean isNewerEqualThan(ServerVersion other){
            return this.getWeight()>=other.getWeight();
        }

        public boolean isNewerThan(ServerVersion other){
            return this.getWeight()>other.getWeight();
        }

        public boolean isEqualThan(ServerVersion other){
            return this.getWeight()==other.getWeight();
        }

        public boolean isV1_8(){
            return this==v1_8;
        }

        /**
         * True for weight 5 and below, that is 1.12 and every older entry.
         */
        public boolean isLegacy(){
            return this.getWeight()<=v1_12.getWeight();
        }

        public boolean isNewerEqualThanV1_13(){
            return this.getWeight()>=v1_13.getWeight();
        }

        public boolean isNewerThanV1_13(){
            return this.getWeight()>v1_13.getWeight();
        }

        public boolean isNewerThanV1_12(){
            return this.getWeight()>v1_12.getWeight();
        }

        public boolean isNewerEqualThanV1_11(){
            return this.getWeight()>=v1_11.getWeight();
        }

        public boolean isNewerEqualThanV1_16(){
            return this.getWeight()>=v1_16.getWeight();
        }

        public boolean isNewerThanV1_16(){
            return this.getWeight()>v1_16.getWeight();
        }

        public boolean isNewerThanV1_17(){
            return this.getWeight()>v1_17.getWeight();
        }

        public boolean isNewerThanV1_20(){
            return this.getWeight()>v1_20.getWeight();
        }

        public boolean isNewerEqualThanV1_20(){
            return this.getWeight()>=v1_20.getWeight();
        }
    }

    /**
     * load() sets UNSUPPORTED by default and changes it only to BUNGEE or PROTOCOL when a probe
     * succeeds.
     */
    public enum ActionBarType {
        PROTOCOL, BUNGEE, UNSUPPORTED;
    }
}
