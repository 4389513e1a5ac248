// Stand-in for the Bukkit API: in-memory configuration section keeping insertion order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike Bukkit's MemorySection, this stub has no default values and the path separator is always
 * a dot, so contains and isSet always give the same answer.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final String name, path;

    protected MemorySection() { this("", ""); }

    protected MemorySection(String name, String path) {
        this.name = name;
        this.path = path;
    }

    @Override public String getName() { return name; }
    @Override public String getCurrentPath() { return path; }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) {
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    /** The section holding the last key of the path (created when asked), or null. */
    private MemorySection parentOf(String path, boolean create) {
        MemorySection section = this;
        int dot;
        while ((dot = path.indexOf('.')) >= 0) {
            String key = path.substring(0, dot);
            Object next = section.map.get(key);
            if (!(next instanceof MemorySection)) {
                if (!create) return null;
                next = new MemorySection(key, section.child(key));
                section.map.put(key, next);
            }
            section = (MemorySection) next;
            path = path.substring(dot + 1);
        }
        return section;
    }

    private String child(String key) { return path.isEmpty() ? key : path + "." + key; }
    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    @Override public Object get(String path) { return get(path, null); }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection s = parentOf(path, false);
        Object value = s == null ? null : s.map.get(last(path));
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection s = parentOf(path, true);
        String key = last(path);
        // A Map value is turned into a nested section here, whereas Bukkit's set stores the Map as
        // it is.
        if (value == null) s.map.remove(key);
        else if (value instanceof Map<?, ?> m) s.createSection(key, m);
        else s.map.put(key, value);
    }

    @Override public ConfigurationSection createSection(String path) { return createSection(path, Map.of()); }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        MemorySection s = parentOf(path, true);
        String key = last(path);
        MemorySection section = new MemorySection(key, s.child(key));
        s.map.put(key, section);
        values.forEach((k, v) -> section.set(String.valueOf(k), v));
        return section;
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return get(path) != null; }

    private static boolean scalar(Object o) {
        return o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character;
    }

    @Override public String getString(String path) { return getString(path, null); }

    /**
     * Lists, sections and other non-scalar values give def here, whereas Bukkit returns their
     * toString().
     */
    @Override
    public String getString(String path, String def) {
        Object v = get(path);
        return scalar(v) ? String.valueOf(v) : def;
    }

    @Override public boolean isString(String path) { return get(path) instanceof String; }
    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String path) { return getLong(path, 0); }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0); }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }
    @Override public boolean isList(String path) { return get(path) instanceof List; }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) if (scalar(o)) result.add(String.valueOf(o));
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        // Characters in the list are skipped here, while Bukkit adds their char code.
        for (Object o : list) {
            if (o instanceof Number n) result.add(n.intValue());
            else if (o instanceof String s && s.trim().matches("-?\\d+")) result.add(Integer.valueOf(s.trim()));
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    /** This section as nested plain maps, for saving. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[path='" + path + "']"; }
}
