package fyi.coolapps.peekashulker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * A table of sprite text components per item id, read from the bundled
 * /sprites resources and chosen by server version or by client protocol.
 * An id without an entry gets UNKNOWN.
 */
final class Sprites {

    /**
     * Appended to every built component after any colour, so no sprite from a table draws a
     * shadow; UNKNOWN carries the same field itself.
     */
    private static final String STYLE = ",\"shadow_color\":0";

    /** The fallback component, a plain grey slot sprite. */
    static final String UNKNOWN =
            "{\"sprite\":\"container/slot\",\"atlas\":\"minecraft:gui\",\"color\":\"#AAAAAA\",\"shadow_color\":0}";

    /**
     * The table file name this was read from, which after index mapping can differ from the server
     * version asked for.
     */
    private final String version;
    private final Map<String, String> components = new HashMap<>();
    private boolean half;

    private Sprites(final String version) {
        this.version = version;
    }

    /** The table that matches this server's version, or null if we ship none. */
    static Sprites load(final String bukkitVersion) {
        // For example, "1.21.4-R0.1-SNAPSHOT" gives "1.21.4". A string without a leading digit
        // gives "", and the loop below then never runs.
        String version = leading(bukkitVersion);
        // index.txt is read afresh from the resources on every call, here and in read.
        final Map<String, String> index = index();
        while (!version.isEmpty()) {
            /* the index may point a version at another table file */
            final String file = index.containsKey(version) ? index.get(version) : version;
            final Sprites sprites = read(file);
            if (sprites != null) return sprites;
            /* drop the last part and try again, down to major.minor */
            final int dot = version.lastIndexOf('.');
            // For example, "1.21.4" tries 1.21.4 and then 1.21 and stops. A bare "1" is tried only
            // when it was the whole string.
            if (dot < 0 || version.indexOf('.') == dot) break;
            version = version.substring(0, dot);
        }
        return null;
    }

    /* Tables chosen by protocol number through "protocol.<n>" index entries,
     * cached per protocol; NONE marks a protocol without a table. */
    private static final Map<Integer, Sprites> BY_PROTOCOL = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap refuses null values, so this empty instance stands for "no table" in the
     * cache and is compared by identity.
     */
    private static final Sprites NONE = new Sprites("");

    static Sprites forProtocol(final int protocol) {
        // Two threads that miss at once both read the same file, and the later put wins.
        Sprites sprites = BY_PROTOCOL.get(protocol);
        if (sprites == null) {
            // A protocol the index does not name is cached as NONE too, so the lookup runs once
            // per protocol.
            final String file = index().get("protocol." + protocol);
            sprites = file == null ? null : read(file);
            BY_PROTOCOL.put(protocol, sprites == null ? NONE : sprites);
        }
        return sprites == NONE ? null : sprites;
    }

    String version() {
        return version;
    }

    /* whether the index marks this table's font as "half" */
    boolean half() {
        return half;
    }

    /** The held entry for an id, or UNKNOWN when there is none. */
    String of(final String item) {
        final String component = components.get(item);
        return component != null ? component : UNKNOWN;
    }

    int size() {
        return components.size();
    }

    private static Sprites read(final String version) {
        final InputStream in = Sprites.class.getResourceAsStream("/sprites/" + version + ".txt");
        if (in == null) return null;
        final Sprites sprites = new Sprites(version);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                final int eq = line.indexOf('=');
                // Lines without '=' or with an empty key are skipped. Keys are not trimmed, unlike
                // index entries, and a repeated key keeps its last value.
                if (eq > 0) {
                    sprites.components.put(line.substring(0, eq),
                            component(line.substring(0, eq), line.substring(eq + 1)));
                }
            }
        } catch (final IOException | RuntimeException e) {
            // Any read or parse failure discards the whole table, not only the bad line.
            return null;
        }
        // An empty table counts as missing, so load goes on to the shorter version.
        if (sprites.components.isEmpty()) return null;
        // Keyed by file name, e.g. "font.1.21=half".
        sprites.half = "half".equals(index().get("font." + version));
        return sprites;
    }

    /** An entry's value, "atlas:sprite#RRGGBB" with sprite and colour optional
     *  (without a sprite it is item/ or block/ plus the item id), to its text
     *  component. */
    static String component(final String item, final String value) {
        String colour = null;
        String id = value;
        // The colour is cut off first and keeps its '#'. For item "stone", "i#FF0000" gives sprite
        // "item/stone", atlas minecraft:items and color "#FF0000", while "b" gives only sprite
        // "block/stone".
        final int hash = id.indexOf('#');
        if (hash >= 0) {
            colour = id.substring(hash);
            id = id.substring(0, hash);
        }
        // Only the first colon splits, so "i:custom/x" gives sprite "custom/x" in the items atlas.
        final int colon = id.indexOf(':');
        final String atlas = colon < 0 ? id : id.substring(0, colon);
        final String sprite = colon < 0
                ? (atlas.equals("i") ? "item/" : "block/") + item : id.substring(colon + 1);
        final StringBuilder out = new StringBuilder("{\"sprite\":\"")
                .append(Text.escape(sprite)).append('"');
        /* "i" stands for the items atlas, "b" for the default atlas (no atlas
         * field); anything else is written out as the atlas name */
        if (atlas.equals("i")) {
            out.append(",\"atlas\":\"minecraft:items\"");
        } else if (!atlas.equals("b")) {
            out.append(",\"atlas\":\"").append(Text.escape(atlas)).append('"');
        }
        if (colour != null) out.append(",\"color\":\"").append(Text.escape(colour)).append('"');
        return out.append(STYLE).append('}').toString();
    }

    /** index.txt as trimmed key=value pairs; empty when there is none. */
    private static Map<String, String> index() {
        final Map<String, String> out = new HashMap<>();
        final InputStream in = Sprites.class.getResourceAsStream("/sprites/index.txt");
        if (in == null) return out;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                final int eq = line.indexOf('=');
                // A later duplicate key replaces an earlier one.
                if (eq > 0) out.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (final IOException e) {
            /* no index is not fatal */
        }
        return out;
    }

    /** Whether a version token is 1.21.9 or later. A token with a non-numeric
     *  part is refused. */
    static boolean since1219(final String version) {
        // Missing parts count as 0, so "1.21" is before 1.21.9 and "2" is after it. Parts past the
        // third are ignored.
        final int[] n = new int[3];
        // null gives no parts, and "" splits into one empty part whose parse fails, so both are
        // false. "1.21.9-R0" also fails on its third part.
        final String[] parts = version == null ? new String[0] : version.split("\\.");
        if (parts.length == 0) return false;
        for (int i = 0; i < 3 && i < parts.length; i++) {
            try {
                n[i] = Integer.parseInt(parts[i]);
            } catch (final NumberFormatException e) {
                return false;
            }
        }
        return n[0] > 1 || (n[0] == 1 && (n[1] > 21 || (n[1] == 21 && n[2] >= 9)));
    }

    /** The leading digits-and-dots run of a version string, without trailing
     *  dots. */
    static String leading(final String text) {
        int end = 0;
        while (text != null && end < text.length()
                && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) end++;
        // For example, "1.21." gives "1.21", and null gives "".
        String out = text == null ? "" : text.substring(0, end);
        while (out.endsWith(".")) out = out.substring(0, out.length() - 1);
        return out;
    }
}
