/* Stand-in: the server's ItemFactory, written from this plugin's callers. */
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.craftbukkit.block.CraftContainer;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

/** Gives each kind of item its kind of meta: container items a block state, books stored enchantments. */
public final class CraftItemFactory implements ItemFactory {
    public static final CraftItemFactory INSTANCE = new CraftItemFactory();

    private CraftItemFactory() {
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material.isAir()) return null;
        if (CraftContainer.size(material) > 0) return new CraftMetaBlockState(material);
        if (material == Material.ENCHANTED_BOOK) return new CraftMetaEnchantedBook();
        return new CraftMetaItem();
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == null || meta2 == null) {
            ItemMeta other = meta1 == null ? meta2 : meta1;
            return other == null || ((CraftMetaItem) other).isEmpty();
        }
        return meta1.equals(meta2);
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        CraftMetaItem fit = (CraftMetaItem) getItemMeta(material);
        if (fit != null) fit.copyFrom((CraftMetaItem) meta);
        return fit;
    }
}
