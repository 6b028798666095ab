package fyi.coolapps.peekashulker;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Detects Bedrock players reflectively, so neither Geyser nor Floodgate is a hard dependency;
 * an API that is not installed is simply skipped.
 */
final class Bedrock {
    private Object geyser;
    private Object floodgate;
    private Method geyserIs;
    private Method floodgateIs;

    /** Looks up the optional Geyser and Floodgate APIs. */
    void hook() {
        // Both instances are cleared first so that a second hook after an API disappears keeps no
        // stale instance; the is-methods are only called when their instance is set.
        floodgate = null;
        geyser = null;
        try {
            Class<?> api = Class.forName("org.geysermc.geyser.api.GeyserApi");
            geyserIs = api.getMethod("isBedrockPlayer", UUID.class);
            geyser = api.getMethod("api").invoke(null);
        } catch (Throwable notInstalled) {
            geyser = null;
        }
        try {
            Class<?> api = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            floodgateIs = api.getMethod("isFloodgatePlayer", UUID.class);
            floodgate = api.getMethod("getInstance").invoke(null);
        } catch (Throwable notInstalled) {
            floodgate = null;
        }
    }

    /**
     * Whether a player is on Bedrock. Without an answer from either API, falls back to the
     * UUID form Floodgate uses, whose most significant bits are zero.
     */
    boolean is(Player player) {
        UUID id = player.getUniqueId();
        try {
            if (geyser != null && Boolean.TRUE.equals(geyserIs.invoke(geyser, id))) {
                return true;
            }
        } catch (Throwable ignored) {}
        try {
            if (floodgate != null && Boolean.TRUE.equals(floodgateIs.invoke(floodgate, id))) {
                return true;
            }
        } catch (Throwable ignored) {}
        // Without either API, a player still counts as Bedrock when the top 64 bits are zero.
        return id.getMostSignificantBits() == 0L;
    }
}
