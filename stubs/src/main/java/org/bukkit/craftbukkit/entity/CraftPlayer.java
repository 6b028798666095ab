/* Stand-in: the server's Player (CraftPlayer), shaped as the plugin reaches it by reflection. */
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import io.netty.channel.embedded.EmbeddedChannel;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ClientboundResourcePackPopPacket;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import standin.Game;

/**
 * A player: its handle leads to a connection whose netty channel (an EmbeddedChannel with the
 * server's "packet_handler") carries the packets; the {@link Game} at the far end keeps what
 * it received.
 */
public final class CraftPlayer implements org.bukkit.entity.Player {
    private final CraftServer server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private final ServerPlayer handle;
    private final EmbeddedChannel channel;
    private final Connection connection;
    private final Game game;
    private final CraftInventoryPlayer inventory;
    private final CraftInventory ender;
    private final CraftInventory crafting;
    private final CraftPersistentDataContainer data;
    private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
    /** What the game was last sent for each inventory slot, so an unchanged slot is not sent. */
    private final net.minecraft.world.item.ItemStack[] remote;
    private net.minecraft.world.item.ItemStack cursor = net.minecraft.world.item.ItemStack.EMPTY;
    private World world;
    private GameMode mode = GameMode.SURVIVAL;
    private CraftInventoryView view;
    private volatile boolean online = true;
    private int stateId;

    /** A player joining; before is the same player's last visit, whose data they keep, or null. */
    public CraftPlayer(CraftServer server, String name, UUID id, boolean op, CraftPlayer before) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.op = op;
        this.channel = new EmbeddedChannel();
        this.connection = new Connection(channel);
        channel.pipeline().addLast("packet_handler", connection);
        this.handle = new ServerPlayer(this);
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(connection, handle);
        connection.setListener(listener);
        handle.connection = listener;
        this.game = new Game(name, channel, server::print);
        this.inventory = new CraftInventoryPlayer(this);
        this.ender = new CraftInventory(InventoryType.ENDER_CHEST, 27, this, null);
        this.crafting = new CraftInventory(InventoryType.CRAFTING, 5, this, null);
        this.remote = new net.minecraft.world.item.ItemStack[inventory.getSize()];
        this.view = new CraftInventoryView(this, crafting, inventory, "Crafting", 0);
        if (before != null) {
            System.arraycopy(before.inventory.handles(), 0, inventory.handles(), 0, inventory.getSize());
            System.arraycopy(before.ender.handles(), 0, ender.handles(), 0, ender.getSize());
            this.data = before.data;
            this.world = before.world;
            this.mode = before.mode;
            this.permissions.putAll(before.permissions);
        } else {
            this.data = new CraftPersistentDataContainer();
            this.world = server.world("world");
        }
    }

    /** The server's own player behind this one. */
    public ServerPlayer getHandle() {
        return handle;
    }

    /** The far end of the connection: what the player's game got. */
    public Game game() {
        return game;
    }

    // ---- sending -------------------------------------------------------------

    /** Sends a packet through the channel, then lets the game take what came out. */
    public synchronized void send(Object packet) {
        connection.send(packet);
        channel.runPendingTasks();
        try {
            channel.checkException();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "A packet to " + name + " failed", t);
        }
        game.receive();
    }

    private List<net.minecraft.world.item.ItemStack> own() {
        List<net.minecraft.world.item.ItemStack> items = new ArrayList<net.minecraft.world.item.ItemStack>();
        for (int i = 0; i < remote.length; i++) {
            remote[i] = inventory.handles()[i].copy();
            items.add(inventory.handles()[i]);
        }
        return items;
    }

    /** Sends the player's inventory window, and the open window's contents. */
    @Override
    public void updateInventory() {
        if (!online) return;
        send(new ClientboundContainerSetContentPacket(0, ++stateId, own(), cursor));
        if (view.containerId() != 0) sendWindow();
    }

    private void sendWindow() {
        List<net.minecraft.world.item.ItemStack> items = new ArrayList<net.minecraft.world.item.ItemStack>();
        for (net.minecraft.world.item.ItemStack item : ((CraftInventory) view.getTopInventory()).handles()) items.add(item);
        items.addAll(own());
        send(new ClientboundContainerSetContentPacket(view.containerId(), ++stateId, items, cursor));
    }

    /** A slot of the inventory was set: sent to the game if it changed. */
    public void slotChanged(int slot) {
        net.minecraft.world.item.ItemStack now = inventory.handles()[slot];
        if (!online || (remote[slot] != null && net.minecraft.world.item.ItemStack.matches(remote[slot], now))) return;
        remote[slot] = now.copy();
        send(new ClientboundContainerSetSlotPacket(0, ++stateId, slot, now));
    }

    /** The game set a slot in creative mode: stored as it came, without sending it back. */
    public void storeCreative(int slot, net.minecraft.world.item.ItemStack stack) {
        if (slot < 0 || slot >= inventory.getSize()) return;
        inventory.handles()[slot] = stack;
        remote[slot] = stack.copy();
    }

    /** The game answered about a resource pack. */
    public void packAnswered(UUID pack, String status) {
        server.getPluginManager().callEvent(new PlayerResourcePackStatusEvent(this,
                pack, PlayerResourcePackStatusEvent.Status.valueOf(status)));
    }

    /** The connection ends. */
    public void disconnect() {
        online = false;
        channel.close();
    }

    /** Sets a permission for this player, as a permissions plugin would. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(Locale.ROOT), value);
    }

    public void setWorld(World world) {
        this.world = world;
    }

    // ---- Player --------------------------------------------------------------

    @Override
    public void sendMessage(String message) {
        // The message is printed to the server's output as [name] text, with colours stripped.
        // Paper sends it to the client as a chat packet instead.
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(op, permissions, permission);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public boolean hasMetadata(String key) {
        // This is always false, whatever the key; Paper looks the key up in the entity's stored
        // metadata.
        return false;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void addResourcePack(UUID pack, String url, byte[] hash, String prompt, boolean force) {
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b & 0xFF));
        send(new ClientboundResourcePackPushPacket(pack, url, hex.toString(), force, Optional.ofNullable(prompt)));
    }

    @Override
    public void removeResourcePack(UUID pack) {
        send(new ClientboundResourcePackPopPacket(Optional.of(pack)));
    }

    @Override
    public CraftInventoryPlayer getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return ender;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired here, so no listener can cancel or see the opening. Paper
        // fires that event before the window is sent.
        if (view.containerId() != 0) closeInventory();
        String title = top instanceof CraftInventory && ((CraftInventory) top).getTitle() != null
                ? ((CraftInventory) top).getTitle() : top.getType().name();
        view = new CraftInventoryView(this, top, inventory, title, server.nextContainerId());
        send(new ClientboundOpenScreenPacket(view.containerId(), top.getSize(), title));
        sendWindow();
        return view;
    }

    @Override
    public void closeInventory() {
        if (view.containerId() == 0) return;
        CraftInventoryView closing = view;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        view = new CraftInventoryView(this, crafting, inventory, "Crafting", 0);
        if (online) send(new ClientboundContainerClosePacket(closing.containerId()));
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return CraftItemStack.asCraftMirror(cursor);
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = CraftItemStack.asNMSCopy(item);
        if (online) send(new ClientboundContainerSetSlotPacket(-1, ++stateId, -1, cursor));
    }

    @Override
    public GameMode getGameMode() {
        return mode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // The mode is only stored here. Paper fires PlayerGameModeChangeEvent, which a listener
        // may cancel, and tells the client about the new mode.
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
