/* Stand-in: Listener of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}
