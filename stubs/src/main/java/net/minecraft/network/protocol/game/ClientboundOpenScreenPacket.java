/* Stand-in: the packet that opens a window in the game. */
package net.minecraft.network.protocol.game;

/** Opens a window of that many slots, with a title. */
public final class ClientboundOpenScreenPacket {
    private final int containerId;
    private final int size;
    private final String title;

    public ClientboundOpenScreenPacket(int containerId, int size, String title) {
        this.containerId = containerId;
        this.size = size;
        this.title = title;
    }

    public int getContainerId() {
        return containerId;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }
}
