/* Stand-in: the server's CraftItemStack, shaped as the plugin reaches it by reflection. */
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** A Bukkit stack that reads and writes through to a server stack (none for an empty one). */
public final class CraftItemStack extends ItemStack {
    private net.minecraft.world.item.ItemStack handle;

    private CraftItemStack(net.minecraft.world.item.ItemStack handle) {
        this.handle = handle;
    }

    /** A mirror of the server stack: changes to either show in both. */
    public static CraftItemStack asCraftMirror(net.minecraft.world.item.ItemStack original) {
        return new CraftItemStack(original == null || original.isEmpty() ? null : original);
    }

    /** A new server stack holding a copy of the Bukkit stack; EMPTY for none. */
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack original) {
        if (original instanceof CraftItemStack) {
            net.minecraft.world.item.ItemStack handle = ((CraftItemStack) original).handle;
            return handle == null ? net.minecraft.world.item.ItemStack.EMPTY : handle.copy();
        }
        if (original == null || original.getType().isAir() || original.getAmount() <= 0) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        CraftMetaItem meta = original.hasItemMeta()
                ? (CraftMetaItem) CraftItemFactory.INSTANCE.asMetaFor(original.getItemMeta(), original.getType()) : null;
        return new net.minecraft.world.item.ItemStack(original.getType(), original.getAmount(), meta);
    }

    @Override
    public Material getType() {
        return handle == null ? Material.AIR : handle.getItem();
    }

    @Override
    public int getAmount() {
        return handle == null ? 0 : handle.getCount();
    }

    @Override
    public void setAmount(int amount) {
        if (handle == null) return;
        handle.setCount(amount);
        if (amount == 0) handle = null;
    }

    @Override
    public boolean hasItemMeta() {
        return handle != null && handle.getData() != null && !handle.getData().isEmpty();
    }

    @Override
    public ItemMeta getItemMeta() {
        if (handle == null) return null;
        return handle.getData() == null ? CraftItemFactory.INSTANCE.getItemMeta(handle.getItem()) : handle.getData().clone();
    }

    @Override
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (handle == null) return false;
        if (itemMeta == null) {
            handle.setData(null);
            return true;
        }
        CraftMetaItem fit = (CraftMetaItem) CraftItemFactory.INSTANCE.asMetaFor(itemMeta, handle.getItem());
        if (fit == null) return false;
        handle.setData(fit.isEmpty() ? null : fit);
        return true;
    }

    @Override
    public CraftItemStack clone() {
        return new CraftItemStack(handle == null ? null : handle.copy());
    }
}
