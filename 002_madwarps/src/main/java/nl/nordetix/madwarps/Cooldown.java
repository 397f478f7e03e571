/*
 * Puts a player's UUID on the shared MadWarps.cooldown list and removes it after time seconds,
 * converted to ticks at 20 per second.
 */
package nl.nordetix.madwarps;

import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Cooldown extends BukkitRunnable {
	private UUID uuid;
	
	public Cooldown(UUID uuid, int time, JavaPlugin ecoWarps) {
		this.uuid = uuid;
		MadWarps.cooldown.add(uuid);
		this.runTaskLater(ecoWarps, time*20);
	}

	public void run() {
		MadWarps.cooldown.remove(uuid);
	}
}
