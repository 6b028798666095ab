/* Stand-in: the server's World, written from this plugin's callers. */
package org.bukkit.craftbukkit;

import org.bukkit.World;

/** A world, known by its name. */
public final class CraftWorld implements World {
    private final String name;

    CraftWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
