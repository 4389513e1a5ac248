// Stand-in for the Bukkit API: per-event handler list (dispatch here is done by the plugin manager).
package org.bukkit.event;

public class HandlerList {}
