/* Stand-in: the packet that closes a window in the game. */
package net.minecraft.network.protocol.game;

public final class ClientboundContainerClosePacket {
    private final int containerId;

    public ClientboundContainerClosePacket(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }
}
