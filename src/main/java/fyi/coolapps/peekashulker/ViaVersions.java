/*
 * Finds a player's protocol number through ViaVersion's API by reflection, so the plugin runs
 * whether or not ViaVersion is installed. The first call to protocol runs find once and caches the
 * API with either the newer per-player version method and its getVersion, or the older method that
 * returns a number. Any failure or null version gives -1, and reset makes the next call look
 * again.
 */
package fyi.coolapps.peekashulker;

import java.lang.reflect.Method;
import java.util.UUID;

/** Reads each player's protocol version from ViaVersion, through reflection, when it is installed. */
final class ViaVersions {
    private Object api;
    private Method byProtocol;
    private Method number;
    private Method byNumber;
    private boolean looked;

    /** The player's Minecraft protocol number, or -1 when ViaVersion is not there or cannot tell. */
    int protocol(UUID player) {
        try {
            if (!looked) find();
            if (api == null) return -1;
            if (byProtocol != null) {
                Object version = byProtocol.invoke(api, player);
                return version == null ? -1 : ((Number) number.invoke(version)).intValue();
            }
            return byNumber == null ? -1 : ((Number) byNumber.invoke(api, player)).intValue();
        } catch (Throwable whatever) {
            return -1;
        }
    }

    private void find() {
        // Set before trying, so that a failed lookup is not repeated on every call until reset.
        looked = true;
        try {
            Class<?> via = Class.forName("com.viaversion.viaversion.api.Via");
            Object found = via.getMethod("getAPI").invoke(null);
            Class<?> type = Class.forName("com.viaversion.viaversion.api.ViaAPI");
            try {
                byProtocol = type.getMethod("getPlayerProtocolVersion", UUID.class);
                number = byProtocol.getReturnType().getMethod("getVersion");
            } catch (NoSuchMethodException older) {
                byProtocol = null;
                byNumber = type.getMethod("getPlayerVersion", UUID.class);
            }
            // Set only after every method resolved, so any failure above leaves api null and
            // protocol returns -1.
            api = found;
        } catch (Throwable notInstalled) {
            api = null;
        }
    }

    void reset() {
        looked = false;
        api = null;
    }
}
