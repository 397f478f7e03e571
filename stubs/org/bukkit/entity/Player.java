/*
 * Stand-in for Bukkit's Player, part of the stand-in server in stubs/: a player of the stand-in
 * console, with a place, granted permissions and chat.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class Player implements Entity, OfflinePlayer, CommandSender {

	private final Server server;
	private final String name;
	private final Set<String> permissions = new LinkedHashSet<String>();
	private Location location;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	/**
	 * Made from the name, as a server in offline mode does
	 */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Walks there; the server fires the move event
	 */
	public void move(Location to) {
		location = to;
	}

	public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
		location = to;
		server.print(name + " teleported to " + to.getWorld().getName() + " " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ());
		return true;
	}

	/**
	 * The other online players in this world within x, y and z on each axis
	 */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> nearby = new ArrayList<Entity>();
		for(Player other : server.getOnlinePlayers()) {
			Location at = other.getLocation();
			if(other != this && at.getWorld() == location.getWorld() && Math.abs(at.getX() - location.getX()) <= x
					&& Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
				nearby.add(other);
			}
		}
		return nearby;
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public Set<PermissionAttachmentInfo> getEffectivePermissions() {
		Set<PermissionAttachmentInfo> effective = new LinkedHashSet<PermissionAttachmentInfo>();
		for(String permission : permissions) {
			effective.add(new PermissionAttachmentInfo(permission, true));
		}
		return effective;
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}
}
