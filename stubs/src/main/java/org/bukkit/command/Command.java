/* Stand-in: Command of the Bukkit API, written from this plugin's callers. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A command, with the aliases, usage and permission its plugin.yml gives it. */
public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<String>();
    private String usage = "";
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    /** Runs the command; true when it was handled. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<String>(aliases);
        return this;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
