/* Stand-in: ItemStack of the Paper API, written from this plugin's callers. */
package org.bukkit.inventory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** An item, how many, and its meta. The server's own mirror (CraftItemStack) overrides it all. */
public class ItemStack implements Cloneable {
    private Material type = Material.AIR;
    private int amount;
    private ItemMeta meta;

    protected ItemStack() {
    }

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** Whether the meta holds anything. */
    public boolean hasItemMeta() {
        return !Bukkit.getItemFactory().equals(meta, null);
    }

    /** A copy of the meta; changes count once given back with setItemMeta. */
    public ItemMeta getItemMeta() {
        return meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta.clone();
    }

    /** Keeps a copy of the meta; false where it does not fit this kind of item. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        ItemMeta fit = Bukkit.getItemFactory().asMetaFor(itemMeta, type);
        if (fit == null) return false;
        meta = fit;
        return true;
    }

    /** Paper's: the game's translation key of this item. */
    public String translationKey() {
        return getType().translationKey();
    }

    /** The same item and meta, whatever the amount. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return getType() == stack.getType() && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || Bukkit.getItemFactory().equals(getItemMeta(), stack.getItemMeta()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && getAmount() == ((ItemStack) o).getAmount() && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        int hash = 31 + getType().hashCode();
        hash = hash * 31 + getAmount();
        return hash * 31 + (hasItemMeta() ? getItemMeta().hashCode() : 0);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + getType() + " x " + getAmount() + (hasItemMeta() ? ", " + getItemMeta() : "") + "}";
    }
}
