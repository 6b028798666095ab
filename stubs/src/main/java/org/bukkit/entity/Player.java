/* Stand-in: Player of the Paper API, written from this plugin's callers. */
package org.bukkit.entity;

import java.util.UUID;

/** A player online, or known to the server. */
public interface Player extends HumanEntity {
    boolean isOnline();

    /** Sends the player's whole inventory window again. */
    void updateInventory();

    /** Paper's: offers a resource pack by id; the game answers with status events. */
    void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force);

    /** Paper's: tells the game to drop the resource pack with that id. */
    void removeResourcePack(UUID id);
}
