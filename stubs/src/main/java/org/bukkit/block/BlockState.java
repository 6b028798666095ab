/* Stand-in: BlockState of the Bukkit API, written from this plugin's callers. */
package org.bukkit.block;

import org.bukkit.Material;

/** A block as it stands, here the state a block item keeps. */
public interface BlockState {
    Material getType();
}
