/* Stand-in: PluginCommand of the Bukkit API, written from this plugin's callers. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command that a plugin's plugin.yml declares, run by the executor the plugin sets. */
public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    /** Runs the executor; false when it said so (the caller then shows the usage). */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null) return false;
        return executor.onCommand(sender, this, label, args);
    }
}
