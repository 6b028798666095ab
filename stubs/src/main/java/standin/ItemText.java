/* Stand-in: reads the items typed at the stand-in's console. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Container;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item as typed: {@code material[*count][{key=value;...}][(ITEM,ITEM,...)]}, keys name,
 * damage, ench and stored ({@code sharpness:5,mending:1}), contents in slot order, air for an
 * empty slot.
 */
final class ItemText {
    private final String text;
    private int at;

    private ItemText(String text) {
        this.text = text;
    }

    /** The item, or null for air; IllegalArgumentException says what is wrong. */
    static ItemStack parse(String text) {
        ItemText reader = new ItemText(text.trim());
        ItemStack item = reader.item();
        if (reader.at != reader.text.length()) throw new IllegalArgumentException("unexpected " + reader.text.substring(reader.at));
        return item;
    }

    private boolean next(char c) {
        return at < text.length() && text.charAt(at) == c;
    }

    private ItemStack item() {
        int start = at;
        while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_' || text.charAt(at) == ':')) at++;
        String name = text.substring(start, at);
        Material type = Material.matchMaterial(name);
        if (type == null) throw new IllegalArgumentException("unknown item: " + name);
        int count = 1;
        if (next('*')) {
            int from = ++at;
            while (at < text.length() && Character.isDigit(text.charAt(at))) at++;
            count = Integer.parseInt(text.substring(from, at));
        }
        ItemStack stack = type.isAir() ? null : new ItemStack(type, count);
        if (next('{')) {
            int end = text.indexOf('}', at);
            if (end < 0) throw new IllegalArgumentException("missing }");
            String body = text.substring(at + 1, end);
            at = end + 1;
            if (stack != null) keys(stack, body);
        }
        if (next('(')) {
            at++;
            List<ItemStack> contents = new ArrayList<ItemStack>();
            if (!next(')')) {
                contents.add(item());
                while (next(',')) {
                    at++;
                    contents.add(item());
                }
            }
            if (!next(')')) throw new IllegalArgumentException("missing )");
            at++;
            if (stack != null) fill(stack, contents);
        }
        return stack;
    }

    private static void keys(ItemStack stack, String body) {
        ItemMeta meta = stack.getItemMeta();
        for (String pair : body.split(";")) {
            if (pair.trim().isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("not key=value: " + pair);
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (key.equals("name")) {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', value));
            } else if (key.equals("damage")) {
                ((Damageable) meta).setDamage(Integer.parseInt(value));
            } else if (key.equals("ench") || key.equals("stored")) {
                if (key.equals("stored") && !(meta instanceof EnchantmentStorageMeta)) {
                    throw new IllegalArgumentException(stack.getType() + " stores no enchantments");
                }
                for (String one : value.split(",")) {
                    String[] parts = one.trim().split(":");
                    Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(parts[0].toLowerCase(Locale.ROOT)));
                    if (enchantment == null) throw new IllegalArgumentException("unknown enchantment: " + parts[0]);
                    int level = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                    if (key.equals("ench")) meta.addEnchant(enchantment, level, true);
                    else ((EnchantmentStorageMeta) meta).addStoredEnchant(enchantment, level, true);
                }
            } else {
                throw new IllegalArgumentException("unknown key: " + key);
            }
        }
        stack.setItemMeta(meta);
    }

    private static void fill(ItemStack stack, List<ItemStack> contents) {
        ItemMeta meta = stack.getItemMeta();
        if (!(meta instanceof BlockStateMeta)) throw new IllegalArgumentException(stack.getType() + " holds no items");
        Container state = (Container) ((BlockStateMeta) meta).getBlockState();
        if (contents.size() > state.getInventory().getSize()) {
            throw new IllegalArgumentException(stack.getType() + " holds " + state.getInventory().getSize() + " slots");
        }
        for (int i = 0; i < contents.size(); i++) state.getInventory().setItem(i, contents.get(i));
        ((BlockStateMeta) meta).setBlockState(state);
        stack.setItemMeta(meta);
    }
}
