package fyi.coolapps.peekashulker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.FireworkEffectMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

/*
 * Item tint colours and durability bars read from item meta. Any read that
 * fails returns the fallback colour or no bar.
 */
final class Tints {

    /* these methods are missing from older API versions, so they are looked
     * up reflectively and are null where absent */
    private static final Method BASE_TYPE = method(PotionMeta.class, "getBasePotionType");
    /**
     * Looked up on the return type of getBasePotionType, so it matches whatever type that method
     * returns there.
     */
    private static final Method TYPE_EFFECTS = BASE_TYPE == null
            ? null : method(BASE_TYPE.getReturnType(), "getPotionEffects");
    private static final Method HAS_MAX = method(Damageable.class, "hasMaxDamage");
    private static final Method GET_MAX = method(Damageable.class, "getMaxDamage");

    private static Method method(final Class<?> type, final String name) {
        // Throwable also covers linkage errors from an API that lacks the type.
        try { return type.getMethod(name); } catch (final Throwable older) { return null; }
    }

    /** The tint for a source marker: 'd' dyed leather, 'p' potion, 'f'
     *  firework star, 'm' map; the fallback for anything else or when the meta
     *  has no colour. */
    static int of(final char source, final ItemMeta meta, final int fallback) {
        // The marker and the meta type must agree, so 'p' on leather meta gives the fallback.
        try {
            if (source == 'd' && meta instanceof LeatherArmorMeta) {
                return rgb(((LeatherArmorMeta) meta).getColor(), fallback);
            }
            if (source == 'p' && meta instanceof PotionMeta) {
                return potion((PotionMeta) meta, fallback);
            }
            if (source == 'f' && meta instanceof FireworkEffectMeta) {
                return firework(((FireworkEffectMeta) meta).getEffect(), fallback);
            }
            if (source == 'm' && meta instanceof MapMeta) {
                return ((MapMeta) meta).hasColor() ? rgb(((MapMeta) meta).getColor(), fallback) : fallback;
            }
            return fallback;
        } catch (final Throwable e) {
            return fallback;
        }
    }

    private static int rgb(final Color color, final int fallback) {
        // Alpha is masked off, leaving 0xRRGGBB.
        return color == null ? fallback : (color.asRGB() & 0xFFFFFF);
    }

    private static int potion(final PotionMeta meta, final int fallback) throws ReflectiveOperationException {
        /* an explicit colour wins; otherwise the effect colours are mixed,
         * weighted by level */
        if (meta.hasColor()) return rgb(meta.getColor(), fallback);
        final List<PotionEffect> effects = new ArrayList<PotionEffect>();
        if (TYPE_EFFECTS != null) {
            final Object type = BASE_TYPE.invoke(meta);
            // Base type effects and custom effects both take part in the mix.
            if (type != null) effects.addAll((Collection<PotionEffect>) TYPE_EFFECTS.invoke(type));
        }
        effects.addAll(meta.getCustomEffects());
        int r = 0;
        int g = 0;
        int b = 0;
        int weight = 0;
        for (final PotionEffect effect : effects) {
            /* effects without particles take no share of the tint */
            if (!effect.hasParticles()) continue;
            final int colour = effect.getType().getColor().asRGB();
            final int w = effect.getAmplifier() + 1;
            r += w * ((colour >> 16) & 0xFF);
            g += w * ((colour >> 8) & 0xFF);
            b += w * (colour & 0xFF);
            weight += w;
        }
        // weight stays 0 when no effect shows particles or weights are not positive, and the
        // fallback then avoids a division by zero.
        return weight == 0 ? fallback : ((r / weight) << 16) | ((g / weight) << 8) | (b / weight);
    }

    private static int firework(final FireworkEffect effect, final int fallback) {
        final List<Color> colors = effect == null ? null : effect.getColors();
        if (colors == null || colors.isEmpty()) return fallback;
        if (colors.size() == 1) return rgb(colors.get(0), fallback);
        /* several colours are averaged */
        int r = 0;
        int g = 0;
        int b = 0;
        for (final Color color : colors) {
            r += color.getRed();
            g += color.getGreen();
            b += color.getBlue();
        }
        // Each channel is averaged and truncated, so 0xFF0000 and 0x00FF00 give 0x7F7F00.
        return ((r / colors.size()) << 16) | ((g / colors.size()) << 8) | (b / colors.size());
    }

    /** The durability bar: lit pixels (0..13) and its colour, or null when
     *  the item is undamaged, unbreakable or has no durability. */
    static int[] bar(final ItemStack stack, final ItemMeta meta) {
        try {
            if (!(meta instanceof Damageable) || meta.isUnbreakable()) return null;
            final int damage = ((Damageable) meta).getDamage();
            if (damage <= 0) return null;
            int max = 0;
            if (HAS_MAX != null && GET_MAX != null
                    && Boolean.TRUE.equals(HAS_MAX.invoke(meta))) {
                max = ((Number) GET_MAX.invoke(meta)).intValue();
            }
            /* without a max-damage value the material's durability applies */
            if (max <= 0) {
                max = stack.getType().getMaxDurability();
            }
            if (max <= 0) return null;
            // With max 250 and damage 100, 13 - 5.2 = 7.8 rounds to 8 lit pixels, and damage at or
            // over max gives 0. The colour gets the remaining fraction, 0.6 here, which drops
            // below 0 when damage exceeds max.
            final int lit = Math.max(0, Math.min(13, Math.round(13f - damage * 13f / max)));
            return new int[] { lit, Window.barColour(((float) max - damage) / max) };
        } catch (final Throwable t) {
            return null;
        }
    }

    private Tints() { }
}
