package fyi.coolapps.peekashulker;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Puts the tooltips into the item stacks of the packets the server sends, and cleans
 * the stacks of the packets it receives, through a handler in each player's pipeline.
 */
final class Wire {
    private static final String NAME = "peekashulker";
    /**
     * Ours goes before the server's handler, so packets it writes pass through Tap on their way
     * out, and incoming ones reach Tap before it.
     */
    private static final String SERVER_HANDLER = "packet_handler";

    private final PeekAShulker plugin;
    private final Packets packets;
    private final Tooltip tooltip;

    private Method getHandle;
    /** Which chain of fields leads from a player's handle to the channel. */
    private Field[] path;
    private boolean pathSearched;

    Wire(PeekAShulker plugin, Packets packets, Tooltip tooltip) {
        this.plugin = plugin;
        this.packets = packets;
        this.tooltip = tooltip;
    }

    /** Adds the handler to this player's pipeline, replacing an older one; whether it was added. */
    boolean attach(Player player) {
        try {
            Channel channel = channel(player);
            if (channel == null) return false;
            ChannelPipeline pipeline = channel.pipeline();
            // Without the server's handler there is nothing to place ours before, so the player is
            // left as they are.
            if (pipeline.get(SERVER_HANDLER) == null) return false;
            // Netty refuses a second handler under the same name, so the old one is removed first.
            if (pipeline.get(NAME) != null) pipeline.remove(NAME);
            pipeline.addBefore(SERVER_HANDLER, NAME, new Tap(player.getUniqueId()));
            return true;
        } catch (Throwable t) {
            plugin.wireProblem("a player's connection could not be reached, so they see the tooltips the game shows", t);
            return false;
        }
    }

    void detach(Player player) {
        try {
            Channel channel = channel(player);
            if (channel == null || channel.pipeline().get(NAME) == null) return;
            channel.pipeline().remove(NAME);
        } catch (Throwable whatever) {
            // the connection is already gone
        }
    }

    void detachAll() {
        for (Player player : Bukkit.getOnlinePlayers()) detach(player);
    }

    /**
     * The channel behind a player, reached from its handle through the fields that
     * {@link #path} finds once; null where they lead nowhere.
     */
    private Channel channel(Player player) throws ReflectiveOperationException {
        // Looked up once, from the first player's class, and reused for every player.
        if (getHandle == null) getHandle = player.getClass().getMethod("getHandle");
        Object at = getHandle.invoke(player);
        if (at == null) return null;
        // Searched once, from the first handle's class. A failed search is reported once, and
        // channel() returns null from then on.
        if (!pathSearched) {
            pathSearched = true;
            path = path(at.getClass());
            if (path == null) plugin.wireProblem(
                    "this server's player connection was not found (" + at.getClass().getName() + ")", null);
        }
        if (path == null) return null;
        for (Field field : path) {
            // Stops where a later handle is not of the class the fields were found on.
            if (!field.getDeclaringClass().isInstance(at)) return null;
            at = field.get(at);
            if (at == null) return null;
        }
        return at instanceof Channel ? (Channel) at : null;
    }

    /**
     * The fields that lead from a player to its channel, one or two levels deep, or null.
     * Found by type alone rather than by what a field is called, so that renamed
     * fields are found too.
     */
    static Field[] path(Class<?> player) {
        List<Field[]> found = new ArrayList<Field[]>();
        for (Field first : fields(player)) {
            Class<?> a = first.getType();
            if (!servers(a)) continue;
            Field direct = channelField(a);
            // A channel found one level down is taken, and that field's own fields are not
            // searched.
            if (direct != null) {
                found.add(new Field[] { first, direct });
                continue;
            }
            for (Field second : fields(a)) {
                Class<?> b = second.getType();
                if (!servers(b)) continue;
                Field channel = channelField(b);
                if (channel != null) found.add(new Field[] { first, second, channel });
            }
        }
        if (found.isEmpty()) return null;

        // prefer the path through the player's packet listener, else take the first found
        Field[] best = found.get(0);
        for (Field[] candidate : found) {
            String type = candidate[0].getType().getSimpleName();
            // Matched by simple name, so the same test fits both naming schemes.
            if (type.equals("ServerGamePacketListenerImpl") || type.equals("PlayerConnection")) {
                best = candidate;
                break;
            }
        }
        // Only the chosen path is made accessible.
        for (Field field : best) field.setAccessible(true);
        return best;
    }

    /** Whether a type is one of the server's own net.minecraft classes. */
    private static boolean servers(Class<?> type) {
        return !type.isPrimitive() && !type.isArray() && type.getName().startsWith("net.minecraft.");
    }

    /** The first field of a type that holds a channel, or null. */
    private static Field channelField(Class<?> type) {
        for (Field field : fields(type)) {
            if (Channel.class.isAssignableFrom(field.getType())) return field;
        }
        return null;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> all = new ArrayList<Field>();
        // Walks superclasses up to Object, keeping instance fields only.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) all.add(field);
                }
            } catch (Throwable whatever) {
                // a class whose fields cannot be read is skipped
            }
        }
        return all;
    }

    /**
     * The handler in a player's pipeline: decorates the stacks in outgoing packets and
     * cleans those in incoming ones, passing a packet on unchanged when that fails.
     */
    private final class Tap extends ChannelDuplexHandler {
        private final UUID id;

        Tap(UUID id) {
            this.id = id;
        }

        @Override
        public void write(ChannelHandlerContext context, Object message, ChannelPromise promise) throws Exception {
            Object out = message;
            try {
                // Told of every outgoing packet, whatever the viewer's settings.
                plugin.outgoing(id, message);
                View view = plugin.view(id);
                if (view.any()) {
                    out = packets.out(message, new Packets.Decorator() {
                        @Override
                        public Object apply(Object stack) {
                            return tooltip.decorate(view, id, stack);
                        }
                    });
                }
            } catch (Throwable t) {
                // Reset so that a half-decorated result is never sent.
                out = message;
                plugin.wireProblem("a packet could not be read, and went on as it was", t);
            }
            super.write(context, out, promise);
        }

        @Override
        public void channelRead(ChannelHandlerContext context, Object message) throws Exception {
            try {
                // The result is not used and the original message goes on, so cleaning has to
                // change the packet's stacks in place. It runs for every player, whether or not
                // their view is on.
                packets.in(message, new Packets.Cleaner() {
                    @Override
                    public void apply(Object stack) {
                        tooltip.clean(stack);
                    }
                });
            } catch (Throwable t) {
                plugin.wireProblem("a packet could not be read, and went on as it was", t);
            }
            super.channelRead(context, message);
        }
    }
}
