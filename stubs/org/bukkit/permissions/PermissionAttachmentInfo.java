/*
 * Stand-in for Bukkit's PermissionAttachmentInfo, part of the stand-in server in stubs/: one
 * permission that a player holds.
 */
package org.bukkit.permissions;

public class PermissionAttachmentInfo {

	private final String permission;
	private final boolean value;

	public PermissionAttachmentInfo(String permission, boolean value) {
		this.permission = permission;
		this.value = value;
	}

	public String getPermission() {
		return permission;
	}

	public boolean getValue() {
		return value;
	}
}
