package fyi.coolapps.peekashulker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** The update check: the feed (key=value lines: version, file, sha256) names the newest build; a
 *  newer one is downloaded, checked against its SHA-256 and left in the server's update folder,
 *  which the server loads from at its next start. Admins are told as they join. */
final class Updates implements Listener {

    static final String DEFAULT_URL = "https://plugins.example/peekashulker/update.txt";

    private static final Pattern DIGITS = Pattern.compile("\\d+");

    private final PeekAShulker plugin;
    private final String feed;
    /** The newer version the last check found, or null. */
    private volatile String newer;

    Updates(PeekAShulker plugin) {
        this.plugin = plugin;
        this.feed = System.getProperty("peekashulker.updatesUrl", DEFAULT_URL);
    }

    String newer() {
        return newer;
    }

    /** Reads the feed and, for a newer build, downloads it when asked to. Returns what happened. */
    String check(boolean download) {
        try {
            URL url = new URL(feed);
            Properties p = new Properties();
            p.load(new ByteArrayInputStream(get(url)));
            String version = p.getProperty("version", "").trim();
            if (compare(version, PeekAShulker.VERSION) <= 0) {
                newer = null;
                return plugin.line("updates.newest", "version", PeekAShulker.VERSION);
            }
            newer = version;
            if (!download) {
                return plugin.line("updates.available", "version", version, "current", PeekAShulker.VERSION);
            }
            byte[] jar = get(new URL(url, p.getProperty("file", "").trim()));
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(jar)) {
                hash.append(String.format("%02x", b & 0xFF));
            }
            if (!hash.toString().equalsIgnoreCase(p.getProperty("sha256", "").trim())) {
                return plugin.line("updates.bad-hash", "version", version);
            }
            File folder = Bukkit.getUpdateFolderFile();
            folder.mkdirs();
            File target = new File(folder, plugin.jarName());
            Files.write(target.toPath(), jar);
            return plugin.line("updates.downloaded", "version", version, "current", PeekAShulker.VERSION,
                "path", target.getPath());
        } catch (IOException | NoSuchAlgorithmException e) {
            return plugin.line("updates.failed", "problem", e.toString());
        }
    }

    /** Compares versions by their numbers in turn: 1.0.10 is newer than 1.0.9, 1.1 equals 1.1.0. */
    static int compare(String a, String b) {
        Matcher x = DIGITS.matcher(a);
        Matcher y = DIGITS.matcher(b);
        while (true) {
            boolean more = x.find();
            boolean also = y.find();
            if (!more && !also) {
                return 0;
            }
            int d = Long.compare(more ? Long.parseLong(x.group()) : 0, also ? Long.parseLong(y.group()) : 0);
            if (d != 0) {
                return d;
            }
        }
    }

    private static byte[] get(URL url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try {
            c.setConnectTimeout(10_000);
            c.setReadTimeout(60_000);
            c.setRequestProperty("User-Agent", "PeekAShulker/" + PeekAShulker.VERSION);
            if (c.getResponseCode() != 200) {
                throw new IOException(url + ": HTTP " + c.getResponseCode());
            }
            return read(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }

    /** The whole of a stream, which is closed after. */
    static byte[] read(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = stream) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** An admin who joins hears of a newer build. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        String version = newer;
        Player player = event.getPlayer();
        if (version != null && player.hasPermission("peekashulker.admin")) {
            player.sendMessage(plugin.msg("updates.join", "version", version, "current", PeekAShulker.VERSION));
        }
    }
}
