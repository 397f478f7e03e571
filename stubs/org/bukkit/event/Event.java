/*
 * Stand-in for Bukkit's Event, part of the stand-in server in stubs/: what the plugin manager
 * hands to listeners.
 */
package org.bukkit.event;

public abstract class Event {
}
