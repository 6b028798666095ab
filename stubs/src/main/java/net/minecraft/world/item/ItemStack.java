/* Stand-in: the server's own item stack, shaped as the plugin reaches it by reflection. */
package net.minecraft.world.item;

import org.bukkit.Material;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;

/** An item, its count and its data (here the meta itself); EMPTY for no item. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Material.AIR, 0, null);

    private final Material item;
    private int count;
    /** The item's data, or null where it has none. */
    private CraftMetaItem data;

    public ItemStack(Material item, int count, CraftMetaItem data) {
        this.item = item;
        this.count = count;
        this.data = data;
    }

    public Material getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public CraftMetaItem getData() {
        return data;
    }

    public void setData(CraftMetaItem data) {
        this.data = data;
    }

    public boolean isEmpty() {
        return this == EMPTY || item.isAir() || count <= 0;
    }

    /** An independent copy; EMPTY stays EMPTY. */
    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, data == null ? null : data.clone());
    }

    /** The same item, count and data. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        boolean noData = a.data == null || a.data.isEmpty();
        return a.item == b.item && a.count == b.count
                && (noData ? b.data == null || b.data.isEmpty() : a.data.equals(b.data));
    }

    @Override
    public String toString() {
        return count + " " + item.getKey().getKey();
    }
}
