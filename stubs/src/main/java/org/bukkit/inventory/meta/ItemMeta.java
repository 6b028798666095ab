/* Stand-in: ItemMeta of the Paper API, written from this plugin's callers. */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * An item's data: names, lore, enchantments and plugins' data. Paper holds the texts as
 * components; the String methods read and write them as legacy text.
 */
public interface ItemMeta extends Cloneable, PersistentDataHolder {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    /** Paper's: the display name, or null. */
    Component displayName();

    void displayName(Component name);

    /** Paper's: whether the item has an item_name of its own. */
    boolean hasItemName();

    String getItemName();

    void setItemName(String name);

    Component itemName();

    void itemName(Component name);

    boolean hasLore();

    /** The lore as legacy text, or null. */
    List<String> getLore();

    void setLore(List<String> lore);

    /** Paper's: the lore as components, or null. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasEnchants();

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    ItemMeta clone();
}
