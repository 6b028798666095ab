/* Stand-in: InventoryView of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * A window a player has open: the top inventory, then the player's own below it. Raw slots
 * count the top's slots first, then the bottom's.
 */
public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    String getTitle();

    /** The inventory a raw slot is in, or null outside the window. */
    Inventory getInventory(int rawSlot);

    /** A raw slot as the slot of its own inventory. */
    int convertSlot(int rawSlot);

    ItemStack getItem(int rawSlot);
}
