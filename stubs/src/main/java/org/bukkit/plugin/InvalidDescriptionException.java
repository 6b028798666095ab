/* Stand-in: InvalidDescriptionException of the Bukkit API, written from this plugin's callers. */
package org.bukkit.plugin;

/** A plugin.yml that cannot be read. */
public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
