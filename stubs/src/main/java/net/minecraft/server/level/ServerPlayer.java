/* Stand-in: the server's own player, shaped as the plugin reaches it by reflection. */
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.bukkit.craftbukkit.entity.CraftPlayer;

/** A player as the server holds it: its connection, and the Bukkit player it backs. */
public final class ServerPlayer {
    public ServerGamePacketListenerImpl connection;
    private final CraftPlayer bukkit;

    public ServerPlayer(CraftPlayer bukkit) {
        this.bukkit = bukkit;
    }

    public CraftPlayer getBukkitEntity() {
        return bukkit;
    }
}
