/* Stand-in: the server's BlockStateMeta, written from this plugin's callers. */
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.item.ItemStack;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.craftbukkit.block.CraftContainer;
import org.bukkit.inventory.meta.BlockStateMeta;

/** A container item's meta: the contents its block keeps, or none until some are set. */
public final class CraftMetaBlockState extends CraftMetaItem implements BlockStateMeta {
    private final Material type;
    /** The kept contents, or null. */
    private ItemStack[] contents;

    CraftMetaBlockState(Material type) {
        this.type = type;
    }

    @Override
    void copyFrom(CraftMetaItem from) {
        super.copyFrom(from);
        if (from instanceof CraftMetaBlockState) contents = copy(((CraftMetaBlockState) from).contents);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && contents == null;
    }

    @Override
    public boolean hasBlockState() {
        return contents != null;
    }

    /** A new copy of the block's state, its inventory holding copies of the contents. */
    @Override
    public BlockState getBlockState() {
        return CraftContainer.of(type, contents == null ? null : copy(contents));
    }

    @Override
    public void setBlockState(BlockState blockState) {
        if (!(blockState instanceof CraftContainer)) {
            throw new IllegalArgumentException("Invalid blockState for " + type);
        }
        // Accepts the state of any container, whatever its block, and keeps only its contents. The
        // server checks that the state fits this item's material, and it keeps the whole block
        // entity, including a custom name or lock.
        contents = copy(((CraftInventory) ((Container) blockState).getSnapshotInventory()).handles());
    }

    private static ItemStack[] copy(ItemStack[] stacks) {
        if (stacks == null) return null;
        ItemStack[] out = new ItemStack[stacks.length];
        for (int i = 0; i < stacks.length; i++) out[i] = stacks[i].copy();
        return out;
    }

    @Override
    public CraftMetaBlockState clone() {
        return (CraftMetaBlockState) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ItemStack[] other = ((CraftMetaBlockState) o).contents;
        if (contents == null || other == null) return contents == other;
        if (contents.length != other.length) return false;
        for (int i = 0; i < contents.length; i++) {
            if (!ItemStack.matches(contents[i], other[i])) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (contents == null ? 0 : contents.length);
    }
}
