/*
 * Drives /peekashulker through a StandIn server in which an operator, Alex, holds a red shulker
 * box of three kinds of item in slot 0. The tests cover status output, a player's toggle, reload
 * with good, broken and translated configs, and permissions, usage text and tab completion for an
 * operator, an ordinary player and the console. Config changes are plain text replacements in
 * config.yml, followed by a reload command.
 */
package fyi.coolapps.peekashulker;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

public class PeekCommandTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandIn server;

    @Before
    public void start() {
        server = StandIn.start(dir.getRoot(), new File("target/classes"), PeekAShulker.class.getClassLoader());
        // Alex is an operator, so admin subcommands and their completions are open to him.
        server.run("join Alex op");
        // Three different kinds, which reloadReadsTheConfigOrKeepsTheSettingsInUse needs for its
        // "more" line.
        server.run("give Alex 0 red_shulker_box(diamond,stone,dirt)");
    }

    @After
    public void stop() {
        server.stop();
    }

    private void has(String out, String... parts) {
        for (String part : parts) {
            // The whole output is the failure message, so a failing part shows what was printed.
            assertTrue(out, out.contains(part));
        }
    }

    /** Replaces text in config.yml. */
    private void config(String from, String to) throws Exception {
        // A from-string that is not in the file leaves it unchanged without any error, so each
        // replacement depends on the text the earlier ones left.
        File f = new File(dir.getRoot(), "plugins/PeekAShulker/config.yml");
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        Files.write(f.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private List<String> complete(String player, String... args) {
        // Calls the completer directly on the running plugin's instance, with no Command object.
        return new PeekCommand((PeekAShulker) server.plugin())
            .onTabComplete(Bukkit.getPlayerExact(player), null, "peekashulker", args);
    }

    @Test
    public void statusLicenseTelemetry() {
        // The defaults: ten lines for boxes, and the full preview locked behind Pro on
        // SHIFT_RIGHT.
        has(server.run("/peekashulker status"), "[INFO] Peek-a-shulker", "Shulker boxes: on, up to 10 lines",
            "Full preview: Pro only (SHIFT_RIGHT)");
        has(server.run("/peekashulker license"), "License: Free");
        has(server.run("/peekashulker telemetry"), "Telemetry: ");
    }

    @Test
    public void toggleTurnsAlexsListOffAndOn() {
        assertTrue(server.run("show Alex").contains("diamond\""));
        String off = server.run("as Alex /peekashulker toggle");
        has(off, "[Alex]", "Your tooltips are off");
        assertFalse(server.run("show Alex").contains("diamond\""));
        has(server.run("as Alex /peekashulker toggle"), "[Alex]", "Your tooltips are on again.");
        assertTrue(server.run("show Alex").contains("diamond\""));
    }

    @Test
    public void reloadReadsTheConfigOrKeepsTheSettingsInUse() throws Exception {
        config("max-lines: 10", "max-lines: 1");
        has(server.run("/peekashulker reload"), "Reloaded.");
        String shown = server.run("show Alex");
        has(shown, "2 more");
        // An unclosed flow sequence makes the YAML unreadable, so reload reports this and the
        // one-line settings stay in force.
        config("max-lines: 1", "max-lines: [1");
        has(server.run("/peekashulker reload"), "config.yml could not be read", "the settings in use stay");
        assertEquals(shown, server.run("show Alex"));
        config("max-lines: [1", "max-lines: 10");
        // The restored max-lines and the new language take effect together on the next reload.
        config("language: en", "language: es");
        has(server.run("/peekashulker reload"), "Recargado.");
        has(server.run("/peekashulker frobnicate"), "Uso: /peekashulker", "la licencia Pro");
    }

    @Test
    public void permissionsUsageAndCompletion() {
        server.run("join Bob");
        // Status needs more than a plain player has, but the usage line still lists the commands
        // Bob may use, which is only toggle.
        has(server.run("as Bob /peekashulker status"), "[Bob]", "You may not use that.");
        String bob = server.run("as Bob /peekashulker frobnicate");
        has(bob, "[Bob] [Peek-a-shulker] Use: /peekashulker", "toggle");
        assertFalse(bob, bob.contains("status"));
        String console = server.run("/peekashulker");
        has(console, "[INFO] [Peek-a-shulker] Use: /peekashulker", "status", "reload", "license", "telemetry");
        assertFalse(console, console.contains("toggle"));
        // The console sees the admin subcommands but cannot toggle, since toggling is per player.
        has(server.run("/peekashulker toggle"), "Only a player can do that.");

        // Completions keep their listed order and are filtered by prefix and by permission.
        assertEquals(Arrays.asList("toggle", "telemetry"), complete("Alex", "t"));
        assertEquals(Collections.singletonList("toggle"), complete("Bob", ""));
        assertEquals(Arrays.asList("status", "activate", "deactivate"), complete("Alex", "license", ""));
        assertEquals(Collections.emptyList(), complete("Bob", "license", ""));
        // Without peekashulker.use even toggle and the bare command are refused.
        server.run("perm Bob peekashulker.use false");
        has(server.run("as Bob /peekashulker toggle"), "You may not use that.");
        has(server.run("as Bob /peekashulker"), "You may not use that.");
    }
}
