// Stand-in for the Bukkit API: registry of service providers by service class.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * This stub has no unregister, unregisterAll or load methods, which Bukkit's services manager
 * declares.
 */
public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        providers.sort(Comparator.comparing(p -> -p.getPriority().ordinal()));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> found = new ArrayList<>();
        for (RegisteredServiceProvider<?> p : providers) if (p.getService() == service) found.add((RegisteredServiceProvider<T>) p);
        return found;
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Collection<RegisteredServiceProvider<T>> found = getRegistrations(service);
        return found.isEmpty() ? null : found.iterator().next();
    }
}
