package fyi.coolapps.peekashulker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * The lines a container item's tooltip gets, and the copies of the server's stacks that carry
 * them. Each copy is marked with how many lines were added, so that exactly those come off again.
 */
final class Tooltip {
    /** What a container item is, for which view flag it needs and how it is drawn. */
    enum Kind { BOX, ENDER, CONTAINER }

    private static final String COUNT = "{count}";

    private final PeekAShulker plugin;
    private final Items items;
    private final Lore lore;
    private final Names names;
    /** How many lines were added to a stack; nothing else carries it. */
    private final NamespacedKey added;
    /** The pictures for this server's own version, or null. */
    private final Sprites sprites;
    /** A 1.21.9+ version with components that has no sprites table yet, or null. */
    private final String await;

    Tooltip(PeekAShulker plugin, Items items, Lore lore) {
        this.plugin = plugin;
        this.items = items;
        this.lore = lore;
        this.names = new Names(lore);
        this.added = new NamespacedKey(plugin, "lines");
        String version = Sprites.leading(Bukkit.getBukkitVersion());
        boolean newer = lore.components() && Sprites.since1219(version);
        sprites = newer ? Sprites.load(Bukkit.getBukkitVersion()) : null;
        await = newer && sprites == null ? version : null;
    }

    /** Whether the icons style can be drawn here: components and a sprites table for this server. */
    boolean icons() { return sprites != null; }

    Sprites sprites() { return sprites; }

    String iconsAwait() { return await; }

    Lore lore() { return lore; }

    /** A container item's contents, or null for an item that holds none. */
    static ItemStack[] contents(ItemStack stack) {
        ItemMeta meta = stack == null ? null : stack.getItemMeta();
        if (!(meta instanceof BlockStateMeta)) return null;
        BlockState state = ((BlockStateMeta) meta).getBlockState();
        return state instanceof Container ? ((Container) state).getInventory().getContents() : null;
    }

    static boolean box(Material type) {
        return type.name().endsWith("SHULKER_BOX");
    }

    /** The stack to send this viewer: a marked copy with the lines added, or the server's own stack. */
    Object decorate(View view, UUID viewer, Object serverStack) {
        try {
            ItemStack stack = items.mirror(serverStack);
            List<String> lines = lines(stack, view, viewer);
            if (lines.isEmpty()) return serverStack;
            Object copy = items.copy(stack);
            ItemStack mirror = items.mirror(copy);
            ItemMeta meta = mirror.getItemMeta();
            unmark(meta);
            if (!lore.append(meta, lines)) return serverStack;
            meta.getPersistentDataContainer().set(added, PersistentDataType.INTEGER, lines.size());
            mirror.setItemMeta(meta);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the added lines off a server stack, in place. */
    void clean(Object serverStack) {
        try {
            heal(items.mirror(serverStack));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the added lines off a stack in place; true if it had them. */
    boolean heal(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR || !stack.hasItemMeta()) return false;
        ItemMeta meta = stack.getItemMeta();
        if (!unmark(meta)) return false;
        stack.setItemMeta(meta);
        return true;
    }

    /** Takes the marked lines and the mark off a meta; true if it had them. */
    private boolean unmark(ItemMeta meta) {
        PersistentDataContainer data = meta.getPersistentDataContainer();
        Integer count = data.get(added, PersistentDataType.INTEGER);
        if (count == null) return false;
        lore.removeLast(meta, count);
        data.remove(added);
        return true;
    }

    /** The lines for one item as this viewer sees it; empty where it gets none. */
    private List<String> lines(ItemStack stack, View view, UUID viewer) {
        Material type = stack.getType();
        if (type == Material.ENDER_CHEST) {
            return view.ender ? plugin.enderChests().lines(viewer) : Collections.<String>emptyList();
        }
        boolean box = box(type);
        ItemStack[] contents = (box ? view.boxes : view.containers) ? contents(stack) : null;
        if (contents == null) return Collections.emptyList();
        if (!box) return lines(contents, Kind.CONTAINER, view, null, Grid.GRAY);
        // "RED_SHULKER_BOX" is dyed "RED"; the plain "SHULKER_BOX" is undyed.
        String name = type.name();
        String dye = name.length() > 12 ? name.substring(0, name.length() - 12) : "";
        return lines(contents, Kind.BOX, view, null, Grid.box(dye));
    }

    /**
     * The lines for these contents: the window or the icons where the view has them and they
     * can be drawn, else the list. JSON components where the lore holds them, else legacy text.
     */
    List<String> lines(ItemStack[] contents, Kind kind, View view, String colour, String panel) {
        if (!view.any()) return Collections.emptyList();
        List<ItemStack> kinds = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (ItemStack one : contents) {
            if (one == null || one.getType() == Material.AIR) continue;
            int i = 0;
            while (i < kinds.size() && !kinds.get(i).isSimilar(one)) i++;
            if (i == kinds.size()) {
                kinds.add(one);
                counts.add(0);
            }
            counts.set(i, counts.get(i) + one.getAmount());
        }
        if (kinds.isEmpty()) return Collections.emptyList();
        if (lore.components() && view.window != null) {
            List<String> window = window(contents, kind, view.window, panel);
            if (window != null) return window;
        }
        if (lore.components() && view.sprites != null) {
            List<String> grid = grid(contents, view.sprites, panel);
            if (!grid.isEmpty()) return grid;
        }
        Settings settings = plugin.settings();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < kinds.size() && i < view.maxLines; i++) {
            Text.Part name = names.of(kinds.get(i), view.details, settings.mark);
            String line = settings.line.replace(COUNT, String.valueOf(counts.get(i)));
            out.add(lore.components() ? Text.json(line, colour, "{name}", Names.component(name))
                    : Text.legacy(line, colour, "{name}", name.text));
        }
        if (kinds.size() > view.maxLines) {
            String more = settings.more.replace(COUNT, String.valueOf(kinds.size() - view.maxLines));
            out.add(lore.components() ? Text.json(more, colour) : Text.legacy(more, colour));
        }
        return out;
    }

    /** The icons: each slot's sprite with its count, on the panel colour. */
    private static List<String> grid(ItemStack[] contents, Sprites sprites, String panel) {
        String[] pictures = new String[contents.length];
        int[] counts = new int[contents.length];
        for (int i = 0; i < contents.length; i++) {
            ItemStack one = contents[i];
            if (one == null || one.getType() == Material.AIR) continue;
            pictures[i] = sprites.of(id(one));
            counts[i] = one.getAmount();
        }
        return Grid.lines(pictures, counts, 9, panel, sprites.half());
    }

    /** The container's own window, or null where it cannot be drawn. */
    private static List<String> window(ItemStack[] contents, Kind kind, Windows table, String panel) {
        Window.Slot[] slots = new Window.Slot[contents.length];
        for (int i = 0; i < contents.length; i++) {
            ItemStack one = contents[i];
            if (one == null || one.getType() == Material.AIR) continue;
            Windows.Layer[] layers = table.of(id(one));
            if (layers == null) layers = table.unknown();
            ItemMeta meta = one.getItemMeta();
            int[] pictures = new int[layers.length];
            int[] colours = new int[layers.length];
            for (int k = 0; k < layers.length; k++) {
                Windows.Layer layer = layers[k];
                int colour = layer.source != 0 ? Tints.of(layer.source, meta, layer.colour) : layer.colour;
                pictures[k] = layer.picture;
                colours[k] = colour == -1 ? 0xFFFFFF : colour;
            }
            int[] bar = Tints.bar(one, meta);
            slots[i] = new Window.Slot(pictures, colours, one.getAmount(),
                    bar == null ? -1 : bar[0], bar == null ? 0 : bar[1]);
        }
        return Window.lines(slots, 9, kind == Kind.BOX ? Window.BOX : Window.CHEST, Window.tint(panel));
    }

    private static String id(ItemStack stack) {
        return stack.getType().getKey().getKey();
    }
}
