/*
 * Lets players save named positions per UUID through Storage, list and delete them, and teleport
 * back to them by command. onEnable loads lang.yml into Lang, fills config defaults, migrates old
 * message keys, picks the CloseBy delay mode, then creates Storage and loads warps for players
 * already online; onJoin loads warps for each joining player and onDisable saves them. A warp with
 * another player nearby is delayed: the target goes into lastWarps and a Cooldown is built, and
 * while the UUID sits in cooldown further warps are refused. In WARMUP mode moving cancels through
 * removeCooldown, and removeCooldown with endOf true teleports to the stored target.
 */
package nl.nordetix.madwarps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;

public class MadWarps extends JavaPlugin implements Listener {
	/**
	 * UUIDs of players with a pending delay; warp refuses while a UUID is present, and
	 * removeCooldown takes it out.
	 */
	public List<UUID> cooldown = new ArrayList<UUID>();
	// The latest Cooldown of each player, so that the timer of an aborted warmup ends no newer one.
	public HashMap<UUID, Cooldown> cooldownTasks = new HashMap<UUID, Cooldown>();
	/**
	 * Latest warp target per player, written before any delay starts and read by removeCooldown
	 * when a warmup ends.
	 */
	private HashMap<UUID, Location> lastWarps = new HashMap<UUID, Location>();
	private FileConfiguration config;
	/**
	 * Subcommand words; any other first argument is taken as a warp name, so a warp named "list"
	 * can be set but never reached by warping.
	 */
	private List<String> commands = Arrays.asList("delete", "set", "list", "help");
	/**
	 * When false, every permission check passes and maxWarps uses permissions.maxwarpswhenfalse.
	 */
	private boolean perms;

	private Storage storage;

	private CustomConfig languageFile;

	private FileConfiguration language;
	private Lang lang;
	private CloseBy close;

	@Override
	public void onEnable() {
		languageFile = new CustomConfig(new File(getDataFolder() + File.separator + "lang.yml"));
		languageFile.saveDefaultConfig();
		language = languageFile.getConfig();
		lang = new Lang(language); //default values
		languageFile.saveConfig();
		
		getServer().getPluginManager().registerEvents(this, this);
		
		saveDefaultConfig();
		config = getConfig();
		// With copyDefaults on, the next saveConfig writes any keys missing from the bundled
		// defaults.
		config.options().copyDefaults(true);
		saveConfig();

		ConfigurationSection mes = config.getConfigurationSection("message");
		
		// Convert old configs
		if (config.contains("warp delay.message")) {
			mes.set("warpDelayMessage", config.getString("warp delay.message"));
			config.set("warp delay.message", null);
		}
		if (config.contains("warp delay.cooldownmessage")) {
			mes.set("warpDelayCooldownmsg", config.getString("warp delay.cooldownmessage"));
			config.set("warp delay.cooldownmessage", null);
		}
		
		// The section is removed after merging into Lang, so this migration runs only once.
		if(config.contains("message")) {
			// Move old config messages to the separate language file
			lang = new Lang(language, config.getConfigurationSection("message"));
			config.set("message", null);
		}
		
		// Each name gets a ", " prefix and substring(2) drops the first; with STOP and WARMUP this
		// gives "STOP, WARMUP".
		String methodList = "";
		for(CloseBy by : CloseBy.values()) {
			methodList += ", " + by.name();
		}
		config.set("warp delay.methodList", methodList.substring(2));
		
		try {
			// valueOf throws on a missing key or a name that is not an exact, case-sensitive
			// match; the STOP fallback is saved below.
			close = CloseBy.valueOf(config.getString("warp delay.method"));
		}catch(Exception e) {
			getLogger().severe("Warp delay method " + config.getString("warp delay.method") + " is invalid, defaulting to STOP");
			config.set("warp delay.method", "STOP");
			close = CloseBy.STOP;
		}
		
		saveConfig();

		perms = config.getBoolean("permissions.enabled");

		storage = new Storage(this);
		// Players already online, e.g. after a reload, get no join event to load their warps.
		for (Player player : getServer().getOnlinePlayers())
			storage.loadWarps(player.getUniqueId());
	}

	public void send(Player p, String message) {
		// Turns '&' colour codes into chat colours.
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
	}

	@Override
	public void onDisable() {
		storage.saveWarps();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Only players have warps and locations, so other senders get a fixed reply.
		if (!(sender instanceof Player)) {
			sender.sendMessage("You need to be an player to do this!");
			return true;
		}
		Player player = (Player) sender;
		if (args.length == 0) {
			send(player, lang.WRONGCOMMAND); // ERROR MESSAGE
			return true;
		}
		// Lowercasing makes warp names case-insensitive, since names are stored and looked up in
		// this form.
		for (int i = 0; i < args.length; i++) {
			args[i] = args[i].toLowerCase();
		}
		if (!commands.contains(args[0])) {
			warp(player, args[0]);
			return true;
		}
		if (args[0].equalsIgnoreCase("list")) {
			listwarps(player);
			return true;
		} else if (args[0].equalsIgnoreCase("set")) {
			if (args.length == 1) {
				send(player, lang.NAMEREQUIRED);
				return true;
			}
			setwarp(player, args[1]);
			return true;
		} else if (args[0].equalsIgnoreCase("delete")) {
			if (args.length == 1) {
				send(player, lang.NAMEREQUIRED);
				return true;
			}
			delwarp(player, args[1]);
			return true;
		}
		if (args[0].equalsIgnoreCase("help")) {
			for (String s : lang.HELPMESSAGE)
				send(player, s.replaceAll(Pattern.quote("{label}"), label));
			return true;
		}
		// Each word in commands has a branch above, so this is reached only if a word is added
		// without one.
		sender.sendMessage("You won't ever see this :D ( I hope :$ )");
		return false;
	}

	private void delwarp(Player player, String name) {
		if (!player.hasPermission("madwarps.warpdel") && perms) {
			send(player, lang.NOPERM);
			return;
		}
		UUID uuid = player.getUniqueId();
		if (!storage.getWarps(uuid).containsKey(name)) {
			send(player, lang.NOWARP);
			return;
		}
		storage.getWarps(uuid).remove(name);
		send(player, lang.DELETED);
	}

	private void setwarp(Player player, String name) {

		UUID uuid = player.getUniqueId();
		if (!player.hasPermission("madwarps.warpset") && perms) {
			send(player, lang.NOPERM);
			return;
		}
		// The limit is checked even when the name already exists: with a limit of 3 and 3 warps,
		// setting "home" again is refused rather than overwriting.
		if (countWarps(uuid) >= maxWarps(player)) {
			send(player, lang.MAXCOUNT);
			return;
		}
		storage.getWarps(uuid).put(name, player.getLocation());
		send(player, lang.CREATED);
	}

	private void listwarps(Player player) {
		if (!player.hasPermission("madwarps.listwarps") && perms) {
			send(player, lang.NOPERM);
			return;
		}
		int amount = countWarps(player.getUniqueId());
		if (amount == 0) {
			send(player, lang.NOWARPS);
			return;
		}
		int maxWarps = maxWarps(player);
		send(player, lang.LISTSTART.replaceAll(Pattern.quote("{currentwarps}"), "" + amount).replaceAll(
		        Pattern.quote("{maxwarps}"), "" + maxWarps));
		Set<String> warps = storage.getWarps(player.getUniqueId()).keySet();
		String msg = lang.YOURWARPS;
		// Names are joined with a trailing ", " after the last one.
		for (String warp : warps) {
			msg += warp + ", ";
		}
		send(player, msg);
	}

	private void warp(Player player, String name) {
		if (!player.hasPermission("madwarps.warp") && perms) {
			send(player, lang.NOPERM);
			return;
		}
		// Every case returns, so a player with a pending delay cannot start another warp.
		if (cooldown.contains(player.getUniqueId()))
			switch(close) {
			case STOP:
				send(player, lang.WARPDELAYCOOLDOWNMSG);
			return;
			case WARMUP:
				send(player, lang.WARPWARMUPALREADY);
			return;
			default:
			return;
			}
		List<Entity> entitylist = player.getNearbyEntities(config.getInt("warp delay.distance"),
		        config.getInt("warp delay.distance"), config.getInt("warp delay.distance"));

		// Walking backwards keeps removals from shifting the indexes still to visit.
		for (int i = entitylist.size() - 1; i > -1; i--)
			if (!(entitylist.get(i) instanceof Player))
				entitylist.remove(i);
		HashMap<String, Location> warps = storage.getWarps(player.getUniqueId());
		if (warps.isEmpty()) {
			send(player, lang.NOWARPS);
			return;
		}
		if (!warps.containsKey(name)) {
			send(player, lang.NOWARP);
			return;
		}
		final Location loc = warps.get(name);
		// Stored even for an instant teleport; only a delayed warmup reads it back.
		lastWarps.put(player.getUniqueId(), loc);
		// A delay applies only if another player is within the configured distance on each axis.
		if (entitylist.size() != 0) {
			send(player, close == CloseBy.WARMUP ? lang.WARPWARMUPESSAGE : lang.WARPDELAYMESSAGE);
			// Both modes build the same Cooldown; they differ only in onMove and removeCooldown.
			switch(close) {
			case STOP:
				new Cooldown(player.getUniqueId(), config.getInt("warp delay.time"), this);
			return;
			case WARMUP:
				new Cooldown(player.getUniqueId(), config.getInt("warp delay.time"), this);
			return;
			}
		} else
			player.teleport(loc, PlayerTeleportEvent.TeleportCause.COMMAND);
	}

	public int countWarps(UUID player) {
		HashMap<String, Location> warps = storage.getWarps(player);
		return warps.size();
	}

	public int maxWarps(Player player) {
		// Without permissions enabled the configured number applies; with them
		// "madwarps.multiple.-1" means unlimited, otherwise the highest granted numeric suffix
		// wins, e.g. multiple.3 and multiple.10 give 10, and no such permission gives 0.
		if (player == null) {
			return 0;
		}
		if (perms) {
			if (player.hasPermission("madwarps.multiple.-1"))
				return Integer.MAX_VALUE;
			int i = 0;
			Set<PermissionAttachmentInfo> permList = player.getEffectivePermissions();
			for (PermissionAttachmentInfo perm : permList) {
				if (perm.getValue() && perm.getPermission().toLowerCase().startsWith("madwarps.multiple.")) {
					String numberS = perm.getPermission().substring("madwarps.multiple.".length());
					// Non-numeric suffixes are skipped, and negatives other than -1 never beat the
					// starting 0.
					if (!isInt(numberS))
						continue;
					int number = Integer.parseInt(numberS);
					System.out.println(numberS + " is parsed");
					if (number > i) {
						i = number;
					}
				}
			}
			return i;
		} else
			return config.getInt("permissions.maxwarpswhenfalse");
	}

	public static boolean isInt(String input) {
		// True exactly when parseInt succeeds, so a leading sign such as "+5" counts.
		try {
			Integer.parseInt(input);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	@EventHandler
	public void onMove(PlayerMoveEvent event) {
		// In WARMUP mode, a move event that changes the position during the delay aborts the warp;
		// turning the head does not.
		Location from = event.getFrom(), to = event.getTo();
		// Coordinates are compared exactly, so any position change, however small, aborts the
		// warmup.
		if(close == CloseBy.WARMUP)
		if (cooldown.contains(event.getPlayer().getUniqueId())
		        && (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()))
			removeCooldown(event.getPlayer().getUniqueId(), false);
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		storage.loadWarps(event.getPlayer().getUniqueId());
	}

	/**
	 * The UUID is removed first, so the player may warp again even if offline. In WARMUP mode
	 * endOf true teleports to the last target and false sends the abort message; the case falls
	 * into the empty STOP case, where removal alone ends the wait.
	 */
	public void removeCooldown(UUID uuid, boolean endOf) {
		cooldown.remove(uuid);
		switch(close) {
		case WARMUP:
			Player player = getServer().getPlayer(uuid);
			if(player == null)
				return;
			if(endOf)
				player.teleport(lastWarps.get(uuid), PlayerTeleportEvent.TeleportCause.COMMAND);
			else
				send(player, lang.WARPABORTED);
		case STOP:
		}
	}
}
