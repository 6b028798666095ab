/* Stand-in: Cancellable of the Bukkit API, written from this plugin's callers. */
package org.bukkit.event;

/** An event whose action a listener may stop. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
