package nl.nordetix.madwarps;

import java.util.UUID;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds a player in the cooldown list for a number of seconds, then ends the cooldown through the
 * plugin.
 */
public class Cooldown extends BukkitRunnable {

    private UUID uuid;
    private MadWarps plugin;

    public Cooldown(UUID uuid, int time, MadWarps plugin) {
        this.uuid = uuid;
        this.plugin = plugin;
        this.plugin.cooldown.add(uuid);
        this.plugin.cooldownTasks.put(uuid, this);
        // time is in seconds and runTaskLater counts ticks at 20 per second, so 10 becomes 200
        // ticks.
        this.runTaskLater(plugin, time * 20);
    }

    @Override
    public void run() {
        // Skip when the cooldown was already ended, e.g. an aborted warmup, or a newer one took
        // its place
        if (this.plugin.cooldown.contains(uuid) && this.plugin.cooldownTasks.get(uuid) == this) {
            this.plugin.removeCooldown(uuid, true);
        }
    }
}
