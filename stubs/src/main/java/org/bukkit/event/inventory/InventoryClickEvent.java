/* Stand-in: InventoryClickEvent of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A player clicked a slot of a window. */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot,
            ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = slot;
        this.click = click;
    }

    public ClickType getClick() {
        return click;
    }

    /** The item in the clicked slot, or null. */
    public ItemStack getCurrentItem() {
        return getView().getItem(rawSlot);
    }

    /** The inventory that was clicked, or null outside the window. */
    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    /** The slot in the clicked inventory. */
    public int getSlot() {
        return getView().convertSlot(rawSlot);
    }
}
