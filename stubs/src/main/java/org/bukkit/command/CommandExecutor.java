/* Stand-in: CommandExecutor of the Bukkit API, written from this plugin's callers. */
package org.bukkit.command;

/** Runs a command; false shows the command's usage. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
