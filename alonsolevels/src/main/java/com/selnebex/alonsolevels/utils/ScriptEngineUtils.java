/*
 * Looks up a JavaScript script engine by trying a fixed set of engine names, first through a
 * default manager and then through a bootstrap-loader manager, and stops at the first hit. If none
 * resolves, it returns the JSEngine plugin's engine when that plugin is enabled; otherwise it logs
 * help text and returns null. Progress and failures go to the log through LocalUtils, framed by
 * colour-coded banner lines.
 */
package com.selnebex.alonsolevels.utils;

import com.vk2gpz.jsengine.JSEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.bukkit.Bukkit;

public class ScriptEngineUtils {

    /**
     * Only the keys are read here, as engine names to try; a HashMap iterates in hash order, not
     * the order of the puts, so that order decides which available name wins.
     */
    private static HashMap<String, Boolean> engines = new HashMap<String,Boolean>() {{
        put("JavaScript", false);
        put("js", false);
        put("nashorn", false);
        put("graal.js", false);
    }};

    /**
     * Uses an empty prefix, no stack traces, an opening banner and a null message list, so total
     * failure prints the built-in help text.
     */
    public static ScriptEngine getScriptEngine() {
        return getScriptEngine("", false, true, null);
    }

    public static ScriptEngine getScriptEngine(boolean debug) {
        return getScriptEngine("", debug, true, null);
    }

    /**
     * Each name gets up to two attempts; a break in either try leaves the loop, so the second
     * attempt for a name runs only when the first failed.
     */
    public static ScriptEngine getScriptEngine(String prefix, boolean debug, boolean notifications, @Nullable List<String> errorMessages) {
        ScriptEngine currentEngine = null;
        // Ensures the first failure prints a red opening banner only when no banner was printed up
        // front, that is, when notifications is false.
        boolean hasNotified = false;
        if(notifications) {
            hasNotified = true;
            LocalUtils.log("&6===========================================================================================");
        }
        for(Map.Entry<String, Boolean> id : engines.entrySet()) {
            try {
                // A new manager is built for every attempt, so nothing found earlier is reused.
                currentEngine = new ScriptEngineManager().getEngineByName(id.getKey());
                if (currentEngine != null) {
                    LocalUtils.logp(prefix, AlonsoUtils.first + "Engine '" + id.getKey() + "' (1) recognized: " +
                            AlonsoUtils.second + currentEngine);
                    break;
                }else{
                    // A missing engine is thrown so that it shares the same logging path as a real
                    // loading error.
                    throw new NullPointerException(id.getKey()+" engine not found! First method.");
                }
            } catch (Throwable t) {
                if(!hasNotified) {
                    LocalUtils.log("&c===========================================================================================");
                    hasNotified = true;
                }
                LocalUtils.log("&c"+prefix+"Failed to load '" + id.getKey() + "' (1)." + (debug?" You'll see an error because of debug mode.":""));
                if(debug)
                    t.printStackTrace();
                LocalUtils.log("&c===========================================================================================");
            }
            // Retry with a manager that uses the bootstrap class loader
            try {
                // With a null loader the manager searches only the bootstrap class loader, which
                // can find engines that the first attempt missed.
                currentEngine = new ScriptEngineManager(null).getEngineByName(id.getKey());
                if(currentEngine != null){
                    LocalUtils.logp(prefix, AlonsoUtils.first+"Engine '"+id.getKey()+"' (2) recognized: "+
                            AlonsoUtils.second+currentEngine);
                    break;
                }else{
                   throw new NullPointerException(id.getKey()+" engine not found! Second method.");
                }
            } catch (Throwable t) {
                LocalUtils.log("&c"+prefix+"Failed to load '"+id.getKey()+"' (2)."+(debug?" You'll see an error because of debug mode.":""));
                if(debug)
                    t.printStackTrace();
                LocalUtils.log("&c===========================================================================================");
            }
        }

        // Reached with a null engine only after both attempts failed for every name.
        if(currentEngine == null) {
            if(Bukkit.getPluginManager().isPluginEnabled("JSEngine")) {
                LocalUtils.log("JSEngine found! Getting and assigning JavaScript engine..");
                // Returns the plugin's engine straight away, so none of the failure text below is
                // logged.
                return JSEngine.getEngine();
            }
            // A null list selects the built-in help; an empty list prints nothing at all, not even
            // the closing banner.
            if(errorMessages == null) {
                LocalUtils.log("&c"+prefix+"&cBackup alternatives failed to start. Your system doesn't have requirements");
                LocalUtils.log("&c"+prefix+"&cto run JavaScript expressions. If the plugin needs to parse javascript");
                LocalUtils.log("&c"+prefix+"&cexpressions to work the plugin might be disabled after this message.");
                LocalUtils.log("&c"+prefix+"&cAs first alternative, you can try installing the plugin called MomoJS. MomoJS");
                LocalUtils.log("&c"+prefix+"&cwill add javascript engine again to your server and make this plugin work.");
                LocalUtils.log("&c"+prefix+"&cDownload latest version here: https://plugin-maker.example/MomoJS");
                LocalUtils.log("&c"+prefix+"&cAs second alternative, you can try installing the plugin called JSEngine. JSEngine");
                LocalUtils.log("&c"+prefix+"&cis a wrapper for Nashron JavaScript engine that allows plugins to access");
                LocalUtils.log("&c"+prefix+"&cJavaScript engine even if the system doesn't have it. This is");
                LocalUtils.log("&c"+prefix+"&cjust an alternative and might not work in all cases. Download the plugin");
                LocalUtils.log("&c"+prefix+"&cdirectly from: https://plugin-maker.example/JSEngine");
                LocalUtils.log("&c"+prefix+"&cOnce downloaded, copy it to plugin folder and restart your server.");
                LocalUtils.log("&c"+prefix+"&cContact the developer if you think this is an error.");
                LocalUtils.log("&c===========================================================================================");
            }else{
                for(String errorMessage : errorMessages) {
                    LocalUtils.log("&c" + prefix + LocalUtils.colorize(errorMessage));
                }
                if(!errorMessages.isEmpty())
                    LocalUtils.log("&c===========================================================================================");
            }
        }
        // Null only when every name failed and the JSEngine plugin is not enabled.
        return currentEngine;
    }
}
