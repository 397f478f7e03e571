/*
 * Stand-in for Bukkit's OfflinePlayer, part of the stand-in server in stubs/: a player seen by the
 * server.
 */
package org.bukkit;

public interface OfflinePlayer {

	String getName();
}
