/* Stand-in: PlayerInventory of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** A player's own inventory: here slots 0..35, the hotbar first. */
public interface PlayerInventory extends Inventory {
    @Override
    HumanEntity getHolder();
}
