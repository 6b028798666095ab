/* Stand-in: InventoryType of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event.inventory;

/** The kinds of inventory, with their usual sizes (a player's own: 36 slots here). */
public enum InventoryType {
    CHEST(27), DISPENSER(9), DROPPER(9), FURNACE(3), WORKBENCH(10), CRAFTING(5), ENCHANTING(2),
    BREWING(5), PLAYER(36), CREATIVE(9), MERCHANT(3), ENDER_CHEST(27), ANVIL(3), BEACON(1),
    HOPPER(5), SHULKER_BOX(27), BARREL(27);

    private final int size;

    InventoryType(int size) {
        this.size = size;
    }

    public int getDefaultSize() {
        return size;
    }

    /** Where a slot sits in its window. */
    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
