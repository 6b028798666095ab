/* Stand-in: the creative-mode slot packet, shaped as the plugin reaches it by reflection. */
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

/** A creative-mode game sets a slot of its inventory to the stack it holds. */
public final class ServerboundSetCreativeModeSlotPacket {
    private final short slotNum;
    private final ItemStack itemStack;

    public ServerboundSetCreativeModeSlotPacket(short slotNum, ItemStack itemStack) {
        this.slotNum = slotNum;
        this.itemStack = itemStack;
    }

    public short slotNum() {
        return slotNum;
    }

    public ItemStack itemStack() {
        return itemStack;
    }
}
