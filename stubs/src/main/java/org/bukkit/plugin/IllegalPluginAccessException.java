/* Stand-in: IllegalPluginAccessException of the Bukkit API, written from this plugin's callers. */
package org.bukkit.plugin;

/** A disabled plugin tried to use the server, such as scheduling a task. */
public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) {
        super(message);
    }
}
