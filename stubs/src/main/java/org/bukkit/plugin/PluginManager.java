/* Stand-in: PluginManager of the Bukkit API, written from this plugin's callers. */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** The plugins, and the events between them. */
public interface PluginManager {
    /** Registers the listener's @EventHandler methods for the plugin, until it is disabled. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Hands the event to every registered handler of its class, by priority. */
    void callEvent(Event event);

    /** The plugin with that name, or null. */
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    boolean isPluginEnabled(Plugin plugin);
}
