package fyi.coolapps.peekashulker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;

/**
 * The window style's resource pack: offered to players, tracked per player by the status
 * they report, and taken back when no longer wanted.
 */
final class Pack implements Listener {

    static final String HOME = "https://plugins.example/packs/";
    /**
     * Drops of the pack this soon after it was offered count as one run; at the limit the
     * pack is not offered to that player again.
     */
    private static final long AT_ONCE_MILLIS = 10000;
    /**
     * The third drop in a run stops any further offers to that player.
     */
    private static final int AT_ONCE_LIMIT = 3;
    /** The simple name of the packet that tells the client to drop resource packs. */
    private static final String POP = "ClientboundResourcePackPopPacket";

    private final PeekAShulker plugin;
    private final byte[] bytes;
    private final byte[] sha1;
    /** The file's name, from its SHA-1. Content-addressed: replace it, rename it. */
    private final String name;
    private final UUID id;
    private final Method add;
    private final Method remove;
    private final Method statusId;

    /** Where the pack stands with a player. */
    enum State { ASKED, LOADED, DECLINED, REFUSED }

    private final Map<UUID, State> states = new ConcurrentHashMap<>();
    /** Per player: when the pack was last offered and how many drops came in a row soon after. */
    private final Map<UUID, long[]> offers = new ConcurrentHashMap<>();
    private final Map<Class<?>, Boolean> pops = new ConcurrentHashMap<>();

    private Pack(PeekAShulker plugin, byte[] bytes, Method add, Method remove, Method statusId) throws Exception {
        this.plugin = plugin;
        this.bytes = bytes;
        // The client checks the download against this hash, and the file name and id are both
        // derived from it.
        this.sha1 = MessageDigest.getInstance("SHA-1").digest(bytes);
        StringBuilder hex = new StringBuilder(40);
        // Lowercase hex with two digits per byte gives 40 characters.
        for (byte b : sha1) hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        this.name = hex + ".zip";
        // The same id for the same file, on every server that sends it.
        this.id = UUID.nameUUIDFromBytes(("peekashulker:" + hex).getBytes(StandardCharsets.UTF_8));
        this.add = add;
        this.remove = remove;
        this.statusId = statusId;
    }

    /**
     * The pack, or null when it is not bundled or the server lacks the methods to send it.
     */
    static Pack load(PeekAShulker plugin) {
        try (InputStream in = Pack.class.getResourceAsStream("/window/pack.zip")) {
            if (in == null) return null;
            // Starts at 256 KiB and grows as needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(256 << 10);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) out.write(buffer, 0, n);
            // These methods are missing on servers that cannot send a pack by id; the catch then
            // returns null.
            Method add = Player.class.getMethod("addResourcePack", UUID.class, String.class, byte[].class, String.class, boolean.class);
            Method remove = Player.class.getMethod("removeResourcePack", UUID.class);
            Method statusId = PlayerResourcePackStatusEvent.class.getMethod("getID");
            return new Pack(plugin, out.toByteArray(), add, remove, statusId);
        } catch (Throwable old) {
            return null;
        }
    }

    String name() { return name; }

    /** Where the file lives, by default {@value #HOME}. */
    String url(Settings settings) {
        // The system property outranks the settings. A missing "/" is added, so a base of "packs"
        // gives "packs/<sha1>.zip".
        String override = System.getProperty("peekashulker.packBase");
        if (override != null && !override.isEmpty()) {
            return override + (override.endsWith("/") ? "" : "/") + name;
        }
        // A configured packUrl is used exactly as given, with no file name appended.
        return settings.packUrl.isEmpty() ? HOME + name : settings.packUrl;
    }

    /** Sends the pack to the player, unless they already have a state with it. */
    void offer(Player player, Settings settings) {
        // Any existing state, including DECLINED or REFUSED, blocks a new offer until withdraw,
        // forget or a drop clears it.
        if (states.putIfAbsent(player.getUniqueId(), State.ASKED) != null) return;
        long[] offered = offers.get(player.getUniqueId());
        // Records the time of this offer and keeps the count of drops so far in the run.
        offers.put(player.getUniqueId(), new long[] {System.currentTimeMillis(), offered == null ? 0 : offered[1]});
        try {
            // An empty prompt is sent as null, meaning no prompt; &-codes become colour codes.
            String prompt = settings.packPrompt.isEmpty() ? null
                : ChatColor.translateAlternateColorCodes('&', settings.packPrompt);
            add.invoke(player, id, url(settings), sha1, prompt, settings.packRequired);
        } catch (Throwable t) {
            // REFUSED keeps this player from being sent the pack again.
            states.put(player.getUniqueId(), State.REFUSED);
            plugin.wireProblem("the window style's pack could not be sent to a player, who gets the tooltips without it", t);
        }
    }

    /** Takes the pack back from the player, if it was offered to them. */
    void withdraw(Player player) {
        // The client is only told to remove the pack if it was offered to them.
        if (states.remove(player.getUniqueId()) == null) return;
        try {
            remove.invoke(player, id);
        } catch (Throwable ignored) {}
    }

    boolean loaded(UUID player) { return states.get(player) == State.LOADED; }
    /** Offered, and not yet loaded or turned down. */
    boolean asked(UUID player) { return states.get(player) == State.ASKED; }
    /** The player declined the pack. */
    boolean declined(UUID player) { return states.get(player) == State.DECLINED; }
    /** How many have the pack loaded right now. */
    int loaded() {
        int loaded = 0;
        for (State state : states.values()) if (state == State.LOADED) loaded++;
        return loaded;
    }
    /** How many declined the pack. */
    int declined() {
        int declined = 0;
        for (State state : states.values()) if (state == State.DECLINED) declined++;
        return declined;
    }

    void forget(UUID player) {
        states.remove(player);
        offers.remove(player);
    }

    /**
     * Watches a player's packets for one that drops resource packs from the client. The
     * packet is recognised by its class's simple name, decided once per class.
     */
    void watch(UUID player, Object packet) {
        State state = states.get(player);
        // Drops matter only while the pack is asked for or loaded.
        if (state == null || state == State.REFUSED || state == State.DECLINED) return;

        Class<?> type = packet.getClass();
        Boolean pop = pops.get(type);
        if (pop == null) {
            // Matching on the simple name avoids linking against server classes.
            pop = POP.equals(type.getSimpleName());
            pops.put(type, pop);
        }
        if (!pop) return;

        Object which = dropped(packet);
        if (which != null && !id.equals(which)) return;   // somebody else's pack, left alone

        long[] offered = offers.get(player);
        long now = System.currentTimeMillis();
        // A drop within AT_ONCE_MILLIS of the last offer extends the run; a later one resets it to
        // 0. Quick drops give 1, then 2, then 3, and 3 reaches the limit.
        int atOnce = offered == null || now - offered[0] > AT_ONCE_MILLIS ? 0 : (int) offered[1] + 1;
        offers.put(player, new long[] {offered == null ? 0 : offered[0], atOnce});
        boolean again = atOnce < AT_ONCE_LIMIT;
        // Clearing the state lets offer() send the pack again.
        if (again) states.remove(player);
        else states.put(player, State.REFUSED);
        if (Boolean.getBoolean("peekashulker.debug")) {
            plugin.getLogger().info("the pack was dropped from the game of " + player
                + (which == null ? " (every pack)" : " (ours)") + (again ? "" : ", for the third time at once"));
        }
        plugin.packDropped(player, again);
    }

    /** The pack named by the packet, or null when every pack is to be dropped. */
    private static Object dropped(Object packet) {
        try {
            for (Field f : packet.getClass().getDeclaredFields()) {
                // The first instance field of type Optional is read as the pack id; an empty
                // Optional means every pack.
                if (Modifier.isStatic(f.getModifiers()) || f.getType() != Optional.class) continue;
                f.setAccessible(true);
                Object value = f.get(packet);
                return value instanceof Optional && ((Optional<?>) value).isPresent() ? ((Optional<?>) value).get() : null;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onStatus(PlayerResourcePackStatusEvent event) {
        Object which;
        try {
            // Without getID the pack cannot be told apart from others, so the event is ignored.
            which = statusId.invoke(event);
        } catch (Throwable old) {
            return;
        }
        String status = event.getStatus().name();
        if (Boolean.getBoolean("peekashulker.debug")) {
            plugin.getLogger().info("pack status of " + event.getPlayer().getName() + ": "
                + status + " for " + which + (id.equals(which) ? " (ours)" : ""));
        }
        // Statuses for other packs are ignored.
        if (!id.equals(which)) return;
        State now = status.equals("SUCCESSFULLY_LOADED") ? State.LOADED
            : status.equals("ACCEPTED") || status.equals("DOWNLOADED") ? State.ASKED
            : status.equals("DECLINED") ? State.DECLINED
            : State.REFUSED;   // failures, discards, and any status this build does not know

        Player player = event.getPlayer();
        State[] before = new State[1];
        // Only tracked players are updated, and DECLINED or REFUSED never change here, so a late
        // status cannot revive them. before[] carries the old state out of the lambda.
        states.computeIfPresent(player.getUniqueId(), (who, state) -> {
            before[0] = state;
            return state == State.ASKED || state == State.LOADED ? now : state;
        });
        if (before[0] == State.ASKED || before[0] == State.LOADED) {
            // A refresh happens only when the player gains or loses LOADED.
            if (before[0] != now && (now == State.LOADED || before[0] == State.LOADED)) plugin.refresh(player);
        }
    }

    /**
     * Writes the pack into the plugin's folder if it is not already there and current, so an
     * operator has the file to host themselves. A failure is only logged as a warning.
     */
    void export(File folder) {
        File file = new File(folder, "window-pack.zip");
        try {
            // The length is compared first, so the file is only read when the sizes match.
            if (file.isFile() && file.length() == bytes.length
                && Arrays.equals(Files.readAllBytes(file.toPath()), bytes)) return;
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            plugin.getLogger().warning("window-pack.zip could not be written to the plugin's folder ("
                + e + "). It is only needed to host the pack yourself.");
        }
    }
}
