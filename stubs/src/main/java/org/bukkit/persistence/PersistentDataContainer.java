/* Stand-in: PersistentDataContainer of the Bukkit API, written from this plugin's callers. */
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Plugins' values by key, kept with their holder. */
public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** Whether a value of that type is stored under the key. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    /** The value, or null where none of that type is stored. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    void remove(NamespacedKey key);

    boolean isEmpty();
}
