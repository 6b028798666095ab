/* Stand-in: the server's ShulkerBox block state, written from this plugin's callers. */
package org.bukkit.craftbukkit.block;

import net.minecraft.world.item.ItemStack;
import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;

/** A shulker box's state. */
public final class CraftShulkerBox extends CraftContainer implements ShulkerBox {
    CraftShulkerBox(Material type, ItemStack[] contents) {
        super(type, contents);
    }
}
