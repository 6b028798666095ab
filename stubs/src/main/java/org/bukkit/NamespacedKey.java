/* Stand-in: NamespacedKey of the Bukkit API, written from this plugin's callers. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A namespace and a key, such as minecraft:stone or peekashulker:off. */
public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    /** The plugin's name, lower-cased, is the namespace. */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey && namespace.equals(((NamespacedKey) o).namespace)
                && key.equals(((NamespacedKey) o).key);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
