/*
 * Checks the plugin's update check and telemetry against a local Vendor server that serves a feed
 * folder. start() writes a jar and an update.txt naming its version, file and SHA-256, then points
 * the plugin's update and telemetry addresses at the vendor through system properties before the
 * server starts. Tests run ticks so the scheduled check and report happen, or call Updates
 * directly; stop() shuts both servers down and clears the properties.
 */
package fyi.coolapps.peekashulker;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.bukkit.Bukkit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;
import vendor.Vendor;

public class UpdatesTest {

    private static final byte[] JAR = "the next build".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File feed;
    private Vendor vendor;
    private StandIn server;
    private PeekAShulker plugin;
    private File downloaded;

    @Before
    public void start() throws Exception {
        feed = tmp.newFolder("feed");
        Files.write(new File(feed, "peekashulker-1.0.1.jar").toPath(), JAR);
        StringBuilder hash = new StringBuilder();
        // Each byte becomes two lowercase hex digits, the form the feed's sha256 line holds.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(JAR)) {
            hash.append(String.format("%02x", b));
        }
        feed("1.0.1", hash.toString());
        // The vendor's real port is read back through vendor.port().
        vendor = Vendor.start(0, feed);
        String base = "http://127.0.0.1:" + vendor.port();
        // These are set before StandIn.start so the plugin reads them as it starts.
        System.setProperty("peekashulker.updatesUrl", base + "/updates/update.txt");
        System.setProperty("peekashulker.telemetryUrl", base + "/telemetry");
        server = StandIn.start(tmp.newFolder("server"), new File("target/classes"), PeekAShulker.class.getClassLoader());
        plugin = (PeekAShulker) server.plugin();
        // Where a kept download must land: the server's update folder under the plugin's own jar
        // name.
        downloaded = new File(Bukkit.getUpdateFolderFile(), plugin.jarName());
    }

    @After
    public void stop() {
        server.stop();
        vendor.stop();
        System.clearProperty("peekashulker.updatesUrl");
        System.clearProperty("peekashulker.telemetryUrl");
    }

    private void feed(String version, String sha256) throws IOException {
        Files.write(new File(feed, "update.txt").toPath(), ("version=" + version
            + "\nfile=peekashulker-1.0.1.jar\nsha256=" + sha256 + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void newerBuildWaitsInTheUpdateFolder() throws IOException {
        String out = server.run("tick 1300");
        assertTrue(out, out.contains("[INFO] Peek-a-shulker 1.0.1 is out (this server runs 1.0.0) and waits in"));
        assertArrayEquals(JAR, Files.readAllBytes(downloaded.toPath()));
        assertTrue(server.run("join Ann op").contains("[Ann] [Peek-a-shulker] Peek-a-shulker 1.0.1 is out (this server runs 1.0.0)."));
    }

    @Test
    public void feedRules() throws IOException {
        // Parts compare as numbers, so 10 beats 9; a leading v is dropped and a missing part
        // counts as zero.
        assertTrue(Updates.compare("1.0.10", "1.0.9") > 0);
        assertTrue(Updates.compare("1.0.0", "1.0.1") < 0);
        assertEquals(0, Updates.compare("v1.1", "1.1.0"));

        Updates updates = new Updates(plugin);
        // A wrong hash keeps nothing, yet newer still reports 1.0.1; with downloads off nothing is
        // fetched either.
        feed("1.0.1", "00");
        assertTrue(updates.check(true).contains("does not match its SHA-256, so nothing was kept"));
        assertEquals("1.0.1", updates.newer());
        assertTrue(updates.check(false).contains("updates.download is off"));
        assertFalse(downloaded.exists());
        // A feed at the running version 1.0.0 clears newer.
        feed("1.0.0", "00");
        assertEquals("Peek-a-shulker 1.0.0 is the newest build.", updates.check(true));
        assertNull(updates.newer());
    }

    @Test
    public void telemetryReachesTheCollector() {
        server.run("tick 1300");
        // One report arrives, on the free tier, and the telemetry command shows it delivered with
        // HTTP 204 and the same data.
        assertEquals(1, vendor.telemetry().size());
        String report = vendor.telemetry().get(0);
        assertTrue(report, report.contains("\"plugin\":\"peekashulker\"") && report.contains("\"license_tier\":\"free\""));
        String shown = server.run("/peekashulker telemetry");
        assertTrue(shown, shown.contains("delivered (HTTP 204)") && shown.contains("Data: " + report));
    }
}
