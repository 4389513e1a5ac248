// Stand-in for the Bukkit API: the contents of plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class PluginDescriptionFile {
    private final String name, version, main, description;
    private final List<String> authors = new ArrayList<>(), softDepend = new ArrayList<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.description = null;
    }

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> map = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // A missing key here gives the text "null", whereas Bukkit rejects a plugin.yml that lacks
        // name, version or main by throwing InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        description = map.get("description") == null ? null : String.valueOf(map.get("description"));
        if (map.get("author") != null) authors.add(String.valueOf(map.get("author")));
        addAll(authors, map.get("authors"));
        addAll(softDepend, map.get("softdepend"));
    }

    private static void addAll(List<String> to, Object list) {
        if (list instanceof List<?> l) l.forEach(o -> to.add(String.valueOf(o)));
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getDescription() { return description; }
    public List<String> getAuthors() { return authors; }
    public List<String> getSoftDepend() { return softDepend; }
}
