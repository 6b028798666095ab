/* Stand-in: the server's console sender, written from this plugin's callers. */
package org.bukkit.craftbukkit;

import java.util.Collections;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

/** The console: an operator whose messages print as [INFO] lines. */
public final class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final CraftServer server;

    CraftConsoleCommandSender(CraftServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[INFO] " + ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return server.hasPermission(true, Collections.<String, Boolean>emptyMap(), name);
    }
}
