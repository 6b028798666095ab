/* Stand-in: FireworkEffect of the Bukkit API, written from this plugin's callers. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A firework explosion; only its colours are read here. */
public final class FireworkEffect {
    private final List<Color> colors;

    public FireworkEffect(List<Color> colors) {
        this.colors = Collections.unmodifiableList(new ArrayList<Color>(colors));
    }

    public List<Color> getColors() {
        return colors;
    }
}
