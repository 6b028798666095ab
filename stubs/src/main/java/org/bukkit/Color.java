/* Stand-in: Color of the Bukkit API, written from this plugin's callers. */
package org.bukkit;

/** An RGB colour. */
public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    public static Color fromRGB(int rgb) {
        return new Color(rgb);
    }

    public int asRGB() {
        return rgb;
    }

    public int getRed() {
        return (rgb >> 16) & 0xFF;
    }

    public int getGreen() {
        return (rgb >> 8) & 0xFF;
    }

    public int getBlue() {
        return rgb & 0xFF;
    }
}
