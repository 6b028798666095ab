package fyi.coolapps.peekashulker;

import java.util.Locale;

/** Small text helpers: JSON string bodies, English names from ids, and legacy colour codes as JSON. */
final class Text {
    private Text() {}

    /** One piece of tooltip text: a JSON component, a translation key, or neither; {@link #text} is always its plain rendering. */
    static final class Part {
        final String json, text, translate;

        private Part(String json, String text, String translate) {
            this.json = json;
            this.text = text;
            this.translate = translate;
        }

        static Part json(String json, String text) { return new Part(json, text, null); }
        static Part text(String text) { return new Part(null, text, null); }
        static Part translate(String key, String englishText) { return new Part(null, englishText, key); }
    }

    /** The colour names of the legacy codes 0 to f. */
    private static final String[] COLOURS = { "black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
        "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white" };
    /** The formats of the codes k to o, as JSON style keys. */
    private static final String FORMATS = "klmno";
    private static final String[] STYLES = { "obfuscated", "bold", "strikethrough", "underlined", "italic" };

    /** A string as the body of a JSON string. */
    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    /** An id in English: "DIAMOND_SWORD" and "diamond_sword" both give "Diamond Sword". */
    static String title(String id) {
        StringBuilder out = new StringBuilder(id.length());
        for (String word : id.toLowerCase(Locale.ROOT).split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word, 1, word.length());
        }
        return out.toString();
    }

    /** A potion's English name: "Potion" and "swiftness" give "Potion of Swiftness". */
    static String potion(String english, String effectId) {
        return english + " of " + title(effectId);
    }

    /** Legacy text (& or § codes) as one JSON text component, not italic, in the base colour ("#RRGGBB", or null). */
    static String json(String legacyText, String colour) {
        return json(legacyText, colour, null, null);
    }

    /**
     * The same, with each {@code hole} in the text replaced by a JSON component that takes the
     * style in force at that point.
     */
    static String json(String legacyText, String colour, String hole, String component) {
        StringBuilder out = new StringBuilder("{\"text\":\"\",\"italic\":false");
        if (colour != null) out.append(",\"color\":\"").append(escape(colour)).append('"');
        StringBuilder extra = new StringBuilder();
        StringBuilder run = new StringBuilder();
        String at = null;
        boolean[] format = new boolean[STYLES.length];
        for (int i = 0; i < legacyText.length(); i++) {
            char c = legacyText.charAt(i);
            int code = code(legacyText, i);
            boolean filled = code < 0 && hole != null && legacyText.startsWith(hole, i);
            if (code < 0 && !filled) {
                run.append(c);
                continue;
            }
            part(extra, run, at, format, null);
            run.setLength(0);
            if (filled) {
                part(extra, run, at, format, component);
                i += hole.length() - 1;
                continue;
            }
            i++;
            if (code < 16 || code == 'r') {
                at = code < 16 ? COLOURS[code] : null;
                format = new boolean[STYLES.length];
            } else {
                format[FORMATS.indexOf(code)] = true;
            }
        }
        part(extra, run, at, format, null);
        if (extra.length() > 0) out.append(",\"extra\":[").append(extra).append(']');
        return out.append('}').toString();
    }

    /** Adds a styled run of text, or a component wrapped in the style, to the list of parts. */
    private static void part(StringBuilder extra, CharSequence run, String colour, boolean[] format, String component) {
        if (component == null && run.length() == 0) return;
        if (extra.length() > 0) extra.append(',');
        extra.append("{\"text\":\"").append(component == null ? escape(run.toString()) : "").append('"');
        if (colour != null) extra.append(",\"color\":\"").append(colour).append('"');
        for (int k = 0; k < STYLES.length; k++) {
            if (format[k]) extra.append(",\"").append(STYLES[k]).append("\":true");
        }
        if (component != null) extra.append(",\"extra\":[").append(component).append(']');
        extra.append('}');
    }

    /** Legacy text as §-coded text, starting in the base colour ("#RRGGBB", or null), which a reset returns to. */
    static String legacy(String legacyText, String colour) {
        return legacy(legacyText, colour, null, null);
    }

    /** The same, with each {@code hole} replaced by plain text after which the style in force is put back. */
    static String legacy(String legacyText, String colour, String hole, String text) {
        String base = "";
        if (colour != null) {
            StringBuilder hex = new StringBuilder("\u00a7x");
            for (char c : colour.substring(1).toCharArray()) hex.append('\u00a7').append(c);
            base = hex.toString();
        }
        StringBuilder out = new StringBuilder(base);
        StringBuilder style = new StringBuilder(base);
        for (int i = 0; i < legacyText.length(); i++) {
            int code = code(legacyText, i);
            if (code < 0) {
                if (hole != null && legacyText.startsWith(hole, i)) {
                    out.append(text).append("\u00a7r").append(style);
                    i += hole.length() - 1;
                } else {
                    out.append(legacyText.charAt(i));
                }
                continue;
            }
            char c = legacyText.charAt(++i);
            if (code < 16 || code == 'r') style.setLength(0);
            style.append('\u00a7').append(c);
            if (code == 'r') style.append(base);
            out.append('\u00a7').append(c);
            if (code == 'r') out.append(base);
        }
        return out.toString();
    }

    /** The code at i: 0 to 15 for a colour, the letter for a format or reset, -1 for none. */
    private static int code(String text, int i) {
        char c = text.charAt(i);
        if ((c != '&' && c != '\u00a7') || i + 1 >= text.length()) return -1;
        char next = Character.toLowerCase(text.charAt(i + 1));
        int colour = Character.digit(next, 16);
        if (colour >= 0) return colour;
        return next == 'r' || FORMATS.indexOf(next) >= 0 ? next : -1;
    }
}
