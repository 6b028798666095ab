/* Stand-in: the server's EnchantmentStorageMeta, written from this plugin's callers. */
package org.bukkit.craftbukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

/** An enchanted book's meta: the enchantments it holds. */
public final class CraftMetaEnchantedBook extends CraftMetaItem implements EnchantmentStorageMeta {
    private Map<Enchantment, Integer> stored = new LinkedHashMap<Enchantment, Integer>();

    CraftMetaEnchantedBook() {
    }

    @Override
    void copyFrom(CraftMetaItem from) {
        super.copyFrom(from);
        if (from instanceof CraftMetaEnchantedBook) {
            stored = new LinkedHashMap<Enchantment, Integer>(((CraftMetaEnchantedBook) from).stored);
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && stored.isEmpty();
    }

    @Override
    public boolean hasStoredEnchants() {
        return !stored.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        return new LinkedHashMap<Enchantment, Integer>(stored);
    }

    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The lowest level allowed here is 1, whereas Bukkit's server checks from the
        // enchantment's start level.
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) return false;
        Integer old = stored.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public CraftMetaEnchantedBook clone() {
        return (CraftMetaEnchantedBook) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && stored.equals(((CraftMetaEnchantedBook) o).stored);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + stored.hashCode();
    }
}
