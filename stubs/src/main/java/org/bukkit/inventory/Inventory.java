/* Stand-in: Inventory of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** Slots of items. Empty slots read as null. */
public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    void clear();

    InventoryType getType();

    InventoryHolder getHolder();
}
