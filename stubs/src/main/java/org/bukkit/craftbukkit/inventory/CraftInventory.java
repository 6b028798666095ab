/* Stand-in: the server's Inventory, written from this plugin's callers. */
package org.bukkit.craftbukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Slots of server stacks; items read out are mirrors of them, items put in are copied. */
public class CraftInventory implements Inventory {
    private final InventoryType type;
    private final net.minecraft.world.item.ItemStack[] items;
    private final InventoryHolder holder;
    private final String title;

    public CraftInventory(InventoryType type, int size, InventoryHolder holder, String title) {
        this.type = type;
        this.items = new net.minecraft.world.item.ItemStack[size];
        Arrays.fill(items, net.minecraft.world.item.ItemStack.EMPTY);
        this.holder = holder;
        this.title = title;
    }

    /** The live server stacks. */
    public net.minecraft.world.item.ItemStack[] handles() {
        return items;
    }

    /** The window title, or null for the kind's own. */
    public String getTitle() {
        return title;
    }

    /** Told of each slot set through the API. */
    protected void changed(int slot) {
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index].isEmpty() ? null : CraftItemStack.asCraftMirror(items[index]);
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = CraftItemStack.asNMSCopy(item);
        changed(index);
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) out[i] = getItem(i);
        return out;
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected "
                    + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public void clear() {
        for (int i = 0; i < items.length; i++) setItem(i, null);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
