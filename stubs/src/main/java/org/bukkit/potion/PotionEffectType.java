/* Stand-in: PotionEffectType of the Bukkit API, written from this plugin's callers. */
package org.bukkit.potion;

import org.bukkit.Color;

/** A kind of effect and its colour. */
public abstract class PotionEffectType {
    public abstract Color getColor();
}
