/* Stand-in: PotionMeta of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionEffect;

/** The meta of a potion. */
public interface PotionMeta extends ItemMeta {
    boolean hasColor();

    Color getColor();

    List<PotionEffect> getCustomEffects();
}
