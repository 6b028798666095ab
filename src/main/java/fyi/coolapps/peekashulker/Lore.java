package fyi.coolapps.peekashulker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * How lore lines are held on and taken off an item.
 *
 * {@link Components} stores the lines as chat components through Adventure, found by
 * reflection; {@link Legacy} stores them as plain strings. Which one is in use is fixed once,
 * by {@link #detect()}.
 */
abstract class Lore {

    /**
     * True when lines are held as chat components, so the strings given to append are parsed as
     * json; false when they are kept as plain strings.
     */
    abstract boolean components();

    /**
     * Appends lines to the item's lore. {@code false} means nothing was changed, because the
     * item already has a lore of its own and it cannot be kept.
     */
    abstract boolean append(ItemMeta meta, List<String> lines);

    /** Removes the last {@code count} lines of the lore, the ones {@link #append} added. */
    abstract void removeLast(ItemMeta meta, int count);

    /** The display name as a json chat component, or null where that cannot be said. */
    abstract String nameJson(ItemMeta meta);

    /** The item's {@code item_name} as a json chat component, or null where there is none. */
    abstract String itemNameJson(ItemMeta meta);

    /**
     * Components where the server offers them and they parse, plain strings otherwise or when
     * the {@code peekashulker.lore} property is {@code text}.
     */
    static Lore detect() {
        // The property chooses plain strings even on a server that could hold components.
        if ("text".equals(System.getProperty("peekashulker.lore"))) {
            return new Legacy();
        }
        try {
            return new Components();
        } catch (Throwable notPaper) {
            return new Legacy();
        }
    }

    private static final class Components extends Lore {

        private final Method loreGet, loreSet, displayName, itemName;
        private final Object gson;
        private final Method deserialize, serialize;
        private final Map<String, Object> parsed = new ConcurrentHashMap<>();
        private static final int KEPT = 2048;

        Components() throws ReflectiveOperationException {
            Class<?> component = Class.forName("net.kyori.adventure.text.Component");
            Class<?> serializer = Class.forName("net.kyori.adventure.text.serializer.gson.GsonComponentSerializer");
            loreGet = ItemMeta.class.getMethod("lore");
            loreSet = ItemMeta.class.getMethod("lore", List.class);
            displayName = ItemMeta.class.getMethod("displayName");
            Method name = null;
            // itemName may be absent; it stays null then, and itemNameJson answers null.
            try { name = ItemMeta.class.getMethod("itemName"); } catch (NoSuchMethodException ignored) {}
            itemName = name;
            gson = serializer.getMethod("gson").invoke(null);
            deserialize = serializer.getMethod("deserialize", Object.class);
            serialize = serializer.getMethod("serialize", component);
            // a server can carry these paths and still not parse them, so test what is relied on
            Object probe = deserialize.invoke(gson, "{\"text\":\"\",\"extra\":[{\"translate\":\"block.minecraft.stone\"}]}");
            if (probe == null || !( serialize.invoke(gson, probe) instanceof String)) {
                throw new ReflectiveOperationException("components do not parse");
            }
        }

        @Override boolean components() { return true; }

        @Override @SuppressWarnings("unchecked")
        boolean append(ItemMeta meta, List<String> lines) {
            try {
                List<Object> all = new ArrayList<>();
                Object own = loreGet.invoke(meta);
                // The item's own lore is kept and the new lines go after it, so this never returns
                // false.
                if (own instanceof List) all.addAll((List<Object>) own);
                for (String line : lines) all.add(component(line));
                loreSet.invoke(meta, all);
                return true;
            } catch (ReflectiveOperationException e) {
                // The methods were all found at detection, so a failure here is not expected and
                // is rethrown unchecked.
                throw new IllegalStateException(e);   // fail loudly
            }
        }

        @SuppressWarnings("unchecked")
        @Override void removeLast(ItemMeta meta, int count) {
            try {
                Object own = loreGet.invoke(meta);
                if (!(own instanceof List)) return;
                List<Object> lines = (List<Object>) own;
                // A count past the size removes every line. For example, 5 lines with a count of 2
                // keeps 3.
                int keep = Math.max(0, lines.size() - count);
                // No lines left sets null rather than an empty list. The kept lines are copied out
                // of the subList view.
                loreSet.invoke(meta, keep == 0 ? null : new ArrayList<>(lines.subList(0, keep)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override String nameJson(ItemMeta meta) { return json(displayName, meta); }

        @Override String itemNameJson(ItemMeta meta) {
            return itemName == null ? null : json(itemName, meta);
        }

        private String json(Method getter, ItemMeta meta) {
            try {
                Object component = getter.invoke(meta);
                Object text = component == null ? null : serialize.invoke(gson, component);
                return text instanceof String ? (String) text : null;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }

        private Object component(String json) throws ReflectiveOperationException {
            Object component = parsed.get(json);
            if (component == null) {
                component = deserialize.invoke(gson, json);
                // The whole cache is dropped once it holds more than KEPT entries, so it never
                // holds more than KEPT + 1. Two threads may parse the same line at once; the later
                // put wins.
                if (parsed.size() > KEPT) parsed.clear();   // keeps the cache bounded
                parsed.put(json, component);
            }
            return component;
        }
    }

    private static final class Legacy extends Lore {

        @Override boolean components() { return false; }

        @Override boolean append(ItemMeta meta, List<String> lines) {
            // Plain strings cannot sit after an existing lore here, so an item with lore of its
            // own is left unchanged.
            if (meta.hasLore()) return false;   // keep the item's own lore
            meta.setLore(new ArrayList<>(lines));
            return true;
        }

        @Override void removeLast(ItemMeta meta, int count) {
            List<String> own = meta.getLore();
            if (own == null) return;
            int keep = Math.max(0, own.size() - count);
            meta.setLore(keep == 0 ? null : new ArrayList<>(own.subList(0, keep)));
        }

        /**
         * No json can be given here; callers fall back to the plain name.
         */
        @Override String nameJson(ItemMeta meta) { return null; }
        @Override String itemNameJson(ItemMeta meta) { return null; }
    }
}
