/* Stand-in: PersistentDataHolder of the Bukkit API, written from this plugin's callers. */
package org.bukkit.persistence;

/** Something that keeps plugins' data of its own. */
public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
