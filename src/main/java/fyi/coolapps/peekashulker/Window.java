package fyi.coolapps.peekashulker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Draws a container window, with its items, as text in a private-use font. */
final class Window {
    private Window() {}

    static final String FONT = "peekashulker:w";

    // First code point of the font: moves, slots, digits, bars, frame pieces and items follow it.
    static final int BASE = 0xF0000;
    static final int TOP = 1;

    /**
     * A move of 2^k pixels: forward codes are BASE+0..15, back codes BASE+16..31, so k must stay
     * below 16. A k of 16 forward would be the first back move, and one back would be FAR.
     */
    static int move(int k, boolean back) {
        return BASE + (back ? 16 : 0) + k;
    }

    // drawn after a picture and after its twin, to line the two up
    static final int FAR = BASE + 32;
    static final int BACK = BASE + 33;

    static final int BOX = 0;
    static final int CHEST = 1;

    // A window is at most three rows tall.
    static final int ROWS = 3;

    // For each frame, the pieces it is made of: the analysis row of the piece, and a second number.
    static final int[][][] PIECES = new int[][][] { {
        { 0, 0 }, { 1, 16 }, { 2, 32 }, { 9, 46 }, { 10, 62 }
    }, {
        { 0, 0 }, { 1, 16 }, { 2, 32 }, { 3, 48 },
        { 1, 8 }, { 2, 30 }, { 13, 18 }, { 13, 36 }, { 13, 54 }
    } };

    // which pieces a window is drawn from, for each number of its rows; null where the frame has no such layout
    static final int[][][] LAYOUTS = new int[][][] { {
        null, null, { 0, 1, 2, 3, 4 }
    }, {
        { 0, 4, 6 }, { 0, 1, 5, 7 }, { 0, 1, 2, 3, 8 }
    } };

    // the widths of the bar pictures, widest first
    static final int[] BAR_WIDTHS = { 8, 4, 2, 1 };

    /**
     * Twins take the fourth row index after the three window rows, so this is slot(3); BLACK_TWIN
     * is black(3) in the same way.
     */
    static final int SLOT_TWIN = BASE + 48 + 3;
    static final int BLACK_TWIN = BASE + 128 + 3;

    static int slot(int row) {
        return BASE + 48 + row;
    }

    /**
     * Sixteen codes per window row, so digit(1, 7) is BASE+87; digitTwin's BASE+112 is the row
     * after the third.
     */
    static int digit(int row, int digit) {
        return BASE + 64 + 16 * row + digit;
    }

    static int digitTwin(int digit) {
        return BASE + 112 + digit;
    }

    // the black background of a durability bar
    static int black(int row) {
        return BASE + 128 + row;
    }

    static int bar(int k, int row) {
        return BASE + 144 + 16 * k + row;
    }

    static int barTwin(int k) {
        return BASE + 144 + 16 * k + 3;
    }

    /**
     * Column is 0 to 2 and piece at most 8, so one frame's 64 codes never run into the next.
     */
    static int frame(int frame, int piece, int column) {
        return BASE + 256 + 64 * frame + 4 * piece + column;
    }

    /**
     * Row here is the index into PIECE_ROWS, not the analysis row.
     */
    static int frameTwin(int frame, int row, int column) {
        return BASE + 0x200 + 64 * frame + 4 * row + column;
    }

    // which analysis row each piece's row index stands for
    static final int[][] PIECE_ROWS = { { 0, 1, 2, 9, 10 }, { 0, 1, 2, 3, 13 } };

    /**
     * Four codes per picture: rows 0 to 2, then the twin at 3. Picture 10 in row 2 is
     * BASE+0x1000+42.
     */
    static int item(int picture, int row) {
        return BASE + 0x1000 + 4 * picture + row;
    }

    static int itemTwin(int picture) {
        return BASE + 0x1000 + 4 * picture + 3;
    }

    /** One slot of the window. */
    static final class Slot {
        /** Its layered picture, in draw order. */
        final int[] pictures;
        final int[] colours;
        /** Shown over the bottom right when bigger than one. */
        final int count;
        /** The width of the bar to paint over it, or negative for no bar. */
        final int bar;
        final int barColour;

        Slot(int[] pictures, int[] colours, int count, int bar, int barColour) {
            this.pictures = pictures;
            this.colours = colours;
            this.count = count;
            this.bar = bar;
            this.barColour = barColour;
        }
    }

    /**
     * The JSON text lines that draw a window holding these slots, or null when they need
     * other than one to three rows. The first line holds the drawing; the rest are empty
     * lines that make room for its height.
     */
    static List<String> lines(Slot[] slots, int columns, int frame, int swatch) {
        // Columns are held to 3 through 9.
        columns = Math.max(3, Math.min(9, columns));
        // Rounds up: 10 slots in 9 columns make 2 rows. No slots make 0 rows, which gives null.
        int rows = (slots.length + columns - 1) / columns;
        if (rows < 1 || rows > ROWS) return null;

        // a frame without a layout for this many rows falls back to the chest
        if (LAYOUTS[frame][rows - 1] == null) frame = CHEST;

        // With 9 columns and 3 rows the window is 176 by 68.
        int width = 14 + 18 * columns, height = 14 + 18 * rows;
        Line line = new Line();
        for (int piece : LAYOUTS[frame][rows - 1]) {
            int row = 0;
            while (PIECE_ROWS[frame][row] != PIECES[frame][piece][0]) row++;

            line.draw(0, frame(frame, piece, 0), frameTwin(frame, row, 0), swatch, false);
            // the middle column is only needed when the left and right ones do not meet
            if (width - 48 > 64) {
                line.draw(Math.min(64, width - 67), frame(frame, piece, 1), frameTwin(frame, row, 1), swatch, false);
            }
            line.draw(width - 48, frame(frame, piece, 2), frameTwin(frame, row, 2), swatch, false);
        }
        // the empty slots
        for (int i = 0; i < rows * columns; i++) {
            line.draw(7 + 18 * (i % columns), slot(i / columns), SLOT_TWIN, swatch, false);
        }
        // the items in them, layer by layer
        for (int i = 0; i < slots.length; i++) {
            Slot slot = slots[i];
            if (slot == null) continue;
            for (int k = 0; k < slot.pictures.length; k++) {
                // Colours must hold one entry for each picture.
                line.draw(8 + 18 * (i % columns), item(slot.pictures[k], i / columns), itemTwin(slot.pictures[k]), slot.colours[k], false);
            }
        }
        // the durability bars: a black background, then the coloured part made of one or two pictures
        for (int i = 0; i < slots.length; i++) {
            Slot slot = slots[i];
            if (slot == null || slot.bar < 0) continue;
            // The bar starts 2 pixels into the item, under two black pictures placed 5 pixels
            // apart.
            int x = 8 + 18 * (i % columns) + 2;
            int row = i / columns;
            line.draw(x, black(row), BLACK_TWIN, 0, false);
            line.draw(x + 5, black(row), BLACK_TWIN, 0, false);

            // The bar is at most 13 pixels. A zero bar leaves only the black background.
            int bar = Math.min(13, slot.bar);
            if (bar == 0) continue;
            // Takes the widest picture no wider than the bar. For 11, the 8-wide picture is drawn
            // at x and again at x+3. For 5, the 4-wide picture is drawn at x and again at x+1.
            int k = bar >= 8 ? 0 : bar >= 4 ? 1 : bar >= 2 ? 2 : 3;
            line.draw(x, bar(k, row), barTwin(k), slot.barColour, false);
            if (bar > BAR_WIDTHS[k]) {
                // a second copy, ending where the bar ends
                line.draw(x + bar - BAR_WIDTHS[k], bar(k, row), barTwin(k), slot.barColour, false);
            }
        }
        // the counts, right-aligned in white with a shadow
        for (int i = 0; i < slots.length; i++) {
            Slot slot = slots[i];
            if (slot == null || slot.count <= 1) continue;
            // Counts above 9999 show as 9999, so a count is never more than four digits.
            String count = String.valueOf(Math.min(slot.count, 9999));
            // Six pixels per digit, ending 17 pixels past the item's x. A count of 64 starts 5
            // pixels in.
            int x = 8 + 18 * (i % columns) + 17 - 6 * count.length();
            for (int k = 0; k < count.length(); k++) {
                int digit = count.charAt(k) - '0';
                line.draw(x, digit(i / columns, digit), digitTwin(digit), 0xFFFFFF, true);
                x += 6;
            }
        }

        // empty lines below the drawing, so that the lines after it are not drawn over
        List<String> out = new ArrayList<String>(8);
        out.add(line.end(width));
        // Three rows (height 68) give 78/10-1 = 6 empty lines; one row (height 32) gives 3.
        for (int more = (1 + height + 9) / 10 - 1; more > 0; more--) {
            out.add("{\"text\":\"\"}");
        }
        return out;
    }

    /** A panel colour, "#RRGGBB", scaled so that the window's grey becomes white. */
    static int tint(String cloth) {
        // Each channel is scaled by 255/198 and capped at 255, so #C6C6C6 becomes white and
        // #808080 becomes #A5A5A5. Needs a leading character before six hex digits, or parseInt
        // throws.
        int rgb = Integer.parseInt(cloth.substring(1), 16), out = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            out |= Math.min(0xFF, Math.round((rgb >> shift & 0xFF) * 255f / 198)) << shift;
        }
        return out;
    }

    /** The colour of a durability bar, from red at nothing left through to green at full. */
    static int barColour(float finished) {
        // Walks the hue wheel: 0 is red, 0.5 is yellow, 1 is green. Values above 1 keep turning,
        // and 3 is red again. Negatives count as 0.
        float where = Math.max(0, finished) / 3;
        int step = (int) (where * 6) % 6;
        float into = where * 6 - (int) (where * 6), up = into, down = 1 - into;
        float r, g, b;
        switch (step) {
            case 0: r = 1; g = up; b = 0; break;
            case 1: r = down; g = 1; b = 0; break;
            case 2: r = 0; g = 1; b = up; break;
            case 3: r = 0; g = down; b = 1; break;
            case 4: r = up; g = 0; b = 1; break;
            default: r = 1; g = 0; b = down; break;
        }
        return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(float value) {
        // Truncates rather than rounds.
        return Math.max(0, Math.min(0xFF, (int) (value * 255)));
    }

    static String hex(int swatch) {
        // The added 1 forces seven hex digits, so leading zeros survive once it is cut off:
        // 0x00FF00 becomes "#00FF00".
        String digits = Integer.toHexString(0x1000000 | swatch & 0xFFFFFF).substring(1);
        return "#" + digits.toUpperCase(Locale.ROOT);
    }

    /**
     * One line of the window as JSON text. Each picture is written with its twin, and
     * pictures of the same colour and shadow are gathered into one run.
     */
    private static final class Line {
        private final StringBuilder json = new StringBuilder(4096)
                .append("{\"text\":\"\",\"italic\":false,\"color\":\"white\",\"extra\":[");
        private final StringBuilder run = new StringBuilder(1024);
        private int cursor;
        private int colour = -1;
        private boolean shadow;
        private boolean any;

        void draw(int x, int picture, int twin, int colour, boolean shadow) {
            // A run holds one colour and shadow only; an empty run is never flushed here.
            if (run.length() > 0 && (colour != this.colour || shadow != this.shadow)) flush();
            this.colour = colour;
            this.shadow = shadow;

            step(x - cursor);
            // The pen is taken to be back at x after the picture, FAR, twin and BACK, so each
            // picture in the font must leave no net advance.
            this.cursor = x;
            run.appendCodePoint(picture).appendCodePoint(FAR).appendCodePoint(twin).appendCodePoint(BACK);
        }

        /** Moves the pen by a number of pixels, one power-of-two move per set bit. */
        private void step(int pixels) {
            // One move per set bit: 13 pixels is move(0), move(2) and move(3), and -5 is back
            // moves 0 and 2. Zero writes nothing.
            boolean back = pixels < 0;
            for (int left = Math.abs(pixels), k = 0; left != 0; k++, left >>= 1) {
                if ((left & 1) != 0) run.appendCodePoint(move(k, back));
            }
        }

        private void flush() {
            if (any) json.append(',');
            any = true;

            json.append("{\"text\":\"").append(run).append("\",\"font\":\"").append(FONT).append('"');
            // White is already the outer colour, so it is left out.
            if (colour != 0xFFFFFF) json.append(",\"color\":\"").append(hex(colour)).append('"');
            // Shadow is turned off explicitly unless asked for.
            if (!shadow) json.append(",\"shadow_color\":0");
            json.append('}');
            run.setLength(0);
        }

        String end(int width) {
            // Moving to the full width makes the line take up the window's width even where
            // nothing was drawn last.
            step(width - cursor);
            this.cursor = width;
            flush();
            return json.append("]}").toString();
        }
    }
}
