/* Stand-in: the one-slot packet, shaped as the plugin reaches it by reflection. */
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

/** One slot of a window (container -1, slot -1: the cursor); the stack is a copy. */
public final class ClientboundContainerSetSlotPacket {
    private final int containerId;
    private final int stateId;
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.itemStack = itemStack.copy();
    }

    public int getContainerId() {
        return containerId;
    }

    public int getStateId() {
        return stateId;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return itemStack;
    }
}
