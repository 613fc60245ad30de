// Stand-in for Bukkit's scheduler: asynchronous tasks run on other threads, delayed ones after their
// ticks of 50 ms on the scheduler's own thread.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final ExecutorService async = Executors.newCachedThreadPool();
	private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		async.execute(task);
	}

	public void runTaskLater(JavaPlugin plugin, Runnable task, long ticks) {
		// Ignores plugin and returns nothing; Bukkit's returns a BukkitTask.
		main.schedule(task, ticks * 50, TimeUnit.MILLISECONDS);
	}

	public void shutdown() throws InterruptedException {
		async.shutdown();
		async.awaitTermination(10, TimeUnit.SECONDS);
		main.shutdown();
		main.awaitTermination(10, TimeUnit.SECONDS);
	}
}
