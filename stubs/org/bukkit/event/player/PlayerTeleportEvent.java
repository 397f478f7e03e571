/*
 * Stand-in for Bukkit's PlayerTeleportEvent, part of the stand-in server in stubs/: only the
 * causes of a teleport.
 */
package org.bukkit.event.player;

public class PlayerTeleportEvent {

	public enum TeleportCause {
		COMMAND
	}
}
