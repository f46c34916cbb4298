// Stand-in for the Paper/Spigot server, not the real thing: the scheduler behind its ticks.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Sync tasks run on the thread that calls tick(); async tasks on a pool of their own. */
final class StandInScheduler implements BukkitScheduler {
    private final PrintStream out;
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    StandInScheduler(PrintStream out) {
        this.out = out;
    }

    private synchronized Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /**
     * The plug-in argument is ignored here and in the three methods below, whereas Bukkit throws
     * for a null or disabled plug-in and cancels a plug-in's tasks when that plug-in is disabled.
     */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task handle = new Task(task, 0, 0);
        async.execute(() -> {
            if (!handle.cancelled) {
                run(handle);
            }
        });
        return handle;
    }

    /** One server tick: every sync task that is due runs, and a repeating one is due again after its period. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : tasks) {
                if (task.due <= currentTick) {
                    due.add(task);
                }
            }
        }
        for (Task task : due) {
            if (!task.cancelled) {
                run(task);
                synchronized (this) {
                    if (task.period > 0) {
                        task.due = currentTick + task.period;
                    } else {
                        task.cancelled = true;
                    }
                }
            }
        }
    }

    private void run(Task task) {
        try {
            task.runnable.run();
        } catch (RuntimeException | LinkageError e) {
            out.println("[WARN] A scheduled task threw " + e);
            e.printStackTrace(out);
        }
    }

    /** Drops every sync task and waits a few seconds for async ones, such as webhook posts, to end. */
    void shutdown() {
        synchronized (this) {
            tasks.clear();
        }
        async.shutdown();
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
