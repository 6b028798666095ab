/* Stand-in: GameMode of the Bukkit API, written from this plugin's callers. */
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
