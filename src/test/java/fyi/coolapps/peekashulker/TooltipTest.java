package fyi.coolapps.peekashulker;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.protocol.common.ClientboundResourcePackPopPacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.Game;
import standin.StandIn;

public class TooltipTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private StandIn server;
    private PeekAShulker plugin;
    private CraftPlayer alex;
    private Items items;

    @After
    public void stop() {
        // Only tests that called start() have a server; the table and packet tests leave it null.
        if (server != null) server.stop();
        // The icons test sets this property for each version it starts, so clearing it puts later
        // tests back on the default version.
        System.clearProperty("standin.version");
    }

    private void start() throws Exception {
        // The plugin is loaded from the compiled classes in target/classes into a server rooted in
        // the temporary folder, which is new for each test.
        server = StandIn.start(dir.getRoot(), new File("target/classes"), PeekAShulker.class.getClassLoader());
        plugin = (PeekAShulker) server.plugin();
        server.run("join Alex");
        alex = (CraftPlayer) Bukkit.getPlayerExact("Alex");
        items = new Items();
    }

    /** A server stack of the item, as the console writes it. */
    private Object stack(String item) throws Exception {
        // Slot 8 is the scratch slot: each call gives into it again before taking a server stack
        // of it.
        server.run("give Alex 8 " + item);
        return items.copy(alex.getInventory().getItem(8));
    }

    private Object decorate(View view, Object stack) {
        return plugin.tooltip().decorate(view, alex.getUniqueId(), stack);
    }

    /** The stack's lore lines as JSON, one a line. */
    private static String lore(Object stack) {
        // The first line that describe returns is skipped, leaving only lore; a stack without lore
        // gives an empty string.
        List<String> lines = Game.describe("", (net.minecraft.world.item.ItemStack) stack);
        return String.join("\n", lines.subList(1, lines.size()));
    }

    /**
     * The first View flag is always true here, and pro fills the second, third and fifth;
     * view(false, 2, null, null) is new View(true, false, false, false, false, 2, null, null).
     */
    private static View view(boolean pro, int lines, Sprites sprites, Windows window) {
        return new View(true, pro, pro, false, pro, lines, sprites, window);
    }

    @Test
    public void boxListsItsContentsToThePlayerAndComesBackWithout() throws Exception {
        start();
        server.run("join Bob bedrock");
        for (String who : new String[] {"Alex", "Bob"}) {
            // Diamond*64 and diamond*2 merge into one line with x66, so show prints the item line
            // and three lore lines, while Alex's stored stack keeps no lore.
            server.run("give " + who + " 0 red_shulker_box(diamond*64,stone*3,diamond*2,iron_sword{damage=100})");
        }
        String shown = server.run("show Alex");
        assertEquals(shown, 4, shown.split("\n").length);
        assertTrue(shown, shown.contains("{\"translate\":\"item.minecraft.diamond\"}") && shown.contains("x66")
                && shown.contains("block.minecraft.stone") && shown.contains("x3") && shown.contains("item.minecraft.iron_sword"));
        assertFalse(alex.getInventory().getItem(0).getItemMeta().hasLore());
        // The creative slot sent back from the game comes back bare, and Bob, joined as bedrock,
        // is shown no lore at all.
        assertEquals("0 red_shulker_box 1", server.run("creative Alex 0"));
        assertEquals("0 red_shulker_box 1", server.run("show Bob"));
        // Free: an ender chest and a chest item stay as the server has them.
        server.run("give Alex 1 ender_chest");
        server.run("give Alex 2 chest(diamond)");
        assertTrue(server.run("show Alex").endsWith("\n1 ender_chest 1\n2 chest 1"));
        server.run("as Alex /peekashulker toggle");
        assertEquals("0 red_shulker_box 1\n1 ender_chest 1\n2 chest 1", server.run("show Alex"));
    }

    @Test
    public void listGroupsKindsAndCleanTakesOffOnlyWhatItAdded() throws Exception {
        start();
        Tooltip tooltip = plugin.tooltip();
        // With two lines allowed, diamond x66 and stone x3 are listed and the sword folds into
        // "and 1 more", giving three lore lines.
        View two = view(false, 2, null, null);
        Object box = stack("red_shulker_box(diamond*64,stone*3,diamond*2,iron_sword{damage=100})");
        String lines = lore(decorate(two, box));
        assertEquals(lines, 3, lines.split("\n").length);
        assertTrue(lines, lines.contains("x66") && lines.contains("x3") && lines.contains("and 1 more") && !lines.contains("sword"));
        // A View whose first flag is false gets the very stack it passed in.
        assertSame(box, decorate(new View(false, false, false, true, true, 9, null, null), box));

        ItemStack own = alex.getInventory().getItem(8);
        ItemMeta meta = own.getItemMeta();
        meta.setLore(Collections.singletonList("mine"));
        own.setItemMeta(meta);
        // The stack with its own lore line "mine" is sent with four lines: that line plus the
        // three added; clean removes only the added ones.
        Object mine = items.copy(own);
        Object sent = decorate(two, mine);
        assertEquals(4, lore(sent).split("\n").length);
        tooltip.clean(sent);
        assertEquals(lore(mine), lore(sent));
        // heal finds nothing to take off a cleaned stack, but strips the whole list from a
        // decorated one stored back on the server.
        assertFalse(tooltip.heal(items.mirror(sent)));
        ItemStack stored = items.mirror(decorate(two, box));
        assertTrue(tooltip.heal(stored));
        assertFalse(stored.getItemMeta().hasLore());

        // Text lore: English names, no icons, and an item with lore of its own is sent as it is.
        System.setProperty("peekashulker.lore", "text");
        Lore text;
        try {
            text = Lore.detect();
        } finally {
            // Lore.detect reads the property, so it is cleared in finally to keep other tests on
            // the default lore.
            System.clearProperty("peekashulker.lore");
        }
        tooltip = new Tooltip(plugin, items, text);
        assertFalse(tooltip.icons());
        assertNull(tooltip.iconsAwait());
        // With text lore an item that carries lore of its own is returned unchanged, and names
        // come as English text even though the view carries sprites.
        assertSame(mine, tooltip.decorate(two, alex.getUniqueId(), mine));
        lines = lore(tooltip.decorate(view(false, 9, plugin.tooltip().sprites(), null), alex.getUniqueId(), box));
        assertTrue(lines, lines.contains("\"Diamond\"") && lines.contains("Iron Sword") && !lines.contains("translate"));
    }

    @Test
    public void aStackStoredWithTheListShowsItOnceAndComesBackBare() throws Exception {
        start();
        server.run("give Alex 0 red_shulker_box(diamond*64,stone*3)");
        Object sent = decorate(view(false, 9, null, null), items.copy(alex.getInventory().getItem(0)));
        // The decorated stack is stored in the inventory itself, as if the game had kept it.
        alex.getInventory().setItem(0, items.mirror(sent));
        server.run("creative Alex 0");
        server.run("quit Alex");
        server.run("join Alex");
        server.run("tick 1");
        String shown = server.run("show Alex");
        // After a creative round trip and a rejoin, show gives the item line and two lore lines,
        // so the stored list is shown once and not doubled.
        assertEquals(shown, 3, shown.split("\n").length);
        server.run("as Alex /peekashulker toggle");
        server.run("tick 1");
        assertEquals("0 red_shulker_box 1", server.run("show Alex"));
        server.run("creative Alex 0");
        // Once toggled off, the creative round trip stores the box with no lore.
        assertFalse(Bukkit.getPlayerExact("Alex").getInventory().getItem(0).getItemMeta().hasLore());
    }

    @Test
    public void iconsDrawEachSlotWhereTheServerHasATable() throws Exception {
        start();
        assertTrue(plugin.tooltip().icons());
        String grid = lore(decorate(view(false, 9, plugin.tooltip().sprites(), null),
                stack("red_shulker_box(diamond*64,iron_sword{damage=100})")));
        assertTrue(grid, grid.contains("item/diamond") && grid.contains("item/iron_sword")
                && grid.contains("\"text\":\"64\"") && grid.contains(Grid.box("RED")));
        server.stop();
        for (String version : new String[] {"1.20.4", "1.21.11"}) {
            System.setProperty("standin.version", version + "-R0.1-SNAPSHOT");
            // Each version gets its own root with plugins/PeekAShulker/config.yml asking for
            // icons; the root passed on is the version folder two levels up.
            File folder = dir.newFolder(version, "plugins", "PeekAShulker");
            Files.write(new File(folder, "config.yml").toPath(), "style: icons\n".getBytes("UTF-8"));
            server = StandIn.start(folder.getParentFile().getParentFile(), new File("target/classes"), PeekAShulker.class.getClassLoader());
            plugin = (PeekAShulker) server.plugin();
            assertFalse(plugin.tooltip().icons());
            // Neither version gets icons: 1.20.4 has no awaited version and logs that icons need
            // 1.21.9, while 1.21.11 awaits its pictures.
            assertEquals(version.equals("1.20.4") ? null : version, plugin.tooltip().iconsAwait());
            assertTrue(server.started(), server.started().contains(version.equals("1.20.4")
                    ? "style: icons needs Paper or Purpur on Minecraft 1.21.9" : "the pictures of Minecraft 1.21.11 yet"));
            server.stop();
        }
    }

    @Test
    public void windowDrawsTheBoxBehindTheLicenceCheck() throws Exception {
        start();
        assertFalse(plugin.pro());
        // Protocol 773 gives the window table that shippedTablesRead shows to be the 1.21.10 one.
        Windows table = Windows.forProtocol(773);
        String line = lore(decorate(view(false, 9, null, table),
                stack("red_shulker_box(diamond*64,iron_sword{damage=100})"))).split("\n")[0];
        assertEquals(7, lore(decorate(view(false, 9, null, table), stack("red_shulker_box(diamond)"))).split("\n").length);
        // The first lore line must hold the frame, both item pictures, the digits 6 and 4 of the
        // count 64, a black cell and a bar, each as one code point.
        int[] drawn = {Window.frame(Window.BOX, 0, 0), Window.item(table.of("diamond")[0].picture, 0),
            Window.item(table.of("iron_sword")[0].picture, 0), Window.digit(0, 6), Window.digit(0, 4),
            Window.black(0), Window.bar(0, 0)};
        for (int code : drawn) assertTrue(Integer.toHexString(code), line.contains(new String(Character.toChars(code))));
        assertTrue(line, line.contains(Window.hex(Window.tint(Grid.box("RED")))));
        // a window that cannot be drawn (a row too many) falls back to the list
        ItemStack[] big = new ItemStack[36];
        big[35] = new ItemStack(Material.DIAMOND);
        // Thirty-six slots need one row more than the window can draw, so lines falls back to the
        // list, which has the one diamond line.
        assertEquals(1, plugin.tooltip().lines(big, Tooltip.Kind.CONTAINER, view(true, 9, null, table), null, Grid.GRAY).size());
    }

    @Test
    public void shippedTablesRead() throws Exception {
        // A full Bukkit version, a short one and protocol 773 all resolve to the same sprite
        // table; each line of the shipped file gives one entry.
        Sprites sprites = Sprites.load("1.21.10-R0.1-SNAPSHOT");
        assertEquals(lines("sprites/1.21.10.txt"), sprites.size());
        assertEquals(sprites.version(), Sprites.load("1.21.9").version());
        assertEquals(sprites.version(), Sprites.forProtocol(773).version());
        assertTrue(sprites.of("red_shulker_box").contains("entity/shulker/shulker_red"));
        // Items missing from the table map to Sprites.UNKNOWN, and in the window table barrier is
        // the same entry as unknown.
        assertEquals(Sprites.UNKNOWN, sprites.of("no_such_item"));
        Windows windows = Windows.forProtocol(773);
        assertSame(windows, Windows.forVersion("1.21.10"));
        assertSame(windows.of("barrier"), windows.unknown());
        assertEquals('p', windows.of("potion")[0].source);
        assertEquals(0xA06540, windows.of("leather_helmet")[0].colour);
        // every line of the table found its pictures
        assertEquals(lines("window/1.21.10.txt"), windows.size());
    }

    private static int lines(String resource) throws Exception {
        // The path is relative, so the test must run from the project root.
        return Files.readAllLines(new File("src/main/resources", resource).toPath()).size();
    }

    @Test
    public void packetsAreCopiedWhereAStackChangesAndCleanedInPlace() throws Exception {
        // No server is needed: stub stacks are built directly, and the packet's constructor copies
        // each of them.
        net.minecraft.world.item.ItemStack sent = new net.minecraft.world.item.ItemStack(Material.STONE, 1, null);
        ClientboundContainerSetContentPacket packet = new ClientboundContainerSetContentPacket(0, 7, Arrays.asList(
                new net.minecraft.world.item.ItemStack(Material.DIAMOND, 1, null), sent), sent);
        Packets packets = new Packets(null, net.minecraft.world.item.ItemStack.class);
        Object first = packet.items().get(0);
        // The function replaces only the first slot, so out returns a new packet with that slot
        // swapped while state id and carried stack stay the same.
        ClientboundContainerSetContentPacket copy = (ClientboundContainerSetContentPacket) packets.out(packet,
                stack -> stack == first ? sent : stack);
        assertNotSame(packet, copy);
        assertEquals(Arrays.asList(sent, packet.items().get(1)), copy.items());
        // The original packet keeps its own copy in the first slot, untouched by out.
        assertNotSame(sent, packet.items().get(0));
        assertEquals(7, copy.stateId());
        assertSame(packet.carriedItem(), copy.carriedItem());
        // When no stack changes, out returns the same packet, and a packet without stacks passes
        // through as it is.
        assertSame(packet, packets.out(packet, stack -> stack));
        Object close = new ClientboundContainerClosePacket(3);
        assertSame(close, packets.out(close, stack -> sent));
        List<Object> cleaned = new ArrayList<>();
        packets.in(packet, cleaned::add);
        // in hands over both slots and the carried stack: three stacks.
        assertEquals(3, cleaned.size());
    }

    @Test
    public void packFollowsTheGamesAnswers() throws Exception {
        start();
        Field field = PeekAShulker.class.getDeclaredField("pack");
        field.setAccessible(true);
        // The pack tracker is a private field, read by reflection.
        Pack pack = (Pack) field.get(plugin);
        UUID id = alex.getUniqueId();
        pack.offer(alex, plugin.settings());
        assertTrue(pack.asked(id));
        server.run("pack Alex successfully_loaded");
        assertTrue(pack.loaded(id));
        server.run("pack Alex declined");
        assertTrue(pack.declined(id));
        pack.forget(id);
        // Each offer marks Alex as asked and each pop packet drops the pack; after three drops,
        // the fourth offer sets no state at all.
        for (int drop = 1; drop <= 3; drop++) {
            pack.offer(alex, plugin.settings());
            assertTrue(pack.asked(id));
            alex.send(new ClientboundResourcePackPopPacket(Optional.<UUID>empty()));
        }
        pack.offer(alex, plugin.settings());
        assertFalse(pack.asked(id) || pack.loaded(id) || pack.declined(id));
    }

    @Test
    public void proViewsListEnderChestsContainersAndBooks() throws Exception {
        start();
        View pro = view(true, 9, null, null);
        View free = view(false, 9, null, null);
        server.run("ender Alex 0 diamond*5");
        // The ender command fills Alex's ender chest, and refresh is needed before a pro view can
        // list it.
        plugin.enderChests().refresh(alex, pro);
        Object ender = stack("ender_chest");
        assertTrue(lore(decorate(pro, ender)).contains("x5"));
        server.run("ender Alex 1 stone*2");
        plugin.enderChests().refresh(alex, pro);
        String lines = lore(decorate(pro, ender));
        assertTrue(lines, lines.contains("x5") && lines.contains("block.minecraft.stone"));
        Object chest = stack("chest(diamond)");
        assertTrue(lore(decorate(pro, chest)).contains("item.minecraft.diamond"));
        Object box = stack("shulker_box(enchanted_book{stored=sharpness:5,mending:1,unbreaking:3,efficiency:5})");
        lines = lore(decorate(pro, box));
        // Four enchantments are stored, but only three keys are listed and the fourth is counted
        // as +1.
        assertEquals(lines, 3, lines.split("enchantment\\.minecraft\\.").length - 1);
        assertTrue(lines, lines.contains("+1"));

        // A free view sends ender chests and chests unchanged and lists no enchantments inside a
        // box.
        assertSame(ender, decorate(free, ender));
        assertSame(chest, decorate(free, chest));
        assertFalse(lore(decorate(free, box)).contains("enchantment."));
    }
}
