package miravik.miravik.utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Static helpers over the server's scheduler. Delays and periods are in ticks, 20 to a second.
 */
public final class SchedulerUtils {

    private SchedulerUtils() {
    }

    /** Runs the task off the main thread, for work such as HTTP requests. */
    public static void runAsync(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    /** Runs the task on the main thread at the next tick, so it may be called from any thread. */
    public static void runTask(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    /**
     * Runs a task about the player on the main thread after the delay. The Bukkit scheduler has no
     * per-player queue, so the player only names whom the task concerns.
     */
    public static void runTaskLater(Player player, Plugin plugin, Runnable task, long delayTicks) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }

    /** Returns the task as an Object, to be handed back to cancelTask. */
    public static Object runTaskTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
    }

    public static void cancelTask(Object task) {
        if (task instanceof BukkitTask) {
            ((BukkitTask) task).cancel();
        }
    }
}
