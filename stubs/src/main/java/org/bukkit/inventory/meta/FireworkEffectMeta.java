/* Stand-in: FireworkEffectMeta of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;

/** The meta of a firework star. */
public interface FireworkEffectMeta extends ItemMeta {
    FireworkEffect getEffect();
}
