/* Stand-in: Keyed of the Bukkit API, written from this plugin's callers. */
package org.bukkit;

/** Something with a namespaced key. */
public interface Keyed {
    NamespacedKey getKey();
}
