/*
 * Stand-in for Bukkit's BukkitRunnable, part of the stand-in server in stubs/: a task that the
 * server's clock runs.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	/**
	 * Runs run() once the server's clock has gone on that many ticks
	 */
	public void runTaskLater(JavaPlugin plugin, long delay) {
		plugin.getServer().schedule(this, delay);
	}
}
