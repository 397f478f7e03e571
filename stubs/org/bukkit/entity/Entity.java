/*
 * Stand-in for Bukkit's Entity, part of the stand-in server in stubs/: something in a world.
 */
package org.bukkit.entity;

public interface Entity {
}
