/*
 * Stand-in for Bukkit's PlayerJoinEvent, part of the stand-in server in stubs/: a player joined.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

	public PlayerJoinEvent(Player player) {
		super(player);
	}
}
