/* Stand-in: BlockStateMeta of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

/** The meta of a block item that keeps its block's state, such as a shulker box's contents. */
public interface BlockStateMeta extends ItemMeta {
    boolean hasBlockState();

    /** A copy of the state; changes count once given back with setBlockState. */
    BlockState getBlockState();

    void setBlockState(BlockState blockState);
}
