/* Stand-in: JavaPlugin of the Bukkit API, written from this plugin's callers. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plugin's main class. The server sets it up (init) before enabling it. */
public abstract class JavaPlugin implements Plugin {
    private boolean enabled;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private Logger logger;

    /**
     * Builds with no check and leaves every field null until init runs, while Bukkit's constructor
     * throws IllegalStateException when the class was not loaded by its plugin class loader.
     */
    public JavaPlugin() {
    }

    /** Called by the server that loads the plugin, as Bukkit's plugin class loader does. */
    @SuppressWarnings("unused")
    private void init(Server server, PluginDescriptionFile description, File dataFolder, File file, Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.logger = logger;
    }

    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    /** Marks the plugin enabled and enables it, or the other way round. */
    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    /** The plugin's jar (or classes folder). */
    protected final File getFile() {
        return file;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** This plugin's command of that name, from its plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ROOT);
        PluginCommand command = server.getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) {
            command = server.getPluginCommand(description.getName().toLowerCase(Locale.ROOT) + ":" + alias);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** A file inside the plugin's jar, or null. */
    @Override
    public InputStream getResource(String filename) {
        // A null filename is not rejected up front here, unlike Bukkit, which throws
        // IllegalArgumentException; for a jar, the path then ends in the text "null".
        try {
            URL url;
            if (file.isDirectory()) {
                File inside = new File(file, filename);
                if (!inside.isFile()) return null;
                url = inside.toURI().toURL();
            } else {
                url = new URL("jar:" + file.toURI() + "!/" + filename);
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException missing) {
            return null;
        }
    }

    /** Copies a file from the jar into the data folder; an existing one only when replace is set. */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        }
        File outFile = new File(dataFolder, resourcePath);
        try {
            outFile.getParentFile().mkdirs();
            if (!outFile.exists() || replace) {
                try (InputStream from = in; OutputStream out = Files.newOutputStream(outFile.toPath())) {
                    byte[] buffer = new byte[8192];
                    for (int n = from.read(buffer); n > 0; n = from.read(buffer)) out.write(buffer, 0, n);
                }
            } else {
                in.close();
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because "
                        + outFile.getName() + " already exists.");
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, e);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
