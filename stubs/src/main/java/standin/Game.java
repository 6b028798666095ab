/* Stand-in: the game at the far end of a stand-in player's connection. */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import io.netty.channel.embedded.EmbeddedChannel;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.minecraft.network.protocol.common.ClientboundResourcePackPopPacket;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.world.item.ItemStack;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;

/**
 * What a player's game got: copies of the stacks of its inventory (slots 0..35), the cursor,
 * the open window, and the resource packs offered. It answers through the channel's inbound side.
 */
public final class Game {
    private final String name;
    private final EmbeddedChannel channel;
    private final Consumer<String> print;
    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack cursor = ItemStack.EMPTY;
    private int window;
    private String title;
    private ItemStack[] windowSlots;
    private final Map<UUID, String> packs = new LinkedHashMap<UUID, String>();

    public Game(String name, EmbeddedChannel channel, Consumer<String> print) {
        this.name = name;
        this.channel = channel;
        this.print = print;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    /** Takes every packet that came out of the channel. */
    public void receive() {
        for (Object packet = channel.readOutbound(); packet != null; packet = channel.readOutbound()) take(packet);
    }

    private void take(Object packet) {
        if (packet instanceof ClientboundContainerSetContentPacket) {
            ClientboundContainerSetContentPacket p = (ClientboundContainerSetContentPacket) packet;
            List<ItemStack> items = p.items();
            int offset = 0;
            if (p.containerId() == window && window != 0) {
                for (int i = 0; i < windowSlots.length; i++) windowSlots[i] = items.get(i).copy();
                offset = windowSlots.length;
            } else if (p.containerId() != 0) {
                return;
            }
            // With no window open, the list goes straight into slots 0..35, unlike the game, whose
            // player menu (container 0) begins with the crafting result, crafting grid and armour
            // slots.
            for (int i = 0; i < slots.length && offset + i < items.size(); i++) slots[i] = items.get(offset + i).copy();
            cursor = p.carriedItem().copy();
        } else if (packet instanceof ClientboundContainerSetSlotPacket) {
            ClientboundContainerSetSlotPacket p = (ClientboundContainerSetSlotPacket) packet;
            if (p.getContainerId() == -1 && p.getSlot() == -1) {
                cursor = p.getItem().copy();
            } else if (p.getContainerId() == 0) {
                // The slot number is used as the index 0..35 here, whereas the game numbers
                // container 0 by its player menu, where the hotbar is 36..44.
                slots[p.getSlot()] = p.getItem().copy();
            } else if (p.getContainerId() == window) {
                if (p.getSlot() < windowSlots.length) windowSlots[p.getSlot()] = p.getItem().copy();
                else slots[p.getSlot() - windowSlots.length] = p.getItem().copy();
            }
        } else if (packet instanceof ClientboundOpenScreenPacket) {
            ClientboundOpenScreenPacket p = (ClientboundOpenScreenPacket) packet;
            window = p.getContainerId();
            title = p.getTitle();
            windowSlots = new ItemStack[p.getSize()];
            Arrays.fill(windowSlots, ItemStack.EMPTY);
            print.accept("[" + name + "] (window opened: " + title + ")");
        } else if (packet instanceof ClientboundContainerClosePacket) {
            if (((ClientboundContainerClosePacket) packet).getContainerId() == window) {
                window = 0;
                windowSlots = null;
                print.accept("[" + name + "] (window closed)");
            }
        } else if (packet instanceof ClientboundResourcePackPushPacket) {
            ClientboundResourcePackPushPacket p = (ClientboundResourcePackPushPacket) packet;
            packs.put(p.id(), p.url());
            print.accept("[" + name + "] (resource pack offered: " + p.url() + ")");
        } else if (packet instanceof ClientboundResourcePackPopPacket) {
            ClientboundResourcePackPopPacket p = (ClientboundResourcePackPopPacket) packet;
            if (p.id().isPresent()) packs.remove(p.id().get());
            else packs.clear();
            print.accept("[" + name + "] (resource pack removed)");
        }
    }

    /** Each non-empty slot as the game got it, then the cursor and the open window's slots. */
    public List<String> show() {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].isEmpty()) out.addAll(describe(String.valueOf(i), slots[i]));
        }
        if (!cursor.isEmpty()) out.addAll(describe("cursor", cursor));
        if (window != 0) {
            out.add("window " + title);
            for (int i = 0; i < windowSlots.length; i++) {
                if (!windowSlots[i].isEmpty()) out.addAll(describe("window " + i, windowSlots[i]));
            }
        }
        return out;
    }

    /** The game sends its copy of a slot back, as a creative-mode game does. */
    public void creative(int slot) {
        // The index 0..35 is sent as given, whereas the game sends creative slots in its
        // player-menu numbering (main 9..35, hotbar 36..44).
        channel.writeInbound(new ServerboundSetCreativeModeSlotPacket((short) slot, slots[slot].copy()));
    }

    /** The game answers about the last pack offered; false when none was. */
    public boolean answer(String status) {
        UUID last = null;
        for (UUID id : packs.keySet()) last = id;
        if (last == null) return false;
        channel.writeInbound(new ServerboundResourcePackPacket(last, status));
        return true;
    }

    /** "SLOT item count", then the name (if any) and each lore line as JSON, indented. */
    public static List<String> describe(String slot, ItemStack stack) {
        List<String> out = new ArrayList<String>();
        out.add(slot + " " + stack.getItem().getKey().getKey() + " " + stack.getCount());
        CraftMetaItem meta = stack.getData();
        if (meta == null) return out;
        GsonComponentSerializer gson = GsonComponentSerializer.gson();
        if (meta.displayName() != null) out.add("  name: " + gson.serialize(meta.displayName()));
        List<Component> lore = meta.lore();
        if (lore != null) {
            for (Component line : lore) out.add("  " + gson.serialize(line));
        }
        return out;
    }
}
