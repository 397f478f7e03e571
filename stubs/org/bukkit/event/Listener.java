/*
 * Stand-in for Bukkit's Listener, part of the stand-in server in stubs/: a class whose
 * EventHandler methods receive events.
 */
package org.bukkit.event;

public interface Listener {
}
