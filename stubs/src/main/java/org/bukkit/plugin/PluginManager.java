// Stand-in for the Bukkit API: plug-in registry, event dispatch and permission registry.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info, Plugin plugin) {}

    private final Server server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();
    private volatile List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    /** Stand-in extra: adds a created plug-in to the registry. */
    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            System.err.println("Error occurred while enabling " + plugin.getName());
            t.printStackTrace();
            disablePlugin(plugin);
        }
    }

    /**
     * Unlike Bukkit, which on disable also unregisters the plug-in's listeners and services, this
     * stub only cancels its scheduler tasks; its handlers stay registered, and callEvent skips
     * them while the plug-in is disabled.
     */
    public void disablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            System.err.println("Error occurred while disabling " + plugin.getName());
            t.printStackTrace();
        }
        server.getScheduler().cancelTasks(plugin);
    }

    /**
     * This stub registers handlers for a plug-in that is not enabled, where Bukkit throws
     * IllegalPluginAccessException.
     */
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            methods.addAll(List.of(c.getDeclaredMethods()));
        }
        List<Handler> list = new ArrayList<>(handlers);
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            list.add(new Handler(listener, m, info, plugin));
        }
        list.sort(Comparator.comparing(h -> h.info().priority()));
        handlers = list;
    }

    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (!h.plugin().isEnabled() || !h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass event " + event.getEventName() + " to " + h.plugin().getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName().toLowerCase(), perm) != null) {
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
        }
    }

    public Permission getPermission(String name) { return permissions.get(name.toLowerCase()); }
}
