/* Stand-in: PlayerJoinEvent of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player joined. */
public class PlayerJoinEvent extends PlayerEvent {
    private String joinMessage;

    public PlayerJoinEvent(Player playerJoined, String joinMessage) {
        super(playerJoined);
        this.joinMessage = joinMessage;
    }

    public String getJoinMessage() {
        return joinMessage;
    }

    public void setJoinMessage(String joinMessage) {
        this.joinMessage = joinMessage;
    }
}
