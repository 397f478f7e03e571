/*
 * Stand-in for Bukkit's PermissionAttachmentInfo, part of the stand-in server in stubs/: one
 * permission that a player holds.
 */
package org.bukkit.permissions;

public class PermissionAttachmentInfo {

	private final String permission;

	public PermissionAttachmentInfo(String permission) {
		this.permission = permission;
	}

	public String getPermission() {
		return permission;
	}
}
