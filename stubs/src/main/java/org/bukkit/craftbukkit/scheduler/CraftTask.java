/* Stand-in: the server's BukkitTask, written from this plugin's callers. */
package org.bukkit.craftbukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** A task: when it is next due (in ticks), and every how many ticks after (-1: once). */
final class CraftTask implements BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable task;
    final long period;
    long due;
    private volatile boolean cancelled;

    CraftTask(int id, Plugin owner, Runnable task, long due, long period) {
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.due = due;
        this.period = period;
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
