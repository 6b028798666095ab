/* Stand-in: MapMeta of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory.meta;

import org.bukkit.Color;

/** The meta of a map. */
public interface MapMeta extends ItemMeta {
    boolean hasColor();

    Color getColor();
}
