/* Stand-in: the server's BukkitScheduler, written from this plugin's callers. */
package org.bukkit.craftbukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main-thread tasks by tick, run by {@link #tick()}; asynchronous ones at once on a pool.
 * A task scheduled from any thread runs at the earliest on the next tick to begin.
 */
public final class CraftScheduler implements BukkitScheduler {
    private final Logger logger;
    private final List<CraftTask> pending = new ArrayList<CraftTask>();
    private final List<Future<?>> running = new ArrayList<Future<?>>();
    private final List<CraftTask> async = new ArrayList<CraftTask>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    /** How many ticks have begun. */
    private long current;
    private int ids;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return sync(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return sync(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Raises any period below 1 to 1, so a negative period repeats every tick. The server
        // turns only 0 into 1, and it runs a task with a negative period once.
        return sync(plugin, task, delay, Math.max(1, period));
    }

    private synchronized CraftTask sync(Plugin plugin, Runnable task, long delay, long period) {
        check(plugin);
        CraftTask t = new CraftTask(++ids, plugin, task, current + Math.max(1, delay), period);
        pending.add(t);
        return t;
    }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        check(plugin);
        CraftTask t = new CraftTask(++ids, plugin, task, current, -1);
        async.add(t);
        running.add(pool.submit(() -> {
            if (!t.isCancelled()) run(t);
            synchronized (CraftScheduler.this) {
                async.remove(t);
            }
        }));
        return t;
    }

    private static void check(Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (CraftTask t : pending) if (t.owner == plugin) t.cancel();
        for (CraftTask t : async) if (t.owner == plugin) t.cancel();
    }

    /** Runs one tick: every main-thread task now due, in the order they fall due. */
    public void tick() {
        List<CraftTask> due = new ArrayList<CraftTask>();
        synchronized (this) {
            current++;
            for (Iterator<CraftTask> it = pending.iterator(); it.hasNext();) {
                CraftTask t = it.next();
                if (t.isCancelled()) it.remove();
                else if (t.due <= current) due.add(t);
            }
            due.sort((a, b) -> a.due != b.due ? Long.compare(a.due, b.due) : Integer.compare(a.id, b.id));
        }
        for (CraftTask t : due) {
            if (t.isCancelled()) continue;
            run(t);
            synchronized (this) {
                if (t.period > 0) t.due = current + t.period;
                else pending.remove(t);
            }
        }
    }

    /** Waits until no asynchronous task is running, including ones they start meanwhile. */
    public void waitAsync() {
        while (true) {
            Future<?> next;
            synchronized (this) {
                running.removeIf(Future::isDone);
                if (running.isEmpty()) return;
                next = running.get(0);
            }
            try {
                next.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                // reported by run()
            }
        }
    }

    public void shutdown() {
        pool.shutdownNow();
    }

    private void run(CraftTask t) {
        try {
            t.task.run();
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getDescription().getFullName()
                    + " generated an exception", e);
        }
    }
}
