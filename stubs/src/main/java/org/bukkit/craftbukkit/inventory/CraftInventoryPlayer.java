/* Stand-in: the server's PlayerInventory, written from this plugin's callers. */
package org.bukkit.craftbukkit.inventory;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.PlayerInventory;

/** A player's 36 slots; a slot set through the API is sent to the player's game. */
public final class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private final CraftPlayer player;

    public CraftInventoryPlayer(CraftPlayer player) {
        super(InventoryType.PLAYER, InventoryType.PLAYER.getDefaultSize(), player, null);
        this.player = player;
    }

    @Override
    protected void changed(int slot) {
        player.slotChanged(slot);
    }

    @Override
    public CraftPlayer getHolder() {
        return player;
    }
}
