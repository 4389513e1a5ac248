package com.selnebex.alonsolevels;

import com.selnebex.standin.StandInServer;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in, as built, in the stand-in server; each test types input lines as a user would.
 */
abstract class PluginTest {

	@TempDir
	File root;
	StandInServer server;
	AlonsoLevels plugin;

	/**
	 * Sets a key of a shipped file in the data folder before the plug-in starts (path, value pairs).
	 */
	void set(String file, Object... pairs) throws Exception {
		File target = new File(root, "plugins/AlonsoLevels/" + file);
		YamlConfiguration config = target.exists() ? YamlConfiguration.loadConfiguration(target)
				: YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/" + file), StandardCharsets.UTF_8));
		for (int i = 0; i < pairs.length; i += 2)
			config.set((String) pairs[i], pairs[i + 1]);
		config.save(target);
	}

	void start(String... without) {
		server = new StandInServer(root, Set.of(without));
		server.loadPlugin(getClass().getClassLoader());
		server.enablePlugins();
		plugin = AlonsoLevels.getInstance();
		take("console");
	}

	/**
	 * Stops the server and starts a new one on the same folder, after setting the given keys of config.yml.
	 */
	void restart(Object... config) throws Exception {
		server.stop();
		seen.clear();
		if (config.length > 0) set("config.yml", config);
		start();
	}

	/**
	 * Types each line, letting the scheduler run after each so that async loads and saves finish.
	 */
	void run(String... lines) {
		for (String line : lines) {
			server.handle(line);
			server.tick(2);
		}
	}

	/**
	 * What the player (or "console") received since the last call, colour codes stripped.
	 */
	List<String> take(String name) {
		List<String> lines = server.received(name).stream().skip(taken(name)).collect(Collectors.toList());
		seen.put(name, taken(name) + lines.size());
		return lines.stream().map(line -> line.replaceAll("§.", "")).collect(Collectors.toList());
	}

	private final java.util.Map<String, Integer> seen = new java.util.HashMap<>();

	private int taken(String name) {
		return seen.getOrDefault(name, 0);
	}

	@AfterEach
	void stop() {
		if (server != null) server.stop();
	}
}
