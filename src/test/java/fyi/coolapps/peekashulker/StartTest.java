/*
 * Starts a StandIn server on an empty folder, runs one console line and stops it, checking the
 * startup banner, the status text and the files the plugin writes. A second start with the
 * language set to es shows Spanish output and writes messages_es.yml. A config.yml that is not
 * valid YAML is reported once at startup, and the plugin then runs on its defaults.
 */
package fyi.coolapps.peekashulker;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

public class StartTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in:\n" + out, out.contains(part));
        }
    }

    /** Starts the stand-in with the plugin, runs a console line and stops; what both printed. */
    private String startAndRun(String line) {
        StandIn server = StandIn.start(dir.getRoot(), new File("target/classes"), PeekAShulker.class.getClassLoader());
        try {
            // The startup log comes first, followed by the command's own output, so the checks can
            // match text from either.
            return server.started() + server.run(line);
        } finally {
            server.stop();
        }
    }

    private File config() {
        return new File(dir.getRoot(), "plugins/PeekAShulker/config.yml");
    }

    @Test
    public void enablesWritesItsFilesAndLogs() throws Exception {
        // The banner, the Free tier line, the shulker box summary and the Pro pitch all come from
        // startup; the last part comes from status.
        has(startAndRun("/peekashulker status"), "P E E K - A - S H U L K E R", "v1.0.0 - Free",
            "Shulker boxes: their tooltips list up to 10 kinds of items",
            "This server runs Free: shulker boxes show their contents. Pro adds the ender chest preview,"
                + " the full preview, the other containers and what enchanted books hold.",
            "Shulker boxes: on, up to 10 lines");
        // Besides its own folder, the plugin creates plugins/.peekashulker beside it.
        for (String written : new String[] {"PeekAShulker/config.yml", "PeekAShulker/messages_en.yml",
                "PeekAShulker/identity.properties", ".peekashulker"}) {
            assertTrue(written, new File(dir.getRoot(), "plugins/" + written).exists());
        }

        String text = new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
        // Switching the language needs a restart here, which startAndRun does.
        Files.write(config().toPath(), text.replace("language: en", "language: es").getBytes(StandardCharsets.UTF_8));
        has(startAndRun("/peekashulker status"), "Cajas de shulker: activado, hasta 10 líneas");
        assertTrue(new File(dir.getRoot(), "plugins/PeekAShulker/messages_es.yml").isFile());
    }

    @Test
    public void aConfigThatIsNotYamlRunsOnTheDefaults() throws Exception {
        config().getParentFile().mkdirs();
        // The unclosed bracket makes the whole file unreadable, so boxes: false is ignored as well
        // and status still shows boxes on with ten lines.
        Files.write(config().toPath(), "max-lines: [2\nboxes: false\n".getBytes(StandardCharsets.UTF_8));
        has(startAndRun("/peekashulker status"), "[SEVERE] config.yml could not be read",
            "Using the default settings until it is fixed.", "Shulker boxes: on, up to 10 lines");
    }
}
