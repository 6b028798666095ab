/* Stand-in: Metadatable of the Bukkit API, written from this plugin's callers. */
package org.bukkit.metadata;

/** Something other plugins may tag with metadata (NPC plugins tag their players "NPC"). */
public interface Metadatable {
    boolean hasMetadata(String key);
}
