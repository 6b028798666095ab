package fyi.coolapps.peekashulker;

import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;

/**
 * config.yml and the tooltip texts, read once: the packet path reads these fields and no YAML.
 * A new snapshot replaces the old one on every load.
 */
final class Settings {
    final boolean boxes;
    final int maxLines;
    /** The icons style; style: window sets it too, since the window falls back to the icons. */
    final boolean icons;
    final boolean window;
    final boolean enderChest;
    final boolean fullPreview;
    final ClickType previewClick;
    final boolean containers;
    final boolean enchantments;
    final boolean bedrock;
    final String packUrl;
    final String packPrompt;
    final boolean packRequired;
    /** The tooltip texts in the configured language: an item line ({name}, {count}), the line for
     *  the kinds left over ({count}) and the mark of an enchanted item. */
    final String line;
    final String more;
    final String mark;

    Settings(YamlConfiguration config, YamlConfiguration messages, Logger logger) {
        boxes = config.getBoolean("boxes", true);
        maxLines = Math.max(1, config.getInt("max-lines", 10));
        String style = config.getString("style", "list").trim().toLowerCase(Locale.ROOT);
        if (!style.equals("list") && !style.equals("icons") && !style.equals("window")) {
            logger.warning("style: \"" + style + "\" is neither list, icons nor window; using list.");
        }
        window = style.equals("window");
        icons = window || style.equals("icons");
        enderChest = config.getBoolean("ender-chest", true);
        fullPreview = config.getBoolean("full-preview", true);
        String click = config.getString("preview-click", "SHIFT_RIGHT").trim().toUpperCase(Locale.ROOT);
        ClickType parsed;
        try {
            parsed = ClickType.valueOf(click);
        } catch (IllegalArgumentException unknown) {
            logger.warning("preview-click: \"" + click + "\" is not a click; using SHIFT_RIGHT.");
            parsed = ClickType.SHIFT_RIGHT;
        }
        previewClick = parsed;
        containers = config.getBoolean("containers", true);
        enchantments = config.getBoolean("enchantments", true);
        bedrock = config.getBoolean("bedrock", false);
        packUrl = config.getString("pack.url", "").trim();
        packPrompt = config.getString("pack.prompt", "");
        packRequired = config.getBoolean("pack.required", false);
        line = messages.getString("tooltip.line", "&7{name} &8x{count}");
        more = messages.getString("tooltip.more", "&7&oand {count} more...");
        mark = messages.getString("tooltip.enchanted-mark", "");
    }
}
