/* Stand-in: the window contents packet, shaped as the plugin reaches it by reflection. */
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Every slot of a window, and the stack on the cursor; the stacks are copies. */
public final class ClientboundContainerSetContentPacket {
    private final int containerId;
    private final int stateId;
    private final List<ItemStack> items;
    private final ItemStack carriedItem;

    public ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carriedItem) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.items = new ArrayList<ItemStack>();
        for (ItemStack item : items) this.items.add(item.copy());
        this.carriedItem = carriedItem.copy();
    }

    public int containerId() {
        return containerId;
    }

    public int stateId() {
        return stateId;
    }

    public List<ItemStack> items() {
        return items;
    }

    public ItemStack carriedItem() {
        return carriedItem;
    }
}
