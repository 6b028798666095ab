/* Stand-in: EventPriority of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event;

/** The order handlers run in, lowest first; MONITOR only watches the outcome. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
