/* Stand-in: ServerLoadEvent of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event.server;

/** Every plugin is enabled: the server has started (or reloaded). */
public class ServerLoadEvent extends ServerEvent {
    private final LoadType type;

    public ServerLoadEvent(LoadType type) {
        this.type = type;
    }

    public LoadType getType() {
        return type;
    }

    public enum LoadType {
        STARTUP, RELOAD
    }
}
