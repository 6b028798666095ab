/* Stand-in: the server's connection, shaped as the plugin reaches it by reflection. */
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;

/**
 * A player's connection: the netty channel, in whose pipeline this is the handler named
 * "packet_handler" that hands incoming packets to the listener.
 */
public final class Connection extends ChannelInboundHandlerAdapter {
    public final Channel channel;
    private ServerCommonPacketListenerImpl packetListener;

    public Connection(Channel channel) {
        this.channel = channel;
    }

    public void setListener(ServerCommonPacketListenerImpl listener) {
        this.packetListener = listener;
    }

    @Override
    public void channelRead(ChannelHandlerContext context, Object message) {
        packetListener.handle(message);
    }

    /** Sends a packet to the game, through every handler of the pipeline. */
    public void send(Object packet) {
        channel.writeAndFlush(packet);
    }
}
