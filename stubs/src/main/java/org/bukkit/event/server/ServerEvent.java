/* Stand-in: ServerEvent of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event.server;

import org.bukkit.event.Event;

/** Something that happened to the server. */
public abstract class ServerEvent extends Event {
}
