/*
 * Stand-in for the debug event of another plug-in, part of the stand-in server in stubs/: asks the
 * plug-in named by getPlugin() ("" for every plug-in) to report to the sender, with a config path.
 */
package nl.nordetix.listeners;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;

public class DebugLikeMeEvent extends Event {

	private final CommandSender sender;
	private final String plugin;
	private final String path;

	public DebugLikeMeEvent(CommandSender sender, String plugin, String path) {
		this.sender = sender;
		this.plugin = plugin;
		this.path = path;
	}

	public CommandSender getSender() {
		return sender;
	}

	public String getPlugin() {
		return plugin;
	}

	public String getPath() {
		return path;
	}
}
