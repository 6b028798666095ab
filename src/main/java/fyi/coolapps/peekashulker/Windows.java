package fyi.coolapps.peekashulker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pictures each item is drawn from in a window, for one game version, read from
 * the resources under /window/.
 */
final class Windows {
    /**
     * One texture of an item: where it stands among the pictures, the colour it is
     * drawn in (-1 where it has none), and the character given after '@', or 0.
     */
    static final class Layer {
        final int picture;
        final int colour;
        final char source;

        Layer(int picture, int colour, char source) {
            this.picture = picture;
            this.colour = colour;
            this.source = source;
        }
    }

    /**
     * Misses are stored as NONE, since a ConcurrentHashMap cannot hold null values; a missing or
     * bad table is not read again.
     */
    private static final Map<Integer, Windows> BY_PROTOCOL = new ConcurrentHashMap<Integer, Windows>();
    private static final Windows NONE = new Windows("");
    private static volatile Map<String, Integer> pictures;

    private final Map<String, Layer[]> items = new HashMap<String, Layer[]>();
    private final String version;
    private Layer[] unknown = new Layer[0];

    private Windows(String version) {
        this.version = version;
    }

    /** The table for a protocol number, or null when there is none for it. */
    static Windows forProtocol(int protocol) {
        Windows table = BY_PROTOCOL.get(protocol);
        if (table == null) {
            // index.txt is read afresh on each miss.
            String file = index().get("protocol." + protocol);
            table = file == null ? null : read(file);
            BY_PROTOCOL.put(protocol, table == null ? NONE : table);
        }
        return table == NONE ? null : table;
    }

    /** The table for a version name, when the index lists it. */
    static Windows forVersion(String version) {
        String file = index().get("version." + version);
        if (file == null) return null;
        // Uses the first protocol key naming the same file, so version names share the protocol
        // cache. A malformed protocol key ends the search with null.
        for (Map.Entry<String, String> entry : index().entrySet()) {
            if (entry.getKey().startsWith("protocol.") && entry.getValue().equals(file)) {
                try {
                    return forProtocol(Integer.parseInt(entry.getKey().substring("protocol.".length())));
                } catch (NumberFormatException whatever) {
                    return null;
                }
            }
        }
        return null;
    }

    String version() {
        return version;
    }

    int size() {
        return items.size();
    }

    Layer[] of(String item) {
        return items.get(item);
    }

    Layer[] unknown() {
        return unknown;
    }

    private static Windows read(String version) {
        Map<String, Integer> places = pictures();
        // A table needs both its file and a non-empty textures.txt.
        InputStream in = places.isEmpty() ? null : Windows.class.getResourceAsStream("/window/" + version + ".txt");
        if (in == null) return null;
        Windows table = new Windows(version);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int eq = line.indexOf('=');
                // Lines without '=', or starting with it, are skipped.
                if (eq <= 0) continue;
                String item = line.substring(0, eq);
                Layer[] layers = layers(item, line.substring(eq + 1), places);
                // An item with any layer whose picture is not found is left out altogether.
                if (layers != null) table.items.put(item, layers);
            }
        } catch (IOException | RuntimeException whatever) {
            return null;
        }
        if (table.items.isEmpty()) return null;
        Layer[] barrier = table.items.get("barrier");
        // Items not in the table are drawn as the barrier where it is listed; otherwise they have
        // no layers.
        if (barrier != null) table.unknown = barrier;
        return table;
    }

    /** The layers a line lists, each in the place the picture stands, or null where one has no place. */
    static Layer[] layers(String item, String list, Map<String, Integer> places) {
        // Each part reads texture[#hex][@c]. The '@' part is cut off first, so it must come last.
        // For item "potion", "i#FF0000@x" is item/potion in red with source 'x'.
        String[] parts = list.split("\\|");
        Layer[] out = new Layer[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            char source = 0;
            int at = part.indexOf('@');
            if (at >= 0) {
                if (at + 1 < part.length()) source = part.charAt(at + 1);
                part = part.substring(0, at);
            }
            int colour = -1;
            int hash = part.indexOf('#');
            if (hash >= 0) {
                // An empty or non-hex colour throws NumberFormatException, which read() turns into
                // no table.
                colour = Integer.parseInt(part.substring(hash + 1), 16);
                part = part.substring(0, hash);
            }
            String texture = part.equals("i") ? "item/" + item
                    : part.equals("b") ? "block/" + item : part;
            Integer place = places.get(texture);
            if (place == null) return null;
            out[i] = new Layer(place, colour, source);
        }
        return out;
    }

    /** textures.txt, read in order: every item points into it by place. */
    static Map<String, Integer> pictures() {
        // Read once and kept, even when empty or unreadable, so a failure is never retried.
        Map<String, Integer> out = pictures;
        if (out != null) return out;
        out = new HashMap<String, Integer>();
        InputStream in = Windows.class.getResourceAsStream("/window/textures.txt");
        if (in != null) try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            int place = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Places count only non-empty lines: "a", "", "b" give a=0 and b=1.
                if (!line.isEmpty()) out.put(line, place++);
            }
        } catch (IOException e) { out.clear(); }
        pictures = out;
        return out;
    }

    /** index.txt as key=value pairs, mapping protocol numbers and version names to table files. */
    private static Map<String, String> index() {
        Map<String, String> out = new HashMap<String, String>();
        InputStream in = Windows.class.getResourceAsStream("/window/index.txt");
        if (in == null) return out;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int eq = line.indexOf('=');
                // Keys and values are trimmed; a later duplicate key wins.
                if (eq > 0) out.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) { /* whatever was read is kept */ }
        return out;
    }
}
