/* Stand-in: LeatherArmorMeta of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory.meta;

import org.bukkit.Color;

/** The meta of dyed leather armour. */
public interface LeatherArmorMeta extends ItemMeta {
    Color getColor();
}
