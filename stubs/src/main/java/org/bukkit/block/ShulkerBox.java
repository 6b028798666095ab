/* Stand-in: ShulkerBox of the Bukkit API, written from this plugin's callers. */
package org.bukkit.block;

/** A shulker box's state. */
public interface ShulkerBox extends Container {
}
