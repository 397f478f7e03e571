/*
 * Stand-in for a Bukkit server, part of the stand-in server in stubs/, with its console (the
 * start): it loads the plug-in that plugin.yml names, with data under plugins/<name> of its folder,
 * and serves the console lines that the README lists until stop or the end of input.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import nl.nordetix.listeners.DebugLikeMeEvent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final World world = new World("world");
	private final PluginManager pluginManager = new PluginManager();
	/**
	 * Every player seen this run, by name
	 */
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<Player> online = new ArrayList<Player>();
	/**
	 * Scheduled tasks with the tick they run at
	 */
	private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<Map.Entry<Long, Runnable>>();
	private long tick;
	private JavaPlugin plugin;
	private Set<String> commands;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[console] " + message);
		}
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"))
				.run(new BufferedReader(new InputStreamReader(System.in, "UTF-8")));
	}

	public void print(String line) {
		out.println(line);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public List<Player> getOnlinePlayers() {
		return online;
	}

	public Player getPlayer(UUID uuid) {
		OfflinePlayer player = getOfflinePlayer(uuid);
		return online.contains(player) ? (Player) player : null;
	}

	public OfflinePlayer getOfflinePlayer(UUID uuid) {
		for(Player player : players.values()) {
			if(player.getUniqueId().equals(uuid)) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Only the one world named "world" is loaded here, so any other name gives null, where Bukkit
	 * finds each loaded world.
	 */
	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	/**
	 * Runs the task when the clock has gone on delay ticks, at least one
	 */
	public void schedule(Runnable task, long delay) {
		// The tick count moves only with "wait" lines, whereas a running Bukkit server ticks on
		// its own, about 20 times a second.
		tasks.add(new AbstractMap.SimpleEntry<Long, Runnable>(tick + Math.max(1, delay), task));
	}

	public void run(BufferedReader in) throws Exception {
		YamlConfiguration description = YamlConfiguration.loadConfiguration(
				new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml"), "UTF-8"));
		String name = description.getString("name");
		plugin = (JavaPlugin) Class.forName(description.getString("main")).newInstance();
		plugin.init(this, name, new File(folder, "plugins" + File.separator + name));
		commands = description.getConfigurationSection("commands").getKeys(false);
		plugin.onEnable();
		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				handle(line.trim());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		plugin.onDisable();
	}

	private void handle(String line) throws Exception {
		String[] words = line.split("\\s+");
		if(line.isEmpty()) {
			return;
		} else if(line.startsWith("/")) {
			command(console, line.substring(1));
		} else if(words[0].equals("join") && words.length == 2) {
			Player player = players.get(words[1]);
			if(player == null) {
				player = new Player(this, words[1], null);
				players.put(words[1], player);
			}
			// Each join, rejoins too, puts the player at 0 64 0, whereas Bukkit returns a known
			// player to where they left.
			player.move(new Location(world, 0, 64, 0));
			if(!online.contains(player)) {
				online.add(player);
			}
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if(words[0].equals("wait") && words.length == 2) {
			for(long end = tick + Math.round(Double.parseDouble(words[1]) * 20); tick < end;) {
				tick++;
				for(Map.Entry<Long, Runnable> task : new ArrayList<Map.Entry<Long, Runnable>>(tasks)) {
					if(task.getKey() <= tick) {
						tasks.remove(task);
						task.getValue().run();
					}
				}
			}
		} else if(words[0].equals("debug")) {
			words = line.split("\\s+", 3);
			pluginManager.callEvent(new DebugLikeMeEvent(console, words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : ""));
		} else if(words[0].equals("perm") && words.length == 3) {
			online(words[1]).addPermission(words[2]);
		} else if(words[0].equals("move") && words.length == 5) {
			Player player = online(words[1]);
			Location from = player.getLocation();
			player.move(new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
					Double.parseDouble(words[4])));
			pluginManager.callEvent(new PlayerMoveEvent(player, from, player.getLocation()));
		} else if(words.length > 1 && words[1].startsWith("/")) {
			command(online(words[0]), line.substring(line.indexOf('/') + 1));
		} else {
			print("Unknown line: " + line);
		}
	}

	private Player online(String name) {
		for(Player player : online) {
			if(player.getName().equals(name)) {
				return player;
			}
		}
		throw new IllegalArgumentException(name + " is not online");
	}

	private void command(CommandSender sender, String text) {
		String[] words = text.trim().split("\\s+");
		if(!commands.contains(words[0].toLowerCase())) {
			sender.sendMessage("Unknown command: " + words[0]);
			return;
		}
		// The Command passed here carries nothing, whereas Bukkit passes the plug-in's command
		// with its name and aliases.
		plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
