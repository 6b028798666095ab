/*
 * Tests the license flow against a local Vendor server that refuses every key, along with the
 * key's format rules and where the key is kept. Each test gets a fresh Vendor on its own port, and
 * the license URL property points at it for that test only. A key that is refused is still written
 * to config.yml and to plugins/.peekashulker, so it comes back after the config folder is wiped.
 * The last test also points the URL at a port where nothing listens, to show that an unreachable
 * server keeps the plugin Free.
 */
package fyi.coolapps.peekashulker;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;
import vendor.Vendor;

public class LicenseTest {

    /**
     * A well-formed key. keyRules shows that lower case and surrounding whitespace normalize back
     * to this exact form.
     */
    private static final String KEY = "PASPRO-12345678-1234-1234-1234-123456789ABC";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Vendor vendor;
    private StandIn server;

    @Before
    public void vendor() throws IOException {
        // Port 0 lets Vendor take any free port, which port() then reports for the URL.
        vendor = Vendor.start(0, tmp.newFolder("feed"));
        System.setProperty("peekashulker.licenseUrl", "http://127.0.0.1:" + vendor.port() + "/license");
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        vendor.stop();
        // The property is cleared so that no later test inherits this server's URL, or the closed
        // port the last test sets.
        System.clearProperty("peekashulker.licenseUrl");
    }

    private StandIn start(File dir) {
        // Stores the server in the field, so stop() shuts down whichever server was started last,
        // including the one started again after the reset.
        return server = StandIn.start(dir, new File("target/classes"), PeekAShulker.class.getClassLoader());
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void activateIsRefusedAndTheKeyOutlivesAReset() throws IOException {
        File dir = tmp.newFolder("server");
        File config = new File(dir, "plugins/PeekAShulker/config.yml");
        start(dir);
        assertTrue(server.run("/peekashulker license").contains("License: Free, no key."));
        assertTrue(server.run("/peekashulker license activate nonsense").contains("not a license key"));
        // The refusal is looked for across the activate output and five ticks after it.
        String out = server.run("/peekashulker license activate " + KEY.toLowerCase()) + server.run("tick 5");
        assertTrue(out, out.contains("refused the key: License key not found."));
        // The refused key is still saved, upper-cased, under its comment line in config.yml.
        assertTrue(read(config).contains("  # Your Pro key: /peekashulker license activate <key>\n  key: \"" + KEY + "\""));
        assertEquals(KEY, LicenseFolder.savedKey(new File(dir, "plugins/.peekashulker")));
        out = server.run("/peekashulker license");
        // With a saved but refused key the tier stays Free, and only the masked key is shown.
        assertTrue(out, out.contains("License: Free, key " + License.mask(KEY)));

        server.stop();
        // Deletes the whole PeekAShulker folder in reverse path order, so each directory's files
        // go before the directory itself.
        try (Stream<java.nio.file.Path> files = Files.walk(config.getParentFile().toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        start(dir);
        // The new config.yml gets the key back from plugins/.peekashulker, which the wipe left in
        // place.
        assertTrue(read(config).contains(KEY));
        out = server.run("/peekashulker license deactivate") + server.run("tick 5");
        assertTrue(out, out.contains("deactivated and taken out of config.yml"));
        assertFalse(read(config).contains(KEY));
    }

    @Test
    public void keyRules() {
        assertEquals(KEY, License.normalize(" " + KEY.toLowerCase() + "\t"));
        assertTrue(License.wellFormed(KEY));
        // Dropping the first character breaks the fixed layout.
        assertFalse(License.wellFormed(KEY.substring(1)));
        assertFalse(License.wellFormed(KEY.replace('A', 'G')));
        String masked = License.mask(KEY);
        // The mask keeps the prefix and the last four characters but hides the middle groups.
        assertTrue(masked, masked.startsWith("PASPRO-1234") && masked.endsWith("9ABC") && !masked.contains("5678"));
    }

    @Test
    public void refusalAndNoServerLeaveItFree() throws IOException {
        File data = tmp.newFolder("plugins", "PeekAShulker");
        Files.write(new File(data, "license.properties").toPath(), ("key=" + KEY).getBytes(StandardCharsets.UTF_8));
        // prepare moves a license.properties left in the data folder into the home folder and
        // deletes the old file.
        File home = LicenseFolder.prepare(data, "peekashulker", Logger.getAnonymousLogger(), "license.properties");
        assertEquals("plugins/.peekashulker", LicenseFolder.shown(home));
        assertEquals(KEY, LicenseFolder.savedKey(home));
        assertFalse(new File(data, "license.properties").exists());

        YamlConfiguration words = YamlConfiguration.loadConfiguration(new File("src/main/resources/messages_en.yml"));
        License license = new License(home, Logger.getAnonymousLogger(), "1.0.0");
        license.words(words::getString);
        license.load(KEY);
        // Until check runs, why() only says the key is unchecked, even though load was given a
        // key.
        assertEquals("The key has not been checked with the license server yet.", license.why());
        String result = license.check(KEY, "test", 5);
        assertEquals("The license server refused the key: License key not found.", result);
        assertEquals(result, license.why());
        assertEquals(License.Tier.FREE, license.tier());

        // Binding port 0 and closing it at once gives a port that is very likely free, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("peekashulker.licenseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/license");
        license = new License(home, Logger.getAnonymousLogger(), "1.0.0");
        license.words(words::getString);
        result = license.check(KEY, "test", 5);
        // A server that cannot be reached leaves the license Free and explains why in the result.
        assertTrue(result, result.startsWith("The license server could not be reached (")
            && result.endsWith("so the license stays Free."));
        assertFalse(license.pro());
    }
}
