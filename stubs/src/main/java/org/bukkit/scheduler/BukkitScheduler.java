// Stand-in for the Bukkit API's BukkitScheduler: counts ticks; a sync task runs on the server's
// thread at its tick, an async task on a daemon thread of its own, repeating by its period.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static final Logger log = Logger.getLogger("Minecraft");
	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	private static class Task {
		final Runnable runnable;
		final boolean async;
		final long period;
		long due;

		Task(Runnable runnable, boolean async, long due, long period) {
			this.runnable = runnable;
			this.async = async;
			this.due = due;
			this.period = period;
		}
	}

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(task, false, tick + delay, -1));
	}

	public void scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, true, tick + delay, period));
	}

	/** Counts one tick on and runs the tasks due by then. */
	public void tick() {
		tick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due > tick) {
				continue;
			}
			if (task.async) {
				Thread thread = new Thread(task.runnable);
				thread.setDaemon(true);
				thread.start();
			} else {
				try {
					task.runnable.run();
				} catch (RuntimeException e) {
					log.log(Level.WARNING, "A task generated an exception", e);
				}
			}
			if (task.period < 0) {
				tasks.remove(task);
			} else {
				task.due += task.period;
			}
		}
	}
}
