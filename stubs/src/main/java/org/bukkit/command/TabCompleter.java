/* Stand-in: TabCompleter of the Bukkit API, written from this plugin's callers. */
package org.bukkit.command;

import java.util.List;

/** Offers completions for the last argument of a command. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
