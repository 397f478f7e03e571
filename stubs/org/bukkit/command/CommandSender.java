/*
 * Stand-in for Bukkit's CommandSender, part of the stand-in server in stubs/: a player or the
 * console.
 */
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
