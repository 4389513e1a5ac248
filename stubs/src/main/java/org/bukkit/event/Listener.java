// Stand-in for the Bukkit API: marker for classes holding event handlers.
package org.bukkit.event;

public interface Listener {}
