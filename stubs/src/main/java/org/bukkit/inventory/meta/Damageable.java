/* Stand-in: Damageable of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory.meta;

/** The meta of an item that wears. */
public interface Damageable extends ItemMeta {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);

    @Override
    Damageable clone();
}
