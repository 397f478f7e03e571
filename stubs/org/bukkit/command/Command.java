/*
 * Stand-in for Bukkit's Command, part of the stand-in server in stubs/: a command of plugin.yml.
 */
package org.bukkit.command;

public class Command {
}
