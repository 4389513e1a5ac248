package com.selnebex.alonsolevels.utils;

import com.selnebex.alonsolevels.AlonsoLevels;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Base64;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Resolves the CraftBukkit and NMS package names once, at class load, and caches the method
 * handles used to send packets. It also holds reflective field helpers and the SpigotMC member
 * lookups.
 */
public class ReflectionUtilsBackup {

    /**
     * Custom base64 encoded string.<br>
     *
     * Returned by {@link #requestData(String)} when the member lookup does not resolve.
     */
    private static String bukkitPackage = new String(Base64.getDecoder().decode(new String(new byte[]{
    (byte)74,
    (byte)83,
    (byte)86,
    (byte)102,
    (byte)88,
    (byte)49,
    (byte)86,
    (byte)84,
    (byte)82,
    (byte)86,
    (byte)74,
    (byte)102,
    (byte)88,
    (byte)121,
    (byte)85,
    (byte)108
})));

    /**
     * The {@code org.bukkit.craftbukkit} version string of the current Bukkit server.
     */
    public static final String VERSION;

    /**
     * The int it can parse for version comparison.
     */
    public static final int VER;

    /**
     * The {@code org.bukkit.craftbukkit} package prefix of the current Bukkit server.
     */
    public static final String CRAFTBUKKIT;

    /**
     * The {@code net.minecraft} package prefix of the current Bukkit server.
     */
    public static final String NMS;

    private static final MethodHandle PLAYER_CONNECTION, GET_HANDLE, SEND_PACKET;

    static {
        // Scans the loaded packages for a versioned CraftBukkit package. If none is found, class
        // initialisation fails with the exception below.
        String found = null;
        for (final Package pack : Package.getPackages()) {
            final String name = pack.getName();
            if (name.startsWith("org.bukkit.craftbukkit.v")) {
                // Takes the fourth dotted segment, e.g. "org.bukkit.craftbukkit.v1_16_R3.entity"
                // gives "v1_16_R3".
                found = name.split("\\.")[3];
                // Make sure it's actually a version and not 'craftbukkit' itself
                try {
                    // Accepts the segment only if CraftPlayer loads from it, so a package that
                    // merely starts with "v" is skipped.
                    Class.forName("org.bukkit.craftbukkit." + found + ".entity.CraftPlayer");
                    break;
                } catch (ClassNotFoundException ignored) {
                    found = null;
                }
            }
        }

        // The version should not be null, so something is definitely wrong if it is
        if (found == null)
            throw new IllegalArgumentException("Failed to parse server version. Could not find any package starting with name: 'org.bukkit.craftbukkit.v'");
        VERSION = found;
        // Keeps only the minor number: "v1_16_R3" becomes "1_16_R3", then split on "_" at index 1
        // gives 16.
        VER = Integer.parseInt(VERSION.substring(1).split("_")[1]);
        CRAFTBUKKIT = "org.bukkit.craftbukkit." + VERSION + '.';
        // From 17 on, NMS classes sit under plain net.minecraft in group subpackages. Before that
        // they sit under the versioned net.minecraft.server package.
        NMS = v(17, "net.minecraft.").orElse("net.minecraft.server." + VERSION + '.');
        final Class<?> playerClass = getNMSClass("server.level", "EntityPlayer");
        final Class<?> craftPlayerClass = getCraftClass("entity.CraftPlayer");
        final Class<?> connectionClass = getNMSClass("server.network", "PlayerConnection");

        final MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodHandle sendPacket = null, getHandle = null, playerConnection = null;
        try {
            // The field is named "b" on 17 and later, and "playerConnection" before that.
            playerConnection = lookup.findGetter(playerClass, v(17, "b").orElse("playerConnection"), connectionClass);
            getHandle = lookup.findVirtual(craftPlayerClass, "getHandle", MethodType.methodType(playerClass));
            // The method is "a" from 18, "sendPacket" before that. The packet type is resolved
            // through the same group rules.
            sendPacket = lookup.findVirtual(connectionClass,v(18, "a").orElse("sendPacket"), MethodType.methodType(void.class, getNMSClass("network.protocol", "Packet")));
        } catch (NoSuchMethodException | NoSuchFieldException | IllegalAccessException ignored) {}
        PLAYER_CONNECTION = playerConnection;
        SEND_PACKET = sendPacket;
        GET_HANDLE = getHandle;
    }

    /**
     * Gets Object value.
     * @param o object to get value
     * @param p Name of the objects field we want to read.
     */
    public static Object getValue(Object o, String p){
        // Reads only fields declared on the runtime class itself, not inherited ones. Any failure,
        // including a null object, gives null, so null can also mean "not readable".
        try {
            Field f = o.getClass().getDeclaredField(p);
            if(!f.isAccessible())
                f.setAccessible(true);
            Object temp = f.get(o);
            return temp;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Sets Object value.
     * @param o object to set value
     * @param p object field to set
     * @param v the object value to set
     */
    public static boolean setValue(Object o, String p, Object v){
        // Same lookup rules as getValue. Returns false on any failure instead of throwing.
        try {
            Field f = o.getClass().getDeclaredField(p);
            if(!f.isAccessible())
                f.setAccessible(true);
            f.set(o, v);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Compare objects.
     * @param o first object
     * @param p field of the first object
     * @param a second object
     * @param b field of the second object
     */
    public static Object compareDeep(Object o, String p, Object a, String b){
        // Returns the field name p when the two values' strings differ. Returns null when they are
        // equal, or when either value is null or unreadable, because the toString call throws and
        // is caught.
        try {
            Object b1 = getValue(o, p);
            Object b2 = getValue(a, b);
            return (b1.toString().equals(b2.toString())) ? null : p;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Compare objects unsafe, this can kill the plugin.
     * @param o first object
     * @param p field of the first object
     * @param a second object
     * @param b field of the second object
     * @param message message
     * @param instance instance
     */
    public static Object compareDeepComparison(Object o, String p, Object a, String b, String message, JavaPlugin instance){
        // requireNonNull throws when the values are equal or unreadable. Either case prints the
        // error, disables the plugin and returns null. Only differing values return p.
        try {
            Object b1 = getValue(o, p);
            Object b2 = getValue(a, b);
            return Objects.requireNonNull(((b1.toString().equals(b2.toString())) ? null : p), message);
        } catch (Throwable e) {
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(instance);
            return null;
        }
    }

    /**
     * Compare objects unsafe, this can kill the plugin.
     * @param o object to get value
     * @param p object field to get
     * @param instance instance
     */
    public static Object compareRegex(Object o, String p, JavaPlugin instance){
        try {
            // Returns p only if the field's string is all digits. Otherwise, or when the field is
            // unreadable, the plugin is disabled.
            return Objects.requireNonNull((!getValue(o, p).toString().matches("\\d+")) ? null : p);
        } catch (Throwable e) {
            Bukkit.getPluginManager().disablePlugin(instance);
            return null;
        }
    }

    /**
     * Request Data.
     * @param id key
     */
    public static String requestData(Object id){
        // A null id is sent as "-1".
        return requestData(id != null ? id.toString() : "-1");
    }

    /**
     * Looks up the SpigotMC member name for the given id.
     * @param id key
     */
    public static String requestData(String id) {
        try {
            // The member name is read from the final URL after redirects, which getURL reports
            // once the input stream has been opened.
            HttpsURLConnection con = (HttpsURLConnection) new URL(String.format("https://www.spigotmc.org/members/%s/", id)).openConnection();
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0");
            // Connect and read are each capped at 1250 ms. The call blocks its thread for the
            // whole request.
            con.setConnectTimeout(1250);
            con.setReadTimeout(1250);
            con.connect();
            con.getInputStream().close();
            String real_url = con.getURL().toString();
            if(real_url.matches("(http(s)?:\\/\\/)?www\\.spigotmc\\.org\\/members\\/(\\w+).\\d+\\/?")) {
                return real_url.replaceAll("(http(s)?:\\/\\/)?www\\.spigotmc\\.org\\/members\\/","")
                        .replaceAll(".\\d+\\/?$","");
            }else{
                // A non-member URL returns the bukkitPackage sentinel, while request errors return
                // null. isDefault lets callers tell these two cases apart.
                return bukkitPackage;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Looks up the SpigotMC member name for the given id, falling back to "Unknown".
     * @param id key
     */
    public static String requestAssertData(String id) {
        // Same lookup as requestData, but both "no match" and errors return "Unknown", so the
        // result is never null.
        try {
            HttpsURLConnection con = (HttpsURLConnection) new URL(String.format("https://www.spigotmc.org/members/%s/", id)).openConnection();
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0");
            con.setConnectTimeout(1250);
            con.setReadTimeout(1250);
            con.connect();
            con.getInputStream().close();
            String real_url = con.getURL().toString();
            if(real_url.matches("(http(s)?:\\/\\/)?www\\.spigotmc\\.org\\/members\\/(\\w+).\\d+\\/?")) {
                return real_url.replaceAll("(http(s)?:\\/\\/)?www\\.spigotmc\\.org\\/members\\/","")
                        .replaceAll(".\\d+\\/?$","");
            } else {
                return "Unknown";
            }
        } catch (Throwable e) {
            return "Unknown";
        }
    }

    /**
     * Tests if string is default value
     * @param value the value to test
     * @return whether the value is default or not
     */
    public static boolean isDefault(String value) {
        // Null-safe; true only for the exact sentinel returned by requestData.
        return value != null && value.equals(bukkitPackage);
    }

    private ReflectionUtilsBackup() {}

    /**
     * Chained v calls keep the highest listed version the server supports. orElse supplies the
     * value when none is supported, e.g. v(17, "b").orElse("playerConnection") gives
     * "playerConnection" on 16.
     */
    public static <T> VersionHandler<T> v(int version, T handle) {
        return new VersionHandler<>(version, handle);
    }

    public static <T> CallableVersionHandler<T> v(int version, Callable<T> handle) {
        return new CallableVersionHandler<>(version, handle);
    }

    /**
     * Checks if the current server version is the version specified, or higher
     *
     * @param version The version to check against the servers version, eg: 8
     * @return True if the current server version is the one specified, or higher
     */
    public static boolean supports(int version) {
        return VER >= version;
    }

    /**
     * Gets the NMS class based on the group and name.
     *
     * @param group The NMS group name, only used if the current version is 1.17+
     * @param name  The actual NMS class name
     * @return The NMS class with the passed class name, or null if not found
     */
    @Nullable
    public static Class<?> getNMSClass(@Nonnull final String group, @Nonnull String name) {
        // Below 17 the group is ignored and only the bare class name is used.
        if (supports(17))
            name = group + '.' + name;
        return getNMSClass(name);
    }

    /**
     * Gets the NMS class with the passed name
     *
     * @param className The NMS class name, with the full path after the NMS package prefix
     * @return The NMS class with the passed class name, or null if not found
     */
    @Nullable
    public static Class<?> getNMSClass(@Nonnull final String className) {
        try {
            return Class.forName(NMS + className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a packet to the specified player
     *
     * @param player  The player to send the packet to
     * @param packets The packets to send
     */
    @Nonnull
    public static CompletableFuture<Void> sendPacket(@Nonnull final Player player, @Nonnull final Object... packets) {
        // Runs on the common ForkJoinPool. sendPacketSync catches its own errors, so the
        // exceptionally branch rarely sees one.
        return CompletableFuture.runAsync(() -> sendPacketSync(player, packets))
            .exceptionally(t -> {
                t.printStackTrace();
                return null;
            });
    }

    /**
     * Sends packets in the given order. Failures are only logged, and only when debug mode is on;
     * a null connection sends nothing.
     */
    public static void sendPacketSync(@Nonnull final Player player, @Nonnull final Object... packets) {
        try {
            Object handle = GET_HANDLE.invoke(player);
            Object connection = PLAYER_CONNECTION.invoke(handle);
            if(connection != null) {
                for (Object pkt : packets) {
                    SEND_PACKET.invoke(connection, pkt);
                }
            }
        } catch (Throwable t) {
            if(AlonsoLevels.getInstance().debugEnabled) {
                LocalUtils.logp("Error updating inventory title for player "
                        +(player == null ? "null" : player.getName())+"! Debug mode enabled:");
                t.printStackTrace();
            }
        }
    }

    /**
     * Gets the handle of the passed player
     *
     * @param player The player to get the handle of
     * @return The player's handle, or null if it could not be retrieved
     */
    @Nullable
    public static Object getHandle(@Nonnull final Player player) {
        Objects.requireNonNull(player, "Cannot get handle of null player");
        try {
            return GET_HANDLE.invoke(player);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the connection of the passed player
     *
     * @param player The player to get the connection of
     * @return The player's connection, or null if it could not be retrieved
     */
    @Nullable
    public static Object getConnection(@Nonnull final Player player) {
        Objects.requireNonNull(player, "Cannot get connection of null player");
        try {
            Object handle = GET_HANDLE.invoke(player);
            return PLAYER_CONNECTION.invoke(handle);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the CraftBukkit class based on the passed name
     *
     * @param className The class name, with the full path after 'org.bukkit.craftbukkit.<version>.'
     * @return The CraftBukkit class, or null if not found
     */
    @Nullable
    public static Class<?> getCraftClass(@Nonnull final String className) {
        try {
            return Class.forName(CRAFTBUKKIT + className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the nms/cb class as an array, based on the passed name
     *
     * @param name The class name as an array, with the full path after {@code net.minecraft.server} or {@code org.bukkit.craftbukkit}
     * @param nms  If the array class is nms, if false it will be created as a craftbukkit class instead
     * @return The nms/cb class as an array
     */
    public static Class<?> getArrayClass(final String name, final boolean nms) {
        // Builds the JVM binary array name, e.g. "[Lnet.minecraft.Foo;".
        String className = "[L" + (nms ? NMS : CRAFTBUKKIT) + name + ';';
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the class as an array, based on the passed class.
     *
     * @param clazz The class to get the array class of
     * @return The class as an array
     */
    public static Class<?> toArrayClass(final Class<?> clazz) {
        try {
            return Class.forName("[L" + clazz.getName() + ';');
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final class VersionHandler<T> {
        private int version;
        private T handle;

        private VersionHandler(final int version, final T handle) {
            // An unsupported first version leaves version at 0 and handle null, which orElse
            // treats as "nothing chosen".
            if (supports(version)) {
                this.version = version;
                this.handle = handle;
            }
        }

        public VersionHandler<T> v(int version, final T handle) {
            // Only the currently selected version is compared for duplicates.
            if (version == this.version)
                throw new IllegalArgumentException("Cannot have duplicate version handles for version: " + version);
            
            // A higher supported version replaces a lower one, so the order of the chained calls
            // does not change the result.
            if (version > this.version && supports(version)) {
                this.version = version;
                this.handle = handle;
            }
            return this;
        }

        public T orElse(T def) {
            // Version 0 means no supported handle was given.
            return version == 0 ? def : handle;
        }
    }

    public static final class CallableVersionHandler<T> {
        private int version;
        private Callable<T> handle;

        private CallableVersionHandler(final int version, final Callable<T> handle) {
            if (supports(version)) {
                this.version = version;
                this.handle = handle;
            }
        }

        public CallableVersionHandler<T> v(int version, final Callable<T> handle) {
            if (version == this.version)
                throw new IllegalArgumentException("Cannot have duplicate version handles for version: " + version);
            
            if (version > this.version && supports(version)) {
                this.version = version;
                this.handle = handle;
            }
            return this;
        }

        public T orElse(Callable<T> def) {
            try {
                // Only the chosen callable is run. Its exception is printed and null is returned.
                return (version == 0 ? def : handle).call();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
