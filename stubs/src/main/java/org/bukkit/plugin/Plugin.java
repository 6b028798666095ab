/* Stand-in: Plugin of the Bukkit API, written from this plugin's callers. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A plugin the server loaded. */
public interface Plugin {
    String getName();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    InputStream getResource(String filename);

    void saveResource(String resourcePath, boolean replace);

    void saveDefaultConfig();

    Server getServer();

    boolean isEnabled();

    void onEnable();

    void onDisable();

    Logger getLogger();
}
