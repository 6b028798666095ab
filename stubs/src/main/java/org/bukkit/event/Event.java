/* Stand-in: Event of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event;

/** Something that happened, handed to the listeners that registered for its class. */
public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
