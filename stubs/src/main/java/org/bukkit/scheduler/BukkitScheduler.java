// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Sync tasks run on the main thread at a tick; delays and periods are in ticks, 20 a second. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Runs the task on another thread, at once. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
