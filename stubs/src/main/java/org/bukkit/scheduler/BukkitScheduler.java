// Stand-in for the Bukkit server: tasks handed to the server's main thread.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();

	/** The task runs soon after, when the main thread next calls runPending. */
	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
		tasks.add(task);
	}

	/** Host side, on the main thread: runs the tasks handed in so far. */
	public void runPending() {
		for (int n = tasks.size(); n > 0; n--) {
			try {
				tasks.poll().run();
			} catch (RuntimeException e) {
				e.printStackTrace(System.out);
			}
		}
	}
}
