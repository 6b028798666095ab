/* Stand-in: the packet that drops resource packs, shaped as the plugin reaches it by reflection. */
package net.minecraft.network.protocol.common;

import java.util.Optional;
import java.util.UUID;

/** Tells the game to drop the pack with that id, or every pack when empty. */
public final class ClientboundResourcePackPopPacket {
    private final Optional<UUID> id;

    public ClientboundResourcePackPopPacket(Optional<UUID> id) {
        this.id = id;
    }

    public Optional<UUID> id() {
        return id;
    }
}
