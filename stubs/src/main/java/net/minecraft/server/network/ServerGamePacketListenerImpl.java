/* Stand-in: the server's game packet listener, shaped as the plugin reaches it by reflection. */
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;

/** Handles what a player's game sends: creative-mode slots and resource pack answers. */
public final class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        super(connection);
        this.player = player;
    }

    @Override
    public void handle(Object packet) {
        if (packet instanceof ServerboundSetCreativeModeSlotPacket) {
            ServerboundSetCreativeModeSlotPacket slot = (ServerboundSetCreativeModeSlotPacket) packet;
            player.getBukkitEntity().storeCreative(slot.slotNum(), slot.itemStack());
        } else if (packet instanceof ServerboundResourcePackPacket) {
            ServerboundResourcePackPacket answer = (ServerboundResourcePackPacket) packet;
            player.getBukkitEntity().packAnswered(answer.id(), answer.action());
        }
    }
}
