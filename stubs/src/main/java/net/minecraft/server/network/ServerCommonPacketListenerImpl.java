/* Stand-in: the server's packet listener base, shaped as the plugin reaches it by reflection. */
package net.minecraft.server.network;

import net.minecraft.network.Connection;

/** What every packet listener of a player has: the connection. */
public abstract class ServerCommonPacketListenerImpl {
    protected final Connection connection;

    protected ServerCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    /** Handles one packet that came in from the game. */
    public abstract void handle(Object packet);
}
