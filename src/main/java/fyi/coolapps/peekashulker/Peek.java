package fyi.coolapps.peekashulker;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** The full preview (Pro): the configured click on a box opens a read-only copy of its contents. */
final class Peek implements Listener {

    private final PeekAShulker plugin;

    Peek(PeekAShulker plugin) {
        this.plugin = plugin;
    }

    /** The holder of a preview, so its clicks are known and refused. */
    private static final class Preview implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        // While a preview is open, no click anywhere moves an item, so nothing gets into it or
        // out of it.
        if (event.getInventory().getHolder() instanceof Preview) {
            event.setCancelled(true);
            return;
        }
        View view = plugin.view(event.getWhoClicked().getUniqueId());
        if (!view.peek || event.getClick() != plugin.settings().previewClick) {
            return;
        }
        ItemStack item = event.getCurrentItem();
        ItemStack[] contents = Tooltip.contents(item);
        if (contents == null || !(view.containers || Tooltip.box(item.getType()))) {
            return;
        }
        event.setCancelled(true);
        Preview holder = new Preview();
        ItemMeta meta = item.getItemMeta();
        String title = meta != null && meta.hasDisplayName() ? meta.getDisplayName()
            : Text.title(item.getType().name());
        // Rows of nine, as many as the contents need.
        holder.inventory = Bukkit.createInventory(holder, Math.max(9, (contents.length + 8) / 9 * 9), title);
        // The inventory keeps copies of the stacks it is given.
        holder.inventory.setContents(contents);
        // Bukkit forbids opening an inventory from inside its click event: it opens on the next tick.
        Player player = (Player) event.getWhoClicked();
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                player.openInventory(holder.inventory);
            }
        });
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof Preview) {
            event.setCancelled(true);
        }
    }

    /** Closes every open preview. */
    void closeAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof Preview) {
                player.closeInventory();
            }
        }
    }
}
