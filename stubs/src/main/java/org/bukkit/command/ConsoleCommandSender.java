/* Stand-in: ConsoleCommandSender of the Bukkit API, written from this plugin's callers. */
package org.bukkit.command;

/** The server console. */
public interface ConsoleCommandSender extends CommandSender {
}
