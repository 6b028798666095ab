/* Stand-in: PlayerResourcePackStatusEvent of the Paper API, written from this plugin's callers. */
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.entity.Player;

/** The game's answer about a resource pack it was offered. */
public class PlayerResourcePackStatusEvent extends PlayerEvent {
    private final UUID id;
    private final Status status;

    public PlayerResourcePackStatusEvent(Player who, UUID id, Status resourcePackStatus) {
        super(who);
        this.id = id;
        this.status = resourcePackStatus;
    }

    /** Paper's: the id of the pack this answer is about. */
    public UUID getID() {
        return id;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {
        SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, ACCEPTED, DOWNLOADED, INVALID_URL,
        FAILED_RELOAD, DISCARDED
    }
}
