/* Stand-in: the server (CraftServer) of a Paper server, written from this plugin's callers. */
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A stand-in Paper server: one plugin folder, players who join from the console, and
 * everything it says printed as lines ([INFO] text for the log, [NAME] text to a player).
 */
public final class CraftServer implements Server {
    public static final String DEFAULT_VERSION = "1.21.10-R0.1-SNAPSHOT";

    private final File plugins;
    private final String bukkitVersion;
    private final Consumer<String> echo;
    private final StringBuilder printed = new StringBuilder();
    private final Logger logger;
    private final CraftScheduler scheduler;
    private final CraftPluginManager pluginManager;
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final Map<String, Permission> permissions = new LinkedHashMap<String, Permission>();
    private final Map<String, CraftPlayer> online = Collections.synchronizedMap(new LinkedHashMap<String, CraftPlayer>());
    /** Players who left, kept for their data (inventory, ender chest, plugins' data) when they come back. */
    private final Map<String, CraftPlayer> left = new HashMap<String, CraftPlayer>();
    private final Map<String, CraftWorld> worlds = new HashMap<String, CraftWorld>();
    private final List<URLClassLoader> loaders = new ArrayList<URLClassLoader>();
    private int containerIds;

    /** A server in that folder (plugins/ under it); echo is also told each printed line, or null. */
    public CraftServer(File folder, String bukkitVersion, Consumer<String> echo) {
        this.plugins = new File(folder, "plugins");
        this.plugins.mkdirs();
        this.bukkitVersion = bukkitVersion;
        this.echo = echo;
        this.logger = logger("Minecraft");
        this.scheduler = new CraftScheduler(logger);
        this.pluginManager = new CraftPluginManager(logger);
        Bukkit.setServer(this);
    }

    // ---- output --------------------------------------------------------------

    /** Prints one line (or several, joined by newlines). */
    public void print(String line) {
        synchronized (printed) {
            printed.append(line).append('\n');
        }
        if (echo != null) echo.accept(line);
    }

    /** What was printed since the last call, lines joined by newlines. */
    public String drain() {
        synchronized (printed) {
            String out = printed.length() == 0 ? "" : printed.substring(0, printed.length() - 1);
            printed.setLength(0);
            return out;
        }
    }

    /** A logger whose records print as [LEVEL] text, with the stack trace of a throwable. */
    public Logger logger(String name) {
        Logger made = Logger.getAnonymousLogger();
        made.setUseParentHandlers(false);
        made.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = record.getMessage();
                if (record.getParameters() != null && record.getParameters().length > 0) {
                    message = MessageFormat.format(message, record.getParameters());
                }
                String line = "[" + record.getLevel().getName() + "] " + ChatColor.stripColor(message);
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line += "\n" + trace.toString().trim();
                }
                print(line);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return made;
    }

    // ---- the plugin ----------------------------------------------------------

    /**
     * Loads a plugin from its jar, or from a classes folder whose classes the loader holds (null:
     * a class loader over the jar), with its commands and permissions, ready to enable.
     */
    public JavaPlugin load(File file, ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        if (file.isDirectory()) {
            try (InputStream in = new java.io.FileInputStream(new File(file, "plugin.yml"))) {
                description = new PluginDescriptionFile(in);
            }
        } else {
            try (JarFile jar = new JarFile(file); InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                description = new PluginDescriptionFile(in);
            }
        }
        if (loader == null) {
            URLClassLoader own = new URLClassLoader(new URL[] {file.toURI().toURL()}, CraftServer.class.getClassLoader());
            loaders.add(own);
            loader = own;
        }
        print("[INFO] Loading server plugin " + description.getFullName());
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                .getConstructor().newInstance();
        Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, PluginDescriptionFile.class,
                File.class, File.class, Logger.class);
        init.setAccessible(true);
        init.invoke(plugin, this, description, new File(plugins, description.getName()), file,
                logger(description.getName()));
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            register(plugin, e.getKey(), e.getValue());
        }
        for (Permission permission : description.getPermissions()) {
            permissions.put(permission.getName().toLowerCase(Locale.ROOT), permission);
        }
        pluginManager.add(plugin);
        plugin.onLoad();
        return plugin;
    }

    private void register(JavaPlugin plugin, String name, Map<String, Object> values) {
        PluginCommand command = new PluginCommand(name, plugin);
        List<String> aliases = new ArrayList<String>();
        Object alias = values.get("aliases");
        if (alias instanceof List) {
            for (Object a : (List<?>) alias) aliases.add(String.valueOf(a));
        } else if (alias != null) {
            aliases.add(alias.toString());
        }
        command.setAliases(aliases);
        if (values.get("usage") != null) command.setUsage(values.get("usage").toString());
        if (values.get("permission") != null) command.setPermission(values.get("permission").toString());
        String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
        List<String> labels = new ArrayList<String>(aliases);
        labels.add(0, name);
        for (String label : labels) {
            String key = label.toLowerCase(Locale.ROOT);
            if (!commands.containsKey(key)) commands.put(key, command);
            commands.put(prefix + key, command);
        }
    }

    /** Enables the plugin; one that fails is logged and disabled again. */
    public void enable(JavaPlugin plugin) {
        print("[INFO] Enabling " + plugin.getDescription().getFullName());
        try {
            enabled(plugin, true);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", t);
            disable(plugin);
        }
    }

    /** Disables the plugin: onDisable, then its tasks and listeners are dropped. */
    public void disable(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            print("[INFO] Disabling " + plugin.getDescription().getFullName());
            try {
                enabled(plugin, false);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
            }
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregister(plugin);
    }

    private static void enabled(JavaPlugin plugin, boolean on) throws Throwable {
        Method set = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
        set.setAccessible(true);
        try {
            set.invoke(plugin, on);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Disables every plugin, lets running tasks end and hands Bukkit back. */
    public void stop() {
        for (org.bukkit.plugin.Plugin plugin : pluginManager.plugins()) disable((JavaPlugin) plugin);
        scheduler.waitAsync();
        scheduler.shutdown();
        synchronized (online) {
            for (CraftPlayer player : online.values()) player.disconnect();
            online.clear();
        }
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (java.io.IOException ignored) {
                // nothing more to free
            }
        }
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    public CraftScheduler scheduler() {
        return scheduler;
    }

    // ---- players ---------------------------------------------------------------

    /**
     * A player joins: a name-based UUID, or for a Bedrock player one whose top 64 bits are 0;
     * PlayerJoinEvent, then the inventory is sent. Data of an earlier visit comes back.
     */
    public CraftPlayer join(String name, boolean op, boolean bedrock) {
        UUID offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        UUID id = bedrock ? new UUID(0L, offline.getLeastSignificantBits()) : offline;
        CraftPlayer player = new CraftPlayer(this, name, id, op, left.remove(name.toLowerCase(Locale.ROOT)));
        online.put(name.toLowerCase(Locale.ROOT), player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) print("[INFO] " + ChatColor.stripColor(event.getJoinMessage()));
        player.updateInventory();
        return player;
    }

    /** A player leaves: their window closes, PlayerQuitEvent, and the connection ends. */
    public void quit(CraftPlayer player) {
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        pluginManager.callEvent(event);
        if (event.getQuitMessage() != null) print("[INFO] " + ChatColor.stripColor(event.getQuitMessage()));
        online.remove(player.getName().toLowerCase(Locale.ROOT));
        player.disconnect();
        left.put(player.getName().toLowerCase(Locale.ROOT), player);
    }

    public CraftWorld world(String name) {
        CraftWorld world = worlds.get(name);
        if (world == null) {
            world = new CraftWorld(name);
            worlds.put(name, world);
        }
        return world;
    }

    public int nextContainerId() {
        containerIds = containerIds % 100 + 1;
        return containerIds;
    }

    /**
     * Whether someone has a permission: set ones first, then what plugin.yml defaults give
     * (with their children), then the default of an unknown permission (operators only).
     */
    public boolean hasPermission(boolean op, Map<String, Boolean> set, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (set.containsKey(key)) return set.get(key);
        Map<String, Boolean> given = new HashMap<String, Boolean>();
        for (Permission permission : permissions.values()) {
            if (!permission.getDefault().getValue(op)) continue;
            given.put(permission.getName().toLowerCase(Locale.ROOT), true);
            children(permission.getChildren(), false, given);
        }
        if (given.containsKey(key)) return given.get(key);
        Permission known = permissions.get(key);
        return (known != null ? known.getDefault() : Permission.DEFAULT_PERMISSION).getValue(op);
    }

    private void children(Map<String, Boolean> children, boolean invert, Map<String, Boolean> given) {
        for (Map.Entry<String, Boolean> e : children.entrySet()) {
            boolean value = e.getValue() ^ invert;
            String key = e.getKey().toLowerCase(Locale.ROOT);
            given.put(key, value);
            Permission child = permissions.get(key);
            if (child != null) children(child.getChildren(), !value, given);
        }
    }

    // ---- Server --------------------------------------------------------------------

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public String getVersion() {
        String mc = minecraft();
        return mc + "-stand-in (MC: " + mc + ")";
    }

    @Override
    public String getBukkitVersion() {
        return bukkitVersion;
    }

    private String minecraft() {
        int dash = bukkitVersion.indexOf('-');
        return dash > 0 ? bukkitVersion.substring(0, dash) : bukkitVersion;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            // This is a snapshot copied under the lock, so players who join or quit later do not
            // show in it; Paper returns a live unmodifiable view of its player list.
            return Collections.unmodifiableList(new ArrayList<CraftPlayer>(online.values()));
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : getOnlinePlayers()) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    @Override
    public CraftPlayer getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public int getPort() {
        // The port is always 25565 here, whatever the argument-free call is made for; Paper
        // returns the port set in its server configuration.
        return 25565;
    }

    @Override
    public int getMaxPlayers() {
        // The limit is always 20 here; Paper returns the maximum player count from its
        // configuration.
        return 20;
    }

    @Override
    public File getUpdateFolderFile() {
        return new File(plugins, "update");
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new CraftInventory(InventoryType.CHEST, size, owner, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        return CraftItemFactory.INSTANCE;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Runs a command line ("/" optional); false when there is no such command. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String text = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = text.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        // Only commands registered through load are looked up here. Paper also runs vanilla and
        // its own built-in commands, so a line such as help finds nothing here and gets the
        // unknown-command message.
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        String owner = command.getPlugin().getDescription().getFullName();
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owner + " - plugin is disabled.");
            return true;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command."
                    + " Please contact the server administrators if you believe that this is in error.");
            return true;
        }
        try {
            if (!command.execute(sender, label, args) && !command.getUsage().isEmpty()) {
                for (String line : command.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + owner, t);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** Paper's protocol version of this server's Minecraft version; -1 for a version not known here. */
    @Override
    public UnsafeValues getUnsafe() {
        return this::protocol;
    }

    private int protocol() {
        String[] known = ("1.21.10 773 1.21.9 773 1.21.8 772 1.21.7 772 1.21.6 771 1.21.5 770 1.21.4 769 1.21.3 768"
                + " 1.21.2 768 1.21.1 767 1.21 767 1.20.6 766 1.20.5 766 1.20.4 765 1.20.3 765 1.20.2 764 1.20.1 763"
                + " 1.20 763").split(" ");
        // Paper reports the protocol version it was built for, so it never gives -1. This lookup
        // does give -1 when the Minecraft part of the Bukkit version is not in the table.
        for (int i = 0; i < known.length; i += 2) if (known[i].equals(minecraft())) return Integer.parseInt(known[i + 1]);
        return -1;
    }
}
