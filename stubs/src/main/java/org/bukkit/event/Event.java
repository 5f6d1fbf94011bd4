// Stand-in for Paper's org.bukkit.event.Event, holding the cancelled flag of the stand-in's
// cancellable events.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
