/* Stand-in: PlayerQuitEvent of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player left. */
public class PlayerQuitEvent extends PlayerEvent {
    private String quitMessage;

    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
        this.quitMessage = quitMessage;
    }

    public String getQuitMessage() {
        return quitMessage;
    }

    public void setQuitMessage(String quitMessage) {
        this.quitMessage = quitMessage;
    }
}
