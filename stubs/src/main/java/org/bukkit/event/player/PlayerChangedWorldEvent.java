/* Stand-in: PlayerChangedWorldEvent of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event.player;

import org.bukkit.World;
import org.bukkit.entity.Player;

/** A player moved to another world. */
public class PlayerChangedWorldEvent extends PlayerEvent {
    private final World from;

    public PlayerChangedWorldEvent(Player player, World from) {
        super(player);
        this.from = from;
    }

    public World getFrom() {
        return from;
    }
}
