/* Stand-in: HumanEntity of the Bukkit API, written from this plugin's callers. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A human: a player, with inventories and a window open. */
public interface HumanEntity extends Entity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    /** Opens a window on an inventory, closing the one open before. */
    InventoryView openInventory(Inventory inventory);

    /** Closes the open window, back to the player's own inventory. */
    void closeInventory();

    /** The open window; the player's own inventory when none is open. */
    InventoryView getOpenInventory();

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    GameMode getGameMode();

    void setGameMode(GameMode mode);
}
