/* Stand-in: CommandSender of the Bukkit API, written from this plugin's callers. */
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

/** Who runs a command: a player or the console. */
public interface CommandSender extends Permissible {
    void sendMessage(String message);

    String getName();
}
