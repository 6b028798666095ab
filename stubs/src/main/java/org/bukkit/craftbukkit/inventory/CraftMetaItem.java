/* Stand-in: the server's ItemMeta, written from this plugin's callers. */
package org.bukkit.craftbukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * The meta of a plain item: names and lore held as components (the String methods go through
 * the legacy serializer), enchantments, damage and plugins' data.
 */
public class CraftMetaItem implements Damageable {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private Component displayName;
    private Component itemName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<Enchantment, Integer>();
    private int damage;
    private boolean unbreakable;
    private CraftPersistentDataContainer data = new CraftPersistentDataContainer();

    CraftMetaItem() {
    }

    /** Takes what every meta has from another meta. */
    void copyFrom(CraftMetaItem from) {
        // Carries over only the fields this stub holds. The server's meta also has item flags,
        // attribute modifiers and custom model data, and none of these exist here to be copied.
        displayName = from.displayName;
        itemName = from.itemName;
        lore = from.lore == null ? null : new ArrayList<Component>(from.lore);
        enchants = new LinkedHashMap<Enchantment, Integer>(from.enchants);
        damage = from.damage;
        unbreakable = from.unbreakable;
        data = from.data.copy();
    }

    /** Whether this meta holds nothing at all. */
    public boolean isEmpty() {
        return displayName == null && itemName == null && lore == null && enchants.isEmpty() && damage == 0
                && !unbreakable && data.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : LEGACY.serialize(displayName);
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null ? null : LEGACY.deserialize(name);
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component name) {
        displayName = name;
    }

    @Override
    public boolean hasItemName() {
        return itemName != null;
    }

    @Override
    public String getItemName() {
        return itemName == null ? "" : LEGACY.serialize(itemName);
    }

    @Override
    public void setItemName(String name) {
        itemName = name == null ? null : LEGACY.deserialize(name);
    }

    @Override
    public Component itemName() {
        return itemName;
    }

    @Override
    public void itemName(Component name) {
        itemName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        if (lore == null) return null;
        List<String> out = new ArrayList<String>();
        for (Component line : lore) out.add(LEGACY.serialize(line));
        return out;
    }

    @Override
    public void setLore(List<String> lines) {
        if (lines == null) {
            lore = null;
            return;
        }
        // An empty list is kept as empty lore, so the meta no longer counts as empty and no longer
        // equals one without lore. The server's setLore stores null for an empty list.
        lore = new ArrayList<Component>();
        for (String line : lines) lore.add(LEGACY.deserialize(line));
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<Component>(lore);
    }

    @Override
    public void lore(List<? extends Component> lines) {
        lore = lines == null ? null : new ArrayList<Component>(lines);
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<Enchantment, Integer>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) return false;
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftMetaItem) || o.getClass() != getClass()) return false;
        CraftMetaItem m = (CraftMetaItem) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(itemName, m.itemName)
                && Objects.equals(lore, m.lore) && enchants.equals(m.enchants) && damage == m.damage
                && unbreakable == m.unbreakable && data.equals(m.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, itemName, lore, enchants, damage, unbreakable, data);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + getDisplayName() + ", lore=" + getLore()
                + ", enchants=" + enchants + ", damage=" + damage + ", data=" + data + "}";
    }
}
