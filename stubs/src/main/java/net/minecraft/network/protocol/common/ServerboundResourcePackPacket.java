/* Stand-in: the game's answer about a resource pack. */
package net.minecraft.network.protocol.common;

import java.util.UUID;

/** What became of the pack with that id, as the status event names it. */
public final class ServerboundResourcePackPacket {
    private final UUID id;
    private final String action;

    public ServerboundResourcePackPacket(UUID id, String action) {
        this.id = id;
        this.action = action;
    }

    public UUID id() {
        return id;
    }

    public String action() {
        return action;
    }
}
