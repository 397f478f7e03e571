/*
 * Stand-in for Bukkit's PlayerMoveEvent, part of the stand-in server in stubs/: a player walked.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {

	public PlayerMoveEvent(Player player) {
		super(player);
	}
}
