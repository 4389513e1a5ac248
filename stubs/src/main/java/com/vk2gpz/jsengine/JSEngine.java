// Stand-in for the JSEngine plug-in: hands out a Nashorn JavaScript engine.
package com.vk2gpz.jsengine;

import javax.script.ScriptEngine;
import org.bukkit.plugin.java.JavaPlugin;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class JSEngine extends JavaPlugin {
    public static ScriptEngine getEngine() { return new NashornScriptEngineFactory().getScriptEngine(); }
}
