/* Stand-in: a stand-in Paper server driven line by line, for tests and for Main. */
package standin;

import java.io.File;
import java.util.Locale;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A stand-in server with one plugin, run by console lines: {@code join NAME [op] [bedrock]},
 * {@code quit}, {@code give}, {@code ender}, {@code show}, {@code creative}, {@code world},
 * {@code gamemode}, {@code as NAME /cmd}, {@code /cmd}, {@code tick N}, {@code stop}, and
 * {@code pack NAME STATUS}, {@code click NAME SLOT CLICK}, {@code perm NAME PERMISSION true|false}.
 */
public final class StandIn {
    private final CraftServer server;
    private final JavaPlugin plugin;
    private final String started;
    private boolean stopped;

    private StandIn(CraftServer server, JavaPlugin plugin) {
        this.server = server;
        this.plugin = plugin;
        this.started = server.drain();
    }

    /**
     * Starts a stand-in server in dir (plugins go to dir/plugins/<name>), loads the plugin from a
     * jar, or from a classes folder whose classes loader already holds, enables it and fires
     * ServerLoadEvent. loader null: a class loader over the jar. Version: -Dstandin.version.
     */
    public static StandIn start(File dir, File plugin, ClassLoader loader) {
        return start(new CraftServer(dir, version(), null), plugin, loader);
    }

    static String version() {
        return System.getProperty("standin.version", CraftServer.DEFAULT_VERSION);
    }

    static StandIn start(CraftServer server, File file, ClassLoader loader) {
        JavaPlugin plugin;
        try {
            plugin = server.load(file, loader);
        } catch (Exception e) {
            server.stop();
            throw new IllegalStateException("could not load " + file, e);
        }
        server.enable(plugin);
        server.getPluginManager().callEvent(new ServerLoadEvent(ServerLoadEvent.LoadType.STARTUP));
        return new StandIn(server, plugin);
    }

    /** What the start printed. */
    public String started() {
        return started;
    }

    public Plugin plugin() {
        return plugin;
    }

    public CraftServer server() {
        return server;
    }

    boolean stopped() {
        return stopped;
    }

    /** Disables the plugin; a new start may follow in the same JVM. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        server.stop();
    }

    /** Runs one console line; returns everything printed since the last line, joined by "\n". */
    public String run(String line) {
        try {
            line(line.trim());
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            server.print("(" + line.trim() + ": " + (e.getMessage() == null ? "missing a word" : e.getMessage()) + ")");
        }
        return server.drain();
    }

    private void line(String line) {
        if (line.isEmpty()) return;
        if (stopped) throw new IllegalArgumentException("the server has stopped");
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line);
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join":
                if (server.getPlayerExact(w[1]) != null) throw new IllegalArgumentException(w[1] + " is already online");
                boolean op = false;
                boolean bedrock = false;
                for (int i = 2; i < w.length; i++) {
                    if (w[i].equals("op")) op = true;
                    else if (w[i].equals("bedrock")) bedrock = true;
                    else throw new IllegalArgumentException("neither op nor bedrock: " + w[i]);
                }
                server.join(w[1], op, bedrock);
                return;
            case "quit":
                server.quit(player(w[1]));
                return;
            case "give":
                player(w[1]).getInventory().setItem(Integer.parseInt(w[2]), item(line, 3));
                return;
            case "ender":
                player(w[1]).getEnderChest().setItem(Integer.parseInt(w[2]), item(line, 3));
                return;
            case "show":
                for (String out : player(w[1]).game().show()) server.print(out);
                return;
            case "creative": {
                CraftPlayer player = player(w[1]);
                int slot = Integer.parseInt(w[2]);
                player.game().creative(slot);
                for (String out : Game.describe(String.valueOf(slot), player.getInventory().handles()[slot])) server.print(out);
                return;
            }
            case "world": {
                CraftPlayer player = player(w[1]);
                World from = player.getWorld();
                if (from.getName().equals(w[2])) return;
                player.setWorld(server.world(w[2]));
                server.getPluginManager().callEvent(new PlayerChangedWorldEvent(player, from));
                return;
            }
            case "gamemode": {
                CraftPlayer player = player(w[1]);
                GameMode mode = GameMode.valueOf(w[2].toUpperCase(Locale.ROOT));
                if (player.getGameMode() == mode) return;
                PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(player, mode);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) player.setGameMode(mode);
                return;
            }
            case "as": {
                CraftPlayer player = player(w[1]);
                String command = line.substring(line.indexOf(w[1]) + w[1].length()).trim();
                server.dispatchCommand(player, command);
                return;
            }
            case "tick":
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    server.scheduler().waitAsync();
                    server.scheduler().tick();
                }
                server.scheduler().waitAsync();
                return;
            case "stop":
                stop();
                return;
            case "pack": {
                String status = PlayerResourcePackStatusEvent.Status.valueOf(w[2].toUpperCase(Locale.ROOT)).name();
                if (!player(w[1]).game().answer(status)) throw new IllegalArgumentException("no resource pack was offered");
                return;
            }
            case "click":
                click(player(w[1]), Integer.parseInt(w[2]), ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)));
                return;
            case "perm":
                player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
                return;
            default:
                throw new IllegalArgumentException("unknown line");
        }
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** The item written from the n-th word on (it may hold spaces in a name). */
    private static ItemStack item(String line, int word) {
        String rest = line;
        for (int i = 0; i < word; i++) rest = rest.trim().substring(rest.trim().indexOf(' ') + 1);
        return ItemText.parse(rest);
    }

    /**
     * A click on a slot: with no window open, a slot of the player's inventory; with one open,
     * the window's raw slot (its own slots first, then the player's). Says whether a listener
     * cancelled it.
     */
    private void click(CraftPlayer player, int slot, ClickType click) {
        CraftInventoryView view = (CraftInventoryView) player.getOpenInventory();
        int raw = view.containerId() == 0 ? view.getTopInventory().getSize() + slot : slot;
        ItemStack current = view.getItem(raw);
        InventoryAction action = current == null ? InventoryAction.NOTHING
                : click.name().startsWith("SHIFT") ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : click == ClickType.LEFT ? InventoryAction.PICKUP_ALL
                : click == ClickType.RIGHT ? InventoryAction.PICKUP_HALF : InventoryAction.UNKNOWN;
        boolean hotbar = view.getInventory(raw) == player.getInventory() && view.convertSlot(raw) < 9;
        InventoryClickEvent event = new InventoryClickEvent(view,
                hotbar ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER, raw, click, action);
        server.getPluginManager().callEvent(event);
        server.print("[" + player.getName() + "] (click " + (event.isCancelled() ? "cancelled" : "allowed") + ")");
    }
}
