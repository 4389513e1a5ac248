// Stand-in for a whole server: runs one plug-in against the stand-in API, driven by text lines.
package com.selnebex.standin;

import com.vk2gpz.jsengine.JSEngine;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.realized.tokenmanager.TokenManagerPlugin;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;
import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private static final String EOF = new String("<end of input>");
    private static volatile boolean echo;

    private final File root;
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final ConsoleCommandSender console = new Console();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<String, StandInWorld> worlds = new ConcurrentHashMap<>();
    private final List<JavaPlugin> pending = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private volatile boolean stopped;

    public StandInServer(File root, Set<String> without) {
        this.root = root;
        Bukkit.setServer(this);
        world("world");
        commandMap.register("minecraft", new Give());
        Map<String, JavaPlugin> standIns = new LinkedHashMap<>();
        standIns.put("Vault", new Vault());
        standIns.put("PlayerPoints", new PlayerPoints());
        standIns.put("TokenManager", new TokenManagerPlugin());
        standIns.put("PlaceholderAPI", new PlaceholderAPIPlugin());
        standIns.put("JSEngine", new JSEngine());
        standIns.forEach((name, plugin) -> {
            if (!without.contains(name)) add(plugin, new PluginDescriptionFile(name, "1.0.0-standin", plugin.getClass().getName()));
        });
    }

    public static void setEcho(boolean on) { echo = on; }

    public static void main(String[] args) throws InterruptedException {
        File dir = new File("server");
        Set<String> without = new HashSet<>();
        String jar = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) dir = new File(args[++i]);
            else if (args[i].equals("--without") && i + 1 < args.length) without.addAll(Arrays.asList(args[++i].split(",")));
            else jar = args[i];
        }
        if (jar == null) {
            System.err.println("Usage: java -jar stubs-1.0.0-server.jar [--dir DIR] [--without Name1,Name2] plugin.jar");
            System.exit(2);
        }
        setEcho(true);
        StandInServer server = new StandInServer(dir, without);
        server.loadPlugin(new File(jar));
        server.enablePlugins();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            input.add(EOF);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!server.stopped) {
            long now = System.nanoTime();
            if (now >= next) {
                server.tick(1);
                next = Math.max(next + 50_000_000L, now);
                continue;
            }
            String line = input.poll(next - now, TimeUnit.NANOSECONDS);
            if (line == EOF) server.stop();
            else if (line != null) server.handle(line);
        }
        System.exit(0);
    }

    // ---- plug-ins ----

    private JavaPlugin add(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        pluginManager.addPlugin(plugin);
        pending.add(plugin);
        return plugin;
    }

    public Plugin loadPlugin(File jar) {
        try {
            return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Plugin loadPlugin(ClassLoader loader) {
        URL url = JavaPlugin.findResource(loader, "plugin.yml");
        if (url == null) throw new IllegalArgumentException("No plugin.yml found");
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            PluginDescriptionFile description;
            try (InputStream in = connection.getInputStream()) {
                description = new PluginDescriptionFile(in);
            }
            Class<?> main = Class.forName(description.getMain(), true, loader);
            return add((JavaPlugin) main.getDeclaredConstructor().newInstance(), description);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load plug-in: " + e, e);
        }
    }

    /** onLoad, then onEnable, of every plug-in added since the last call, in the order added. */
    public void enablePlugins() {
        // Plug-ins are not ordered by depend or softdepend as on Bukkit. The bundled ones come
        // first only because the constructor adds them before loadPlugin.
        List<JavaPlugin> list = new ArrayList<>(pending);
        pending.clear();
        for (JavaPlugin p : list) {
            try {
                p.onLoad();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        for (JavaPlugin p : list) pluginManager.enablePlugin(p);
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) if (plugins[i].isEnabled()) pluginManager.disablePlugin(plugins[i]);
        scheduler.shutdown();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    // ---- output ----

    void print(String tag, String text) {
        for (String part : String.valueOf(text).split("\n", -1)) {
            String line = "[" + tag + "] " + part;
            synchronized (output) {
                output.add(line);
                if (echo) OUT.println(line);
            }
        }
    }

    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    public List<String> received(String name) {
        String prefix = "[" + name + "] ";
        List<String> lines = new ArrayList<>();
        for (String line : output()) if (line.startsWith(prefix)) lines.add(line.substring(prefix.length()));
        return lines;
    }

    // ---- input lines ----

    public void handle(String line) {
        try {
            run(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void run(String line) {
        if (line.isBlank()) return;
        line = line.stripLeading();
        if (line.startsWith("/")) {
            dispatchCommand(console, line.substring(1));
            return;
        }
        int colon = line.indexOf(": /");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            StandInPlayer p = online(line.substring(0, colon));
            if (p != null) p.performCommand(line.substring(colon + 3));
            return;
        }
        String[] w = line.split(" ", 3);
        String arg = w.length > 1 ? w[1] : "", rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "join" -> join(arg);
            case "wait" -> tick(Integer.parseInt(arg.trim()));
            case "stop" -> stop();
            case "op" -> {
                players.computeIfAbsent(arg.toLowerCase(), k -> new StandInPlayer(this, arg, world("world"))).setOp(true);
                console.sendMessage("Made " + arg + " a server operator");
            }
            case "quit", "world", "chat", "click", "inv", "tab", "status" -> {
                StandInPlayer p = online(arg);
                if (p == null) return;
                switch (w[0]) {
                    case "quit" -> quit(p);
                    case "world" -> p.setLocation(new Location(world(rest.trim()), 0, 64, 0));
                    case "chat" -> chat(p, rest);
                    case "click" -> click(p, Integer.parseInt(rest.trim()));
                    case "inv" -> inventory(p);
                    case "tab" -> print("tab " + p.getName(), String.join(", ", commandMap.tabComplete(p, rest)));
                    default -> status(p);
                }
            }
            default -> console.sendMessage("Unknown input line: " + line);
        }
    }

    /** The player of that name (online or not), or null when never seen. */
    public Player player(String name) { return players.get(name.toLowerCase()); }

    private StandInPlayer online(String name) {
        StandInPlayer p = players.get(name.toLowerCase());
        if (p != null && p.isOnline()) return p;
        console.sendMessage("Player " + name + " is not online");
        return null;
    }

    private void join(String name) {
        StandInPlayer p = players.computeIfAbsent(name.toLowerCase(), k -> new StandInPlayer(this, name, world("world")));
        if (p.isOnline()) {
            console.sendMessage(name + " is already online");
            return;
        }
        p.setOnline(true);
        online.add(p);
        PlayerJoinEvent event = new PlayerJoinEvent(p, "§e" + p.getName() + " joined the game");
        pluginManager.callEvent(event);
        // The join message goes only to the console, whereas Bukkit also broadcasts it to online
        // players.
        if (event.getJoinMessage() != null) console.sendMessage(event.getJoinMessage());
    }

    void quit(StandInPlayer p) {
        if (!p.isOnline()) return;
        PlayerQuitEvent event = new PlayerQuitEvent(p, "§e" + p.getName() + " left the game");
        pluginManager.callEvent(event);
        online.remove(p);
        p.setOnline(false);
        // As with joins, the quit message reaches only the console.
        if (event.getQuitMessage() != null) console.sendMessage(event.getQuitMessage());
    }

    private void chat(StandInPlayer p, String text) {
        // The event is flagged async but fired on the calling thread, unlike Bukkit, which fires
        // player chat off the main thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, text, new LinkedHashSet<>(online));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        String message = String.format(event.getFormat(), p.getDisplayName(), event.getMessage());
        for (Player r : event.getRecipients()) r.sendMessage(message);
        console.sendMessage(message);
    }

    private void click(StandInPlayer p, int rawSlot) {
        // Only the event is fired: no item moves whether or not it is cancelled, while on Bukkit
        // an uncancelled click changes the inventory.
        InventoryClickEvent event = new InventoryClickEvent(p.getOpenInventory(), rawSlot);
        pluginManager.callEvent(event);
        print("click " + p.getName(), rawSlot + (event.isCancelled() ? " cancelled" : " not cancelled"));
    }

    private void inventory(StandInPlayer p) {
        String tag = "inv " + p.getName();
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        print(tag, view.getTitle() + " (" + top.getSize() + " slots)");
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;
            ItemMeta meta = item.getItemMeta();
            print(tag, i + ": " + item.getType() + " x" + item.getAmount() + (meta.hasDisplayName() ? " " + meta.getDisplayName() : ""));
            if (meta.hasLore()) for (String lore : meta.getLore()) print(tag, "    " + lore);
        }
    }

    private void status(StandInPlayer p) {
        RegisteredServiceProvider<Economy> economy = servicesManager.getRegistration(Economy.class);
        Plugin points = pluginManager.getPlugin("PlayerPoints"), tokens = pluginManager.getPlugin("TokenManager");
        Map<Material, Integer> items = new LinkedHashMap<>();
        for (ItemStack item : p.getInventory().getContents()) if (item != null) items.merge(item.getType(), item.getAmount(), Integer::sum);
        print("status " + p.getName(), "level=" + p.getLevel()
                + " balance=" + (economy == null ? "-" : economy.getProvider().getBalance(p))
                + " points=" + (points instanceof PlayerPoints pp ? pp.getAPI().look(p.getUniqueId()) : "-")
                + " tokens=" + (tokens instanceof TokenManagerPlugin tm ? tm.getTokens(p).getAsLong() : "-")
                + " items=" + items + " dropped=" + ((StandInWorld) p.getWorld()).dropped());
    }

    private StandInWorld world(String name) { return worlds.computeIfAbsent(name, StandInWorld::new); }

    private class StandInWorld implements World {
        private final String name;
        private final List<ItemStack> dropped = new CopyOnWriteArrayList<>();

        StandInWorld(String name) { this.name = name; }

        @Override public String getName() { return name; }

        @Override
        public Item dropItemNaturally(Location location, ItemStack item) {
            // Nothing is spawned, unlike Bukkit. The copy is recorded for the status line and
            // printed, and the returned Item only gives back that copy.
            ItemStack copy = item.clone();
            dropped.add(copy);
            print("drop " + name, copy.getType() + " x" + copy.getAmount() + " at " + location);
            return () -> copy;
        }

        Map<Material, Integer> dropped() {
            Map<Material, Integer> counts = new LinkedHashMap<>();
            for (ItemStack item : dropped) counts.merge(item.getType(), item.getAmount(), Integer::sum);
            return counts;
        }
    }

    /** The host's "give PLAYER MATERIAL [AMOUNT]"; what does not fit is dropped at the player. */
    private class Give extends Command {
        Give() { super("give"); }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            // Only an online player's exact name is accepted, with none of vanilla give's target
            // selectors, and the reply names the Material constant.
            Player p = args.length < 2 ? null : getPlayerExact(args[0]);
            Material material = args.length < 2 ? null : Material.matchMaterial(args[1]);
            if (p == null || material == null || args.length > 2 && !args[2].matches("\\d+")) {
                sender.sendMessage("Usage: /give <online player> <material> [amount]");
                return true;
            }
            int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
            p.getInventory().addItem(new ItemStack(material, amount)).values()
                    .forEach(left -> p.getWorld().dropItemNaturally(p.getLocation(), left));
            sender.sendMessage("Gave " + amount + " " + material + " to " + p.getName());
            return true;
        }
    }

    private class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print("console", message); }
        @Override public String getName() { return "CONSOLE"; }
        /**
         * Grants every permission, while Bukkit's console, as an operator, is still refused nodes
         * whose default is false.
         */
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public boolean isOp() { return true; }
    }

    // ---- Server ----

    @Override public String getName() { return "StandInServer"; }
    /**
     * Fixed version strings, whatever server the plug-in expects.
     */
    @Override public String getVersion() { return "standin-1.0.0 (MC: 1.20.4)"; }
    @Override public String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        // When several online names start with the prefix this returns null, whereas Bukkit picks
        // the one closest in length.
        Player found = null;
        for (Player p : online) {
            if (!p.getName().toLowerCase().startsWith(name.toLowerCase())) continue;
            if (found != null) return null;
            found = p;
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player p : online) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player p : online) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    /** A player seen since the start, online or not; else one who never joined. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }
            @Override public String getName() { return null; }
            @Override public boolean isOnline() { return false; }
        };
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) return true;
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }
}
