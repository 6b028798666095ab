package fyi.coolapps.peekashulker;

/** What one viewer is shown: which tooltips are on, and the pictures and window used to draw them. */
final class View {
    /**
     * Everything off, with no pictures and no window.
     */
    static final View NONE = new View(false, false, false, false, false, 27, null, null);

    final boolean boxes, ender, containers, peek, details;
    final int maxLines;
    /** The pictures in use, or null. */
    final Sprites sprites;
    /** The window table for this viewer, or null. */
    final Windows window;

    View(boolean boxes, boolean ender, boolean containers, boolean peek, boolean details,
                         int maxLines, Sprites sprites, Windows window) {
        this.boxes = boxes;
        this.ender = ender;
        this.containers = containers;
        this.peek = peek;
        this.details = details;
        this.maxLines = maxLines;
        this.sprites = sprites;
        this.window = window;
    }

    /**
     * Peek and details alone turn nothing on.
     */
    boolean any() { return boxes || ender || containers; }

    /**
     * Sprites and window are compared by identity, so an equal table that is a different object
     * counts as a change.
     */
    boolean same(View o) {
        return o != null && boxes == o.boxes && ender == o.ender && containers == o.containers
                && peek == o.peek && details == o.details && maxLines == o.maxLines
                && sprites == o.sprites && window == o.window;
    }
}
