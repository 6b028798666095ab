/* Stand-in: InvalidConfigurationException of the Bukkit API, written from this plugin's callers. */
package org.bukkit.configuration;

/** A configuration text that cannot be read, such as broken YAML. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException() {
    }

    public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }

    public InvalidConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
