package fyi.coolapps.peekashulker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;

/*
 * The anonymous usage statistics. When enabled, a short JSON report is posted
 * about a minute after start and then once an hour: plugin and version, server
 * software, Minecraft and Java version, operating system, port, player counts,
 * active players over the last 24 hours, language and license tier, plus a
 * random installation identifier. The identifier lives in identity.properties
 * in the plugin's data folder.
 */
final class Telemetry implements Listener {

    static final int    SCHEMA           = 1;
    static final String PLUGIN           = "peekashulker";
    static final String DEFAULT_ENDPOINT = "https://stats.example/api/telemetry";
    /* about a minute after a start, then once an hour */
    static final long   FIRST_DELAY_TICKS = 20L * 60;
    /**
     * At 20 ticks a second, 1200 ticks are one minute and 72000 one hour.
     */
    static final long   INTERVAL_TICKS    = 20L * 3600;
    /**
     * A join exactly this old is already outside the window.
     */
    static final long   DAY_MILLIS        = 86_400_000L;

    /** The exact report fields, in order. */
    static final List<String> FIELDS = Collections.unmodifiableList(Arrays.asList(
            "schema", "id", "plugin", "plugin_version", "server_software",
            "minecraft_version", "java_version", "os_name", "os_arch", "server_port",
            "players_online", "players_max", "players_24h", "language", "license_tier",
            "license_provider", "license_key_id", "uptime_minutes"));

    private final PeekAShulker plugin;
    /* null when the configured target is unusable; the setting then does nothing */
    private final URI endpoint;

    /**
     * Holds telemetry-id and telemetry-notice-shown, and saveIdentity writes both back together.
     */
    private final Properties identity = new Properties();
    private final File       identityFile;

    /* a player's last join, kept while inside the 24 hour window */
    private final Map<UUID, Long> seen = new ConcurrentHashMap<>();

    private BukkitTask task;
    /**
     * Estimated at 50 ms a tick; a lagging server runs the task later than this.
     */
    private long       nextAt;          /* epoch ms, 0 while stopped */
    /**
     * Volatile because send writes it from an async thread.
     */
    private volatile Last last;

    /* The outcome of the last report. SKIPPED means the report could not be
     * built and nothing was sent. */
    enum Result { DELIVERED, REFUSED, NETWORK, SKIPPED }

    static final class Last {
        final long at; final Result result; final int status; final String json;
        Last(final long at, final Result result, final int status, final String json) {
            this.at = at; this.result = result; this.status = status; this.json = json;
        }
    }

    Telemetry(final PeekAShulker plugin, final File dataFolder) {
        this.plugin = plugin;
        // An invalid override leaves endpoint null rather than falling back to the default.
        this.endpoint = endpoint(System.getProperty("peekashulker.telemetryUrl", DEFAULT_ENDPOINT));
        this.identityFile = new File(dataFolder, "identity.properties");
        if (identityFile.exists()) {
            try (InputStream in = new FileInputStream(identityFile)) {
                identity.load(in);
            } catch (final IOException e) { /* an unreadable file gets a new id below */ }
        }
        /* a missing or malformed id is replaced by a new random one */
        if (!UUID_TEXT.matcher(identity.getProperty("telemetry-id", "")).matches()) {
            identity.setProperty("telemetry-id", UUID.randomUUID().toString());
            saveIdentity();
        }
        final long now = System.currentTimeMillis();
        // Players already online when this is built raise no join event, so they are counted from
        // now.
        for (final Player p : Bukkit.getOnlinePlayers()) seen.put(p.getUniqueId(), now);
    }

    private static final Pattern UUID_TEXT = Pattern.compile(
            "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

    /** The target an override resolves to, or null for anything that is not an
     *  address: credentials, a query, a fragment, a relative URI or a plain
     *  http pointed beyond the loopback are a broken target, and a broken
     *  target means the setting does nothing, never that it is obeyed. */
    static URI endpoint(final String raw) {
        try {
            final URI u = new URI(raw == null ? "" : raw.trim());
            final String scheme = u.getScheme() == null ? "" : u.getScheme().toLowerCase(Locale.ROOT);
            final String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
            if (host.isEmpty() || u.getRawUserInfo() != null || u.getRawQuery() != null || u.getRawFragment() != null) return null;
            // URI.getHost keeps the brackets around an IPv6 literal, hence "[::1]".
            final boolean loopback = host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]");
            if (!(scheme.equals("https") || (scheme.equals("http") && loopback))) return null;
            return u;
        } catch (final Exception e) {
            return null;
        }
    }

    private void saveIdentity() {
        try {
            // Creates the data folder on first save. Its result is ignored, and a failure surfaces
            // from the stream below.
            identityFile.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(identityFile)) {
                identity.store(out, "Peek-a-shulker: random identifiers of this"
                        + " installation. telemetry-id names the usage report; quote it to have its data deleted.");
            }
        } catch (final IOException e) {
            plugin.getLogger().warning("Could not save identity.properties: " + e.getMessage());
        }
    }

    String id() { return identity.getProperty("telemetry-id"); }

    URI endpoint() { return endpoint; }

    boolean running() { return task != null; }

    /** Epoch ms of the next report, 0 while stopped. */
    long nextAt() { return nextAt; }

    Last last() { return last; }

    /** Start or stop the cycle. */
    void setEnabled(final boolean on) {
        /* an unusable target behaves exactly like the flag being off: nothing
         * is scheduled and what was already running stops */
        if (!on || endpoint == null) { stop(); return; }
        // A second call while running keeps the current schedule instead of restarting the first
        // delay.
        if (task != null) return;
        if (!"true".equals(identity.getProperty("telemetry-notice-shown"))) {
            plugin.getLogger().info("Anonymous usage statistics are on: about a minute"
                    + " after start and then once an hour this server sends "
                    + endpoint.getHost() + " a short report (plugin, server, Minecraft"
                    + " and Java versions, player counts, the license tier), never player"
                    + " names, UUIDs or IPs. /peekashulker telemetry shows it. To turn it"
                    + " off, set telemetry.enabled to false in config.yml and run"
                    + " /peekashulker reload.");
            // Stored so the notice appears once per installation, not once per start.
            identity.setProperty("telemetry-notice-shown", "true");
            saveIdentity();
        }
        // 1200 ticks times 50 ms is 60000 ms.
        this.nextAt = System.currentTimeMillis() + FIRST_DELAY_TICKS * 50;
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick,
                FIRST_DELAY_TICKS, INTERVAL_TICKS);
    }

    void stop() {
        if (task != null) task.cancel();
        task = null;
        nextAt = 0;
    }

    /* ---- active players: joins of the last 24 hours ---- */

    @EventHandler
    public void onJoin(final PlayerJoinEvent e) {
        seen.put(e.getPlayer().getUniqueId(), System.currentTimeMillis());
    }

    /** Expire the window and report its size. */
    int players24h(final long now) {
        int n = 0;
        final Iterator<Long> it = seen.values().iterator();
        while (it.hasNext()) {
            // The ConcurrentHashMap iterator allows removal. A join at now minus 86_400_000 is
            // dropped, while one a millisecond later still counts.
            if (now - it.next() >= DAY_MILLIS) it.remove();
            else n++;
        }
        return n;
    }

    /* ---- the cycle ---- */

    /* The report is built on the main thread, where the Bukkit API is read;
     * only the request runs asynchronously. A failed build skips this
     * interval. */
    private void tick() {
        // Set before the build, so the next time moves on even when this interval is skipped.
        nextAt = System.currentTimeMillis() + INTERVAL_TICKS * 50;
        final String json;
        try {
            json = payload();
        } catch (final RuntimeException e) {
            // A skipped report keeps status 0 and an empty body.
            last = new Last(System.currentTimeMillis(), Result.SKIPPED, 0, "");
            return;
        }
        // The body is built already, so the async task reads no server state.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> send(json));
    }

    /** The report as it goes out, as compact JSON in FIELDS order. */
    String payload() {
        final Server s = Bukkit.getServer();
        // Keys must be put in FIELDS order; the LinkedHashMap keeps that order in the output.
        final Map<String, Object> o = new LinkedHashMap<>();
        o.put("schema", SCHEMA);
        o.put("id", id());
        o.put("plugin", PLUGIN);
        o.put("plugin_version", PeekAShulker.VERSION);
        o.put("server_software", text(serverSoftware(s)));
        o.put("minecraft_version", text(minecraftVersion(Bukkit.getBukkitVersion())));
        o.put("java_version", text(System.getProperty("java.version", "")));
        o.put("os_name", text(System.getProperty("os.name", "")));
        o.put("os_arch", text(System.getProperty("os.arch", "")));
        // Negative values are sent as 0.
        o.put("server_port", Math.max(0, s.getPort()));
        o.put("players_online", Bukkit.getOnlinePlayers().size());
        o.put("players_max", Math.max(0, s.getMaxPlayers()));
        o.put("players_24h", players24h(System.currentTimeMillis()));
        o.put("language", plugin.language());
        /* the kind of license only; no key id is sent */
        final String tier = plugin.licenseTier();
        o.put("license_tier", tier);
        // A null tier throws here, which tick records as SKIPPED.
        o.put("license_provider", tier.equals("free") ? "none" : "polar");
        // Kept as an explicit null so the key is always present and the field set matches FIELDS.
        o.put("license_key_id", null);
        // JVM uptime floored to whole minutes, so 119_999 ms gives 1.
        o.put("uptime_minutes", ManagementFactory
                .getRuntimeMXBean().getUptime() / 60_000);
        return json(o);
    }

    private void send(final String json) {
        int status = 0;
        Result result;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(endpoint.toString()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(10_000);
            c.setReadTimeout(15_000);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("User-Agent", "PeekAShulker/" + PeekAShulker.VERSION + " (stats.example)");
            final byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The length is in UTF-8 bytes, which differs from the character count for non-ASCII
            // text.
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            // status stays 0 when the failure comes before a response code is read.
            status = c.getResponseCode();
            // Any non-2xx code, including 3xx, counts as REFUSED.
            result = status / 100 == 2 ? Result.DELIVERED : Result.REFUSED;
        } catch (final IOException e) {
            result = Result.NETWORK;
        } finally {
            if (c != null) c.disconnect();
        }
        last = new Last(System.currentTimeMillis(), result, status, json);
    }

    /* ---- pure, testable encoding ---- */

    /** The server's own name, reported as Spigot when it calls itself
     *  CraftBukkit (or gives no name) while Spigot's classes are present. A
     *  failed read gives the empty string. */
    static String serverSoftware(final Server s) {
        String name;
        try {
            name = s.getName();
        } catch (final RuntimeException e) {
            name = null;
        }
        boolean spigot;
        try {
            /* a Spigot class, looked up without initializing it */
            Class.forName("org.spigotmc.SpigotConfig", false, s.getClass().getClassLoader());
            spigot = true;
        } catch (final ClassNotFoundException | LinkageError | RuntimeException e) {
            spigot = false;
        }
        final String n = name == null ? "" : name.trim();
        if (n.isEmpty()) return spigot ? "Spigot" : "";
        // For example, "CraftBukkit" with Spigot classes gives "Spigot", and any other name is
        // kept as it is.
        return n.equalsIgnoreCase("CraftBukkit") && spigot ? "Spigot" : n;
    }

    /** "1.21.4-R0.1-SNAPSHOT" to "1.21.4". */
    static String minecraftVersion(final String bukkitVersion) {
        if (bukkitVersion == null) return "";
        final int dash = bukkitVersion.indexOf('-');
        // dash > 0 keeps a string that starts with '-' whole.
        return dash > 0 ? bukkitVersion.substring(0, dash) : bukkitVersion;
    }

    /** Trimmed, without control characters, and at most 64 characters long. */
    static String text(final String s) {
        final StringBuilder b = new StringBuilder();
        final String t = s == null ? "" : s.trim();
        // The limit counts kept characters, so dropped control characters do not shorten the
        // output.
        for (int i = 0; i < t.length() && b.length() < 64; i++) {
            final char c = t.charAt(i);
            if (Character.isISOControl(c)) continue;
            b.append(c);
        }
        return b.toString();
    }

    /** The report as compact JSON, in insertion order so the field set stays
     *  stable. A null value serializes as null. */
    static String json(final Map<String, Object> o) {
        final StringBuilder b = new StringBuilder("{");
        boolean first = true;
        for (final Map.Entry<String, Object> e : o.entrySet()) {
            if (!first) b.append(',');
            first = false;
            quote(b, e.getKey()).append(':');
            final Object v = e.getValue();
            // Numbers and booleans go out bare through toString; anything else is quoted as its
            // String.valueOf text.
            if (v == null) b.append("null");
            else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else quote(b, String.valueOf(v));
        }
        return b.append('}').toString();
    }

    private static StringBuilder quote(final StringBuilder b, final String s) {
        return b.append('"').append(Text.escape(s)).append('"');
    }
}
