package fyi.coolapps.peekashulker;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Cached ender chest tooltip lines per player, together with when each player's lines were
 * last asked for.
 */
final class EnderChests {
    /** The ender tooltip accent colour. */
    static final String COLOR = "#2CCDB1";
    /** How long after the last request a player's lines still count as wanted: sixty seconds. */
    private static final long WANTED_FOR = 60_000L;

    private final Tooltip tooltip;
    private final Map<UUID, List<String>> lines = new ConcurrentHashMap<>();
    /** When each player's lines were last asked for. */
    private final Map<UUID, Long> asked = new ConcurrentHashMap<>();

    EnderChests(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** Marks a player wanted and returns the lines known so far. */
    List<String> lines(UUID owner) {
        // Every read renews the request time, so wanted() stays true for sixty seconds after the
        // latest read.
        asked.put(owner, System.currentTimeMillis());
        List<String> now = lines.get(owner);
        // Before the first refresh, callers get an empty list rather than null.
        return now == null ? Collections.emptyList() : now;
    }

    /** Whether anyone asked for this owner's lines lately. */
    boolean wanted(UUID owner) {
        Long at = asked.get(owner);
        // An owner who was never asked for, or was forgotten, is never wanted.
        return at != null && System.currentTimeMillis() - at < WANTED_FOR;
    }

    /** Re-reads one owner's ender chest; true when their lines changed. */
    boolean refresh(Player owner, View view) {
        // With the ender view off, the lines become empty, so an owner with lines reports one
        // change and then none.
        List<String> now = view.ender
                ? tooltip.lines(owner.getEnderChest().getContents(), Tooltip.Kind.ENDER, view,
                        COLOR, Grid.ENDER)
                : Collections.emptyList();
        List<String> before = lines.put(owner.getUniqueId(), now);
        // A missing entry counts as empty, so a first refresh that yields no lines reports no
        // change.
        return !now.equals(before == null ? Collections.emptyList() : before);
    }

    /** Drops one owner's lines and request time. */
    void forget(UUID owner) {
        lines.remove(owner);
        asked.remove(owner);
    }

    void forgetAll() {
        lines.clear();
        asked.clear();
    }
}
