/* Stand-in: the server's Container block state, written from this plugin's callers. */
package org.bukkit.craftbukkit.block;

import net.minecraft.world.item.ItemStack;
import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

/** The state of a container block as an item keeps it: its kind and its contents. */
public class CraftContainer implements Container {
    private final Material type;
    private final CraftInventory inventory;

    CraftContainer(Material type, ItemStack[] contents) {
        this.type = type;
        this.inventory = new CraftInventory(inventoryType(type), size(type), this, null);
        if (contents != null) {
            for (int i = 0; i < contents.length && i < inventory.getSize(); i++) inventory.handles()[i] = contents[i];
        }
    }

    /** A state of that kind holding these contents (taken as they are), or empty for null. */
    public static CraftContainer of(Material type, ItemStack[] contents) {
        return type.name().endsWith("SHULKER_BOX") ? new CraftShulkerBox(type, contents) : new CraftContainer(type, contents);
    }

    /** How many slots a container block of that kind has; 0 for other things. */
    public static int size(Material type) {
        InventoryType kind = inventoryType(type);
        return kind == null ? 0 : kind.getDefaultSize();
    }

    private static InventoryType inventoryType(Material type) {
        if (type.name().endsWith("SHULKER_BOX")) return InventoryType.SHULKER_BOX;
        switch (type) {
            case CHEST:
            case TRAPPED_CHEST:
                return InventoryType.CHEST;
            case BARREL:
                return InventoryType.BARREL;
            case HOPPER:
                return InventoryType.HOPPER;
            case DISPENSER:
                return InventoryType.DISPENSER;
            case DROPPER:
                return InventoryType.DROPPER;
            case FURNACE:
                return InventoryType.FURNACE;
            default:
                return null;
        }
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getSnapshotInventory() {
        return inventory;
    }
}
