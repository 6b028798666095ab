/* Stand-in: World of the Bukkit API, written from this plugin's callers. */
package org.bukkit;

/** A world, known here by its name. */
public interface World {
    String getName();
}
