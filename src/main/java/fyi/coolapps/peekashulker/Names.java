/*
 * Builds an item's display name as a Text.Part that carries both a json chat component and a plain
 * legacy string. Names are picked in order: the custom display name in italics, then the item_name
 * component, then a translation key with a fallback English name taken from the material. With
 * details, stored enchantments or a mark are appended after the name. Reflective handles are
 * looked up once and are null where the server lacks them, so every use checks them first.
 */
package fyi.coolapps.peekashulker;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

/** Names an item with its full component set on Paper, or by what legacy Bukkit can say. */
final class Names {

    /**
     * Each handle is the first of the listed no-argument methods that exists, or null when none
     * does.
     */
    private static final Method STACK_KEY = method(ItemStack.class, "translationKey", "getTranslationKey");
    private static final Method MATERIAL_KEY = method(Material.class, "translationKey", "getTranslationKey");
    private static final Method POTION_TYPE = method(PotionMeta.class, "getBasePotionType");
    private static final Method POTION_DATA = method(PotionMeta.class, "getBasePotionData");
    private static final Method HAS_ITEM_NAME = method(ItemMeta.class, "hasItemName");
    private static final Method GET_ITEM_NAME = method(ItemMeta.class, "getItemName");
    /**
     * Legacy PotionType enum names whose potion ids differ, such as JUMP to leaping; every other
     * name is simply lowercased in effect().
     */
    private static final Map<String, String> POTIONS = new HashMap<>();

    static {
        POTIONS.put("UNCRAFTABLE", "empty");
        POTIONS.put("JUMP", "leaping");
        POTIONS.put("SPEED", "swiftness");
        POTIONS.put("INSTANT_HEAL", "healing");
        POTIONS.put("INSTANT_DAMAGE", "harming");
        POTIONS.put("REGEN", "regeneration");
    }

    private final Lore lore;
    /**
     * Caches are per Material and filled lazily; two threads racing on a miss only compute and
     * store the same value twice.
     */
    private final Map<Material, String> english = new ConcurrentHashMap<>();
    private final Map<Material, String> keys = new ConcurrentHashMap<>();

    Names(Lore lore) {
        this.lore = lore;
    }

    /**
     * Without details or meta, only the name comes back. Stored enchantments take priority over
     * the mark, and the mark is added only when the item has its own enchantments and the mark is
     * non-empty. Any failure while building falls back to the bare name.
     */
    Text.Part of(ItemStack stack, boolean details, String mark) {
        ItemMeta meta = stack.hasItemMeta() ? stack.getItemMeta() : null;
        Text.Part name = name(stack, meta);
        if (!details || meta == null) return name;
        try {
            if (meta instanceof EnchantmentStorageMeta && ((EnchantmentStorageMeta) meta).hasStoredEnchants()) {
                return withEnchantments(name, ((EnchantmentStorageMeta) meta).getStoredEnchants());
            }
            if (!meta.hasEnchants() || mark == null || mark.isEmpty()) return name;
            // The name and the mark become siblings under an empty root text, so each keeps its
            // own styling.
            String json = "{\"text\":\"\",\"extra\":[" + component(name) + "," + Text.json(mark, null) + "]}";
            return Text.Part.json(json, name.text + Text.legacy(mark, null));
        } catch (Throwable e) {
            return name;
        }
    }

    private Text.Part name(ItemStack stack, ItemMeta meta) {
        if (meta != null && meta.hasDisplayName()) {
            String json = lore.nameJson(meta);
            String plain = meta.getDisplayName();
            if (json != null) {
                // The italic wrapper and the plain form's §o prefix both render the custom name in
                // italics.
                return Text.Part.json("{\"text\":\"\",\"italic\":true,\"extra\":[" + json + "]}", "\u00a7o" + plain);
            }
            return Text.Part.text("\u00a7o" + plain);
        }
        // This path runs only when both reflective methods exist; any exception falls through to
        // the translation-key path below.
        if (meta != null && HAS_ITEM_NAME != null && GET_ITEM_NAME != null) {
            try {
                if (Boolean.TRUE.equals(HAS_ITEM_NAME.invoke(meta))) {
                    String json = lore.itemNameJson(meta);
                    String plain = String.valueOf(GET_ITEM_NAME.invoke(meta));
                    return json != null ? Text.Part.json(json, plain) : Text.Part.text(plain);
                }
            } catch (Throwable ignored) {}
        }

        Material type = stack.getType();
        String key = key(stack, meta, type);
        int effect = key.indexOf(".effect.");
        // The ".effect." marker is 8 characters long, so "item.minecraft.potion.effect.swiftness"
        // yields "swiftness" as the potion fallback.
        return Text.Part.translate(key, effect < 0 ? english(type) : Text.potion(english(type), key.substring(effect + 8)));
    }

    private Text.Part withEnchantments(Text.Part name, Map<Enchantment, Integer> enchantments) {
        StringBuilder json = new StringBuilder("{\"text\":\"\",\"extra\":[").append(component(name)).append(",{\"text\":\" (\"}");
        StringBuilder plain = new StringBuilder(name.text).append(" (");
        int shown = 0;
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            // At most three enchantments are listed. With five, three are named and ", +2"
            // follows.
            if (shown == 3) break;
            NamespacedKey key = e.getKey().getKey();
            int level = e.getValue();
            if (shown > 0) {
                json.append(",{\"text\":\", \"}");
                plain.append(", ");
            }
            json.append(",{\"translate\":\"enchantment.").append(Text.escape(key.getNamespace()))
                .append('.').append(Text.escape(key.getKey())).append("\"}");
            plain.append(Text.title(key.getKey()));
            // The level is omitted only for level 1 of an enchantment whose maximum is 1. Levels 1
            // to 10 use enchantment.level.N translate keys; any other level is written as digits,
            // and roman() falls back to digits in the same way.
            if (level != 1 || e.getKey().getMaxLevel() != 1) {
                if (level >= 1 && level <= 10) json.append(",{\"text\":\" \"},{\"translate\":\"enchantment.level.").append(level).append("\"}");
                else json.append(",{\"text\":\" ").append(level).append("\"}");
                plain.append(' ').append(roman(level));
            }
            shown++;
        }
        int more = enchantments.size() - shown;
        if (more > 0) {
            json.append(",{\"text\":\", +").append(more).append("\"}");
            plain.append(", +").append(more);
        }
        json.append(",{\"text\":\")\"}]}");
        plain.append(')');
        return Text.Part.json(json.toString(), plain.toString());
    }

    /**
     * Stored json is preferred, then a translate component, then escaped plain text.
     */
    static String component(Text.Part part) {
        if (part.json != null) return part.json;
        if (part.translate != null) return "{\"translate\":\"" + Text.escape(part.translate) + "\"}";
        return "{\"text\":\"" + Text.escape(part.text) + "\"}";
    }

    /**
     * The stack's own key is used first, then the cached material key. A potion gets
     * ".effect.<id>" appended unless the key already carries it.
     */
    private String key(ItemStack stack, ItemMeta meta, Material type) {
        String key = null;
        if (STACK_KEY != null) {
            try {
                Object own = STACK_KEY.invoke(stack);
                if (own instanceof String && !((String) own).isEmpty()) key = (String) own;
            } catch (Throwable ignored) {}
        }
        if (key == null) {
            key = keys.get(type);
            if (key == null) {
                key = materialKey(type);
                keys.put(type, key);
            }
        }
        if (meta instanceof PotionMeta && !key.contains(".effect.")) {
            String effect = effect((PotionMeta) meta);
            if (effect != null) return key + ".effect." + effect;
        }
        return key;
    }

    /**
     * A null base type means "empty". The long_ and strong_ prefixes are stripped, so
     * "strong_swiftness" gives "swiftness". The enum-based getBasePotionData path is used when the
     * type path yields no key. Returning null leaves the key without an effect.
     */
    private static String effect(PotionMeta meta) {
        try {
            if (POTION_TYPE != null) {
                Object type = POTION_TYPE.invoke(meta);
                if (type == null) return "empty";
                Object key = null;
                // getKey is tried before getKeyOrThrow, and a getter that does not exist is
                // skipped. Any other exception reaches the outer catch, which returns null.
                for (String getter : new String[] {"getKey", "getKeyOrThrow"}) {
                    try {
                        key = type.getClass().getMethod(getter).invoke(type);
                        if (key != null) break;
                    } catch (NoSuchMethodException ignored) {}
                }
                if (key instanceof NamespacedKey) {
                    String id = ((NamespacedKey) key).getKey();
                    return id.startsWith("long_") ? id.substring(5) : id.startsWith("strong_") ? id.substring(7) : id;
                }
            }
            if (POTION_DATA == null) return null;
            Object data = POTION_DATA.invoke(meta);
            Object type = data == null ? null : data.getClass().getMethod("getType").invoke(data);
            if (!(type instanceof Enum)) return null;
            String name = ((Enum<?>) type).name();
            String effect = POTIONS.get(name);
            return effect != null ? effect : name.toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Without a material key method, the key is built from the namespaced id, for example "block."
     * plus namespace, a dot and path for blocks, and "item." for everything else.
     */
    private static String materialKey(Material type) {
        if (MATERIAL_KEY != null) {
            try {
                Object key = MATERIAL_KEY.invoke(type);
                if (key instanceof String && !((String) key).isEmpty()) return (String) key;
            } catch (Throwable ignored) {}
        }
        NamespacedKey id = type.getKey();
        return (type.isBlock() ? "block." : "item.") + id.getNamespace() + '.' + id.getKey();
    }

    private String english(Material type) {
        String name = english.get(type);
        if (name == null) {
            name = Text.title(type.name());
            english.put(type, name);
        }
        return name;
    }

    private static String roman(int level) {
        String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return level >= 1 && level <= 10 ? numerals[level - 1] : String.valueOf(level);
    }

    /**
     * A SecurityException counts the same as a missing method, so the caller just gets null.
     */
    private static Method method(Class<?> owner, String... names) {
        for (String name : names) {
            try {
                return owner.getMethod(name);
            } catch (NoSuchMethodException | SecurityException ignored) {}
        }
        return null;
    }
}
