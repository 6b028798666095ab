/*
 * Checks the full preview: a shift-right click on a shulker box opens a read-only 27-slot copy
 * titled with the box's name. The test puts a View with peek on straight into the plugin's views
 * map, because a Free server leaves the click to the server. It then checks that the preview opens
 * one tick after the cancelled click, that changing the copy leaves the box alone, that clicks and
 * drags are cancelled, and that a reload closes the preview.
 */
package fyi.coolapps.peekashulker;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

public class PeekTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @SuppressWarnings("unchecked")
    @Test
    public void previewOpensACopyReadOnlyAndCloses() throws Exception {
        StandIn server = StandIn.start(dir.getRoot(), new File("target/classes"),
            PeekAShulker.class.getClassLoader());
        try {
            server.run("join Alex");
            // The air keeps slot 1 empty, so the stone lands in slot 2 of the preview.
            server.run("give Alex 0 red_shulker_box{name=Loot}(diamond*64,air,stone*3)");
            Player alex = Bukkit.getPlayerExact("Alex");
            // The top inventory Alex starts with, kept to show that a left click opens nothing and
            // that closing the preview returns to it.
            Inventory own = alex.getOpenInventory().getTopInventory();
            // Free: the configured click goes on as the server does it.
            assertEquals("[Alex] (click allowed)", server.run("click Alex 0 shift_right"));

            // Behind the licence check: a view with peek on, where the handler reads it.
            Field views = PeekAShulker.class.getDeclaredField("views");
            // views is read by reflection, so the test needs access to a field it cannot reach
            // directly.
            views.setAccessible(true);
            ((Map<UUID, View>) views.get(server.plugin())).put(alex.getUniqueId(),
                new View(true, false, false, true, false, 10, null, null));
            assertEquals("[Alex] (click allowed)", server.run("click Alex 0 left"));
            server.run("tick 1");
            // A click other than the configured one leaves the open inventory as it was.
            assertSame(own, alex.getOpenInventory().getTopInventory());

            assertEquals("[Alex] (click cancelled)", server.run("click Alex 0 shift_right"));
            server.run("tick 1");
            // The preview opens only after a tick, so it is read after tick 1.
            Inventory preview = alex.getOpenInventory().getTopInventory();
            assertEquals(27, preview.getSize());
            assertEquals("Loot", alex.getOpenInventory().getTitle());
            assertEquals(Material.DIAMOND, preview.getItem(0).getType());
            assertEquals(64, preview.getItem(0).getAmount());
            assertEquals(3, preview.getItem(2).getAmount());
            // A copy: a change in the preview leaves the box as it was.
            preview.getItem(0).setAmount(1);
            // The box is read again through Tooltip.contents, and its first slot still holds 64.
            assertEquals(64, Tooltip.contents(alex.getInventory().getItem(0))[0].getAmount());

            // Read-only: clicks in it or below it, and drags, are cancelled.
            assertEquals("[Alex] (click cancelled)", server.run("click Alex 2 left"));
            // Slot 27 is the first slot below the 27-slot preview, so clicks in the player's own
            // inventory are blocked too.
            assertEquals("[Alex] (click cancelled)", server.run("click Alex 27 shift_left"));
            // The drag event is built and fired directly, and the test checks the handler's cancel
            // on it.
            InventoryDragEvent drag = new InventoryDragEvent(alex.getOpenInventory(), null,
                new ItemStack(Material.STONE), false, Collections.singletonMap(1, new ItemStack(Material.STONE)));
            Bukkit.getPluginManager().callEvent(drag);
            assertTrue(drag.isCancelled());

            server.run("/peekashulker reload");   // closeAll
            assertSame(own, alex.getOpenInventory().getTopInventory());
        } finally {
            server.stop();
        }
    }
}
