// Stand-in for the Bukkit API: base class of all events.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() { this(false); }
    public Event(boolean isAsync) { this.async = isAsync; }

    public abstract HandlerList getHandlers();
    public String getEventName() { return getClass().getSimpleName(); }
    public final boolean isAsynchronous() { return async; }
}
