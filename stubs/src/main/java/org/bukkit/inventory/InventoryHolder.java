/* Stand-in: InventoryHolder of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory;

/** Something that has an inventory. */
public interface InventoryHolder {
    Inventory getInventory();
}
