/* Stand-in: EnchantmentStorageMeta of the Bukkit API, written from this plugin's callers. */
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** The meta of an enchanted book: the enchantments it holds. */
public interface EnchantmentStorageMeta extends ItemMeta {
    boolean hasStoredEnchants();

    Map<Enchantment, Integer> getStoredEnchants();

    boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
}
