/* Stand-in: Container of the Bukkit API, written from this plugin's callers. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A block that holds items: a chest, barrel, hopper, shulker box... */
public interface Container extends BlockState, InventoryHolder {
    /** The contents; for a state taken from an item, the same as the snapshot inventory. */
    @Override
    Inventory getInventory();

    /** The contents of this copy of the state. */
    Inventory getSnapshotInventory();
}
