package fyi.coolapps.peekashulker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The tooltip's background grid, built as JSON text components: tinted tiles for the panel,
 * slot sprites for empty slots, and padded digits for stack counts.
 */
final class Grid {
    /** Panel colours. */
    static final String GRAY = "#8B8B8B";
    static final String ENDER = "#1D5C57";

    /** The vanilla tooltip background colour. */
    private static final String BACKGROUND = "#100010";
    /**
     * Each line's parts inherit non-italic white from this empty root.
     */
    private static final String ROW =
            "{\"text\":\"\",\"italic\":false,\"color\":\"white\",\"extra\":[";
    static final String SPACE = "{\"text\":\" \"}";
    static final String WIDE = "{\"text\":\" \",\"bold\":true}";
    static final String HAIR = "{\"text\":\"|\",\"font\":\"minecraft:uniform\","
            + "\"color\":\"" + BACKGROUND + "\",\"shadow_color\":0}";

    /** How far the empty slot's tint is darkened from the panel colour. */
    private static final double WELL = 0.30;

    private Grid() {
    }

    /** Shulker box tints by dye colour name; the empty key is the undyed box. */
    private static final Map<String, String> BOXES = new HashMap<>();
    static {
        BOXES.put("", "#8B618B");
        BOXES.put("WHITE", "#D8DDDD");
        BOXES.put("ORANGE", "#EA6A09");
        BOXES.put("MAGENTA", "#AE36A4");
        BOXES.put("LIGHT_BLUE", "#31A4D4");
        BOXES.put("YELLOW", "#F8BD1D");
        BOXES.put("LIME", "#64AD17");
        BOXES.put("PINK", "#E67A9E");
        BOXES.put("GRAY", "#474C50");
        BOXES.put("LIGHT_GRAY", "#7C7C73");
        BOXES.put("CYAN", "#147987");
        BOXES.put("PURPLE", "#67209C");
        BOXES.put("BLUE", "#2C2E8C");
        BOXES.put("BROWN", "#6A4224");
        BOXES.put("GREEN", "#4F6520");
        BOXES.put("RED", "#8C1F1E");
        BOXES.put("BLACK", "#2E2E36");
    }

    /** The tint for a dye colour name, or the undyed tint for null or an unknown name. */
    static String box(String dye) {
        String color = BOXES.get(dye == null ? "" : dye);
        return color != null ? color : BOXES.get("");
    }

    /** A panel tile: the snow block sprite tinted with the colour, without shadow. */
    static String tile(String color) {
        return "{\"sprite\":\"block/snow\",\"color\":\"" + color + "\",\"shadow_color\":0}";
    }

    /** An empty slot: the GUI slot sprite tinted with the colour, without shadow. */
    static String well(String color) {
        return "{\"sprite\":\"container/slot\",\"atlas\":\"minecraft:gui\",\"color\":\""
                + color + "\",\"shadow_color\":0}";
    }

    /**
     * A framed panel: a bar of tiles on top, then per row of slots a slot line and a count line,
     * with tiles between the cells. Empty slots show the well; positions past the last slot
     * show a plain tile.
     */
    static List<String> lines(String[] sprites, int[] counts, int columns, String panel, boolean half) {
        List<String> out = new ArrayList<>();
        // No slots or no columns gives no lines at all, not even the top bar.
        if (sprites.length == 0 || columns < 1) {
            return out;
        }
        String tile = tile(panel);
        String well = well(shade(panel, WELL));
        // One tile per column plus one between and around them, matching the slot lines.
        List<String> bar = new ArrayList<>();
        // With 9 columns this gives 19 tiles.
        for (int i = 0; i < 2 * columns + 1; i++) {
            bar.add(tile);
        }
        String panelLine = line(bar);
        out.add(panelLine);
        boolean numbers = false;
        for (int from = 0; from < sprites.length; from += columns) {
            List<String> slots = new ArrayList<>();
            List<String> under = new ArrayList<>();
            // Reset per row, so only the last row decides whether the closing bar is added.
            numbers = false;
            for (int i = from; i < from + columns; i++) {
                boolean item = i < sprites.length && sprites[i] != null;
                slots.add(tile);
                // Inside the array a null sprite shows the well. Past the end of a short last row
                // a plain tile shows.
                slots.add(item ? sprites[i] : (i < sprites.length ? well : tile));
                // counts must cover every index that has a sprite.
                cell(under, item ? counts[i] : 0, tile, half);
                numbers = numbers || (item && counts[i] > 1);
            }
            // Both lines get a closing tile to match the bar's width.
            slots.add(tile);
            under.add(tile);
            out.add(line(slots));
            out.add(line(under));
        }
        // The closing bar is only added when the last row shows a count.
        if (numbers) {
            out.add(panelLine);
        }
        return out;
    }

    /**
     * The count line under one slot: two tiles for a count of one or less, otherwise the count
     * (capped at 9999) padded into place.
     */
    static void cell(List<String> out, int count, String tile, boolean half) {
        if (count <= 1) {
            out.add(tile);
            out.add(tile);
            return;
        }
        // The cap keeps at most four digits, 16 pixels at most, so the padding below is never
        // negative.
        String digits = String.valueOf(Math.min(count, 9999));
        // Digits are counted as 4 pixels, or 3 for a plain '1'. For example, 128 is 11 pixels
        // plain and 12 when half.
        int width = 0;
        for (int i = 0; i < digits.length(); i++) {
            // A '1' is one pixel narrower, unless ones are drawn bold.
            width += digits.charAt(i) == '1' && !half ? 3 : 4;
        }
        // A count up to 8 pixels takes one leading tile and is padded to 8. A wider count is
        // padded to 16. For example, 64 gives one tile and no padding, and plain 128 gives 5
        // pixels of padding.
        if (width <= 8) {
            out.add(tile);
        }
        pad(out, (width <= 8 ? 8 : 16) - width);
        if (!half) {
            out.add(narrow(digits, false));
            return;
        }
        // Runs of ones are drawn bold, other digits plain.
        int to;
        for (int from = 0; from < digits.length(); from = to) {
            boolean one = digits.charAt(from) == '1';
            // The empty body only advances to the end of the current run of ones or non-ones.
            for (to = from; to < digits.length() && (digits.charAt(to) == '1') == one; to++) {
            }
            out.add(narrow(digits.substring(from, to), one));
        }
    }

    private static String narrow(String digits, boolean bold) {
        return "{\"text\":\"" + digits + "\",\"font\":\"minecraft:uniform\""
                + (bold ? ",\"bold\":true" : "") + "}";
    }

    /** Pads by a number of pixels with spaces, bold spaces and hairlines. */
    static void pad(List<String> out, int pixels) {
        // Each leftover pixel first widens a space to a bold one, then becomes a hairline. This
        // counts a space as 4 pixels, a bold space as 5 and a hairline as 1. For example, 6 gives
        // one bold space and one hairline, and 3 gives three hairlines.
        int spaces = pixels / 4;
        int rest = pixels % 4;
        for (int i = 0; i < spaces; i++) {
            out.add(i < rest ? WIDE : SPACE);
        }
        for (int i = spaces; i < rest; i++) {
            out.add(HAIR);
        }
    }

    private static String line(List<String> parts) {
        StringBuilder out = new StringBuilder(ROW);
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(parts.get(i));
        }
        return out.append("]}").toString();
    }

    /** Scales a hex colour by factor, leaving it untouched if it will not parse. */
    static String shade(String hex, double factor) {
        try {
            // The first character is dropped as the '#'. Text that is not hex, or is too long for
            // an int, throws and returns the input unchanged.
            int rgb = Integer.parseInt(hex.substring(1), 16);
            int r = scale((rgb >> 16) & 0xFF, factor);
            int g = scale((rgb >> 8) & 0xFF, factor);
            int b = scale(rgb & 0xFF, factor);
            // Locale.ROOT keeps the hex output independent of the default locale. For example,
            // #8B8B8B shaded by 0.30 gives #2A2A2A.
            return String.format(Locale.ROOT, "#%02X%02X%02X", r, g, b);
        } catch (RuntimeException notAColour) {
            return hex;
        }
    }

    private static int scale(int channel, double factor) {
        // Clamping keeps factors above 1 or below 0 inside a byte.
        return Math.max(0, Math.min(255, (int) Math.round(channel * factor)));
    }
}
