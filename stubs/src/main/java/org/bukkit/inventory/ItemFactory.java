/* Stand-in: ItemFactory of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Makes the meta of each kind of item. */
public interface ItemFactory {
    /** A new, empty meta for the material. */
    ItemMeta getItemMeta(Material material);

    /** Whether two metas hold the same; null counts as an empty meta. */
    boolean equals(ItemMeta meta1, ItemMeta meta2);

    /** A copy of the meta as the material's kind of meta, or null where it does not fit. */
    ItemMeta asMetaFor(ItemMeta meta, Material material);
}
