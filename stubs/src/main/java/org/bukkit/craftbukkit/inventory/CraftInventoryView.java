/* Stand-in: the server's InventoryView, written from this plugin's callers. */
package org.bukkit.craftbukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A window: the top inventory's raw slots first, then the player's own. */
public final class CraftInventoryView implements InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;
    private final String title;
    /** The game's number for this window; 0 for the player's own inventory. */
    private final int containerId;

    public CraftInventoryView(HumanEntity player, Inventory top, Inventory bottom, String title, int containerId) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
        this.title = title;
        this.containerId = containerId;
    }

    public int containerId() {
        return containerId;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + bottom.getSize()) return null;
        return rawSlot < top.getSize() ? top : bottom;
    }

    @Override
    public int convertSlot(int rawSlot) {
        // Only subtracts the top inventory's size. The server's view also reorders the player's
        // slots here, because the window lists the main rows before the hotbar.
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }
}
