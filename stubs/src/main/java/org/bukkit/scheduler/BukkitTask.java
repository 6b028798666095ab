/* Stand-in: BukkitTask of the Bukkit API, written from this plugin's callers. */
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
