/* Stand-in: InventoryDragEvent of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event.inventory;

import java.util.Map;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A player dragged items over slots of a window (new items by raw slot). */
public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right,
            Map<Integer, ItemStack> slots) {
        super(what);
    }
}
