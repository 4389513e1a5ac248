// Stand-in for the Bukkit API: tick-driven scheduler; tick() is driven by the stand-in server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final long ASYNC_WAIT_MS = 15_000;

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Scheduler async worker");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;
    private int nextId = 1, running;

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.id = nextId++;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }

        void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                System.err.println("Task #" + id + " for " + owner.getName() + " generated an exception");
                t.printStackTrace();
            }
        }
    }

    /**
     * No check on the owner here, whereas Bukkit throws IllegalPluginAccessException when a
     * disabled plug-in schedules a task; this stub instead drops tasks of disabled owners at the
     * next tick.
     */
    private synchronized BukkitTask add(Plugin plugin, Runnable r, boolean sync, long delay, long period) {
        Task task = new Task(plugin, r, sync, delay, period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, true, 0, -1); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return add(plugin, task, false, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, true, delay, -1); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return add(plugin, task, false, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, true, delay, period); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, false, delay, period);
    }

    public void cancelTask(int id) {
        for (Task t : snapshot()) if (t.id == id) t.cancel();
    }

    public void cancelTasks(Plugin plugin) {
        for (Task t : snapshot()) if (t.owner == plugin) t.cancel();
    }

    private synchronized List<Task> snapshot() { return new ArrayList<>(tasks); }

    /** Stand-in extra: runs one tick, then waits (bounded) until no async task is running. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(t -> t.cancelled || !t.owner.isEnabled());
            for (Task t : tasks) if (t.due <= currentTick) due.add(t);
            for (Task t : due) {
                if (t.period < 0) tasks.remove(t); else t.due = currentTick + Math.max(1, t.period);
            }
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.sync) {
                t.run();
            } else {
                synchronized (this) { running++; }
                pool.execute(() -> {
                    try {
                        t.run();
                    } finally {
                        synchronized (this) { running--; notifyAll(); }
                    }
                });
            }
        }
        // This blocks the ticking thread for up to ASYNC_WAIT_MS until the async tasks started in
        // this tick finish, which Bukkit's scheduler does not do.
        awaitAsync();
    }

    private synchronized void awaitAsync() {
        long end = System.currentTimeMillis() + ASYNC_WAIT_MS;
        try {
            while (running > 0 && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stand-in extra: cancels every task and stops the async pool. */
    public void shutdown() {
        synchronized (this) {
            tasks.forEach(Task::cancel);
            tasks.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
