/*
 * Handles a per-player warp command: players set, list, delete and use named warps kept by Storage
 * under their UUID, loaded on join and saved on disable. onEnable loads the lang.yml messages,
 * moves old message keys from config.yml into that file, and reads the CloseBy method and
 * permission mode. When other players are within the configured distance, warp starts a Cooldown
 * instead of teleporting. The cooldown list, cooldownTasks and lastWarps are shared with Cooldown,
 * onMove and removeCooldown, which ends the cooldown and, under WARMUP, either teleports or
 * reports an abort.
 */
package nl.nordetix.madwarps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import nl.nordetix.listeners.DebugLikeMeEvent;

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
	 * UUIDs with a running cooldown or warmup; Cooldown adds them and removeCooldown drops them,
	 * and warp checks this list before making a new Cooldown.
	 */
	public List<UUID> cooldown = new ArrayList<UUID>();
	
	/**
	 * The latest Cooldown of each player, so that the timer of an aborted warmup ends no newer one.
	 */
	public HashMap<UUID, Cooldown> cooldownTasks = new HashMap<UUID, Cooldown>();
	
	/**
	 * Target of each player's latest warp that found its name, read by removeCooldown when a
	 * WARMUP ends.
	 */
	private HashMap<UUID, Location> lastWarps = new HashMap<UUID, Location>();
	
	private FileConfiguration config;
	
	/**
	 * A first argument matching one of these is handled as a subcommand, so a warp with such a
	 * name cannot be reached by name.
	 */
	private List<String> commands = Arrays.asList("delete", "set", "list", "help");
	
	/**
	 * When false, every permission check is skipped and maxWarps reads
	 * permissions.maxwarpswhenfalse instead.
	 */
	private boolean perms;
	
	private Storage storage;
	
	//------------------------------------[Languages]------------------------------------
	private CustomConfig languageFile;
	private FileConfiguration language;
	private Lang lang;
	//-----------------------------------------------------------------------------------
	
	private CloseBy close;
	
	@Override
	public void onEnable() {
		// Lang fills keys missing from lang.yml with its defaults, and saving right after writes
		// them into the file.
		languageFile = new CustomConfig(new File(getDataFolder() + File.separator + "lang.yml"));
		languageFile.saveDefaultConfig();
		language = languageFile.getConfig();
		lang = new Lang(language);
		languageFile.saveConfig();
		getServer().getPluginManager().registerEvents(this, this);
		this.saveDefaultConfig();
		config = getConfig();
		// copyDefaults adds keys from the bundled config that the server's copy lacks.
		config.options().copyDefaults(true);
		this.saveConfig();
		ConfigurationSection mes = config.getConfigurationSection("message");
		// Old keys move into the message section under names that match a Lang field once
		// uppercased, e.g. warpDelayMessage becomes WARPDELAYMESSAGE.
		if(config.contains("warp delay.message")) {
			mes.set("warpDelayMessage", config.getString("warp delay.message"));
			config.set("warp delay.message", null); 
		}
		if(config.contains("warp delay.cooldownmessage")) {
			mes.set("warpDelayCooldownmsg", config.getString("warp delay.cooldownmessage"));
			config.set("warp delay.cooldownmessage", null);
		}
		// The second Lang constructor copies each key that names a field into lang.yml; the
		// section is then removed from config.yml, so the move happens only once.
		if(config.contains("message")) {
			lang = new Lang(language, config.getConfigurationSection("message"));
			languageFile.saveConfig();
			config.set("message", null); 
		}
		
		// Each name is prefixed with ", " and substring(2) drops the first separator, giving
		// "STOP, WARMUP" as the list of valid choices in the config.
		String methodList = "";
		for(CloseBy by : CloseBy.values()) {
			methodList += ", " + by.name();
		}
		
		config.set("warp delay.methodList", methodList.substring(2));
		
		try {
			// valueOf is case-sensitive and throws on an unknown or null name, which falls back to
			// STOP and writes that back.
			close = CloseBy.valueOf(config.getString("warp delay.method"));
		} catch (Exception e) {
			getLogger().severe("Warp delay method " + config.getString("warp delay.method") + " is invalid, defaulting to STOP");
			config.set("warp delay.method", "STOP");
			close = CloseBy.STOP;
		}
		
		
		// Saves the moved keys, the method list and any corrected method.
		this.saveConfig();
		perms = config.getBoolean("permissions.enabled");
		storage = new Storage(this);
		// Players already online, e.g. after a reload, get no join event to load their warps.
		for(Player player : getServer().getOnlinePlayers()) {
			storage.loadWarps(player.getUniqueId());
		}
	}
	
	/**
	 * Turns & color codes into real chat colors.
	 */
	public void send(Player p, String message) {
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
	}
	
	@Override
	public void onDisable() {
		storage.saveWarps();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(!(sender instanceof Player)) {
			sender.sendMessage("You need to be an player to do this!");
			return true;
		}
		Player player = (Player) sender;
		if(args.length == 0) {
			send(player, lang.WRONGCOMMAND);
			return true;
		}
		// Lowercasing makes subcommands and warp names case-insensitive, and setwarp stores names
		// in this form.
		for(int i = 0; i < args.length; i++) {
			args[i] = args[i].toLowerCase();
		}
		// Anything that is not a subcommand is taken as a warp name; further arguments are
		// ignored.
		if(!commands.contains(args[0])) {
			warp(player, args[0]);
			return true;
		}
		if(args[0].equalsIgnoreCase("list")) {
			listwarps(player);
			return true;
		}
		if(args[0].equalsIgnoreCase("set")) {
			if(args.length == 1) {
				send(player, lang.NAMEREQUIRED);
				return true;
			}
			setwarp(player, args[1]);
			return true;
		}
		if(args[0].equalsIgnoreCase("delete")) {
			if(args.length == 1) {
				send(player, lang.NAMEREQUIRED);
				return true;
			}
			delwarp(player, args[1]);
			return true;
		}
		if(args[0].equalsIgnoreCase("help")) {
			for(String s : lang.HELPMESSAGE) {
				send(player, s.replaceAll(Pattern.quote("{label}"), label));
			}
			return true;
		}
		// Reached only if commands holds a word with no branch above.
		sender.sendMessage("You won't ever see this :D ( I hope :$ )");
		return false;
	}

	private void delwarp(Player player, String name) {
		if(!player.hasPermission("madwarps.warpdel") && perms) {
			send(player, lang.NOPERM);
			return;
		}
		UUID uuid = player.getUniqueId();
		if(!storage.getWarps(uuid).containsKey(name)) {
			send(player, lang.NOWARP);
			return;
		}
		storage.getWarps(uuid).remove(name);
		send(player, lang.DELETED);
	}

	private void setwarp(Player player, String name) {
		UUID uuid = player.getUniqueId();
		if(!player.hasPermission("madwarps.warpset") && perms) {
			send(player, lang.NOPERM);
			return;
		}
		// A player whose maximum is 0 cannot set any warp.
		if(countWarps(uuid) >= maxWarps(player)) {
			send(player, lang.MAXCOUNT);
			return;
		}
		// put replaces an existing warp with the same name.
		storage.getWarps(uuid).put(name, player.getLocation());
		send(player, lang.CREATED);
	}

	private void listwarps(Player player) {
		if(!player.hasPermission("madwarps.listwarps") && perms) {
			send(player, lang.NOPERM);
			return;
		}
		int amount = countWarps(player.getUniqueId());
		if(amount == 0) {
			send(player, lang.NOWARPS);
			return;
		}
		int maxWarps = maxWarps(player);
		// Fills both placeholders, e.g. 2 warps out of 5 gives "used 2 of your maximum of 5";
		// Pattern.quote stops the braces from being read as regex.
		send(player, lang.LISTSTART.replaceAll(Pattern.quote("{currentwarps}"), amount + "").replaceAll(Pattern.quote("{maxwarps}"), maxWarps + ""));
		Set<String> warps = storage.getWarps(player.getUniqueId()).keySet();
		String msg = lang.YOURWARPS;
		for(String warp : warps) {
			msg = msg + warp + ", ";
		}
		send(player, msg);
	}

	private void warp(Player player, String name) {
		if(!player.hasPermission("madwarps.warp") && perms) {
			send(player, lang.NOPERM);
			return;
		}
		// While on cooldown the player only gets the message for the active method, and no warp
		// happens.
		if(cooldown.contains(player.getUniqueId())) {
			switch (close) {
			case STOP:
				send(player, lang.WARPDELAYCOOLDOWNMSG);
				break;
			case WARMUP:
				send(player, lang.WARPWARMUPALREADY);
				break;
			default:
				break;
			}
			return;
		}
		// Looks in a box reaching the configured distance in each direction, then keeps only
		// players, walking backwards so removals do not shift the indexes still to be checked.
		List<Entity> entitylist = player.getNearbyEntities(config.getInt("warp delay.distance"), config.getInt("warp delay.distance"), config.getInt("warp delay.distance"));
		for(int i = entitylist.size() - 1; i > -1; i--) {
			if(!(entitylist.get(i) instanceof Player)) {
				entitylist.remove(i);
			}
		}
		
		HashMap<String, Location> warps = storage.getWarps(player.getUniqueId());
		if(warps.isEmpty()) {
			send(player, lang.NOWARPS);
			return;
		}
		if(!warps.containsKey(name)) {
			send(player, lang.NOWARP);
			return;
		}
		Location loc = warps.get(name);
		// Stored before the nearby check so that a WARMUP teleport later uses this target.
		this.lastWarps.put(player.getUniqueId(), loc);
		
		// Both methods start the same cooldown, each with its own message. They differ in onMove and
		// removeCooldown: STOP only expires, while WARMUP teleports at the end or aborts on movement.
		if(entitylist.size() != 0) {
			send(player, close == CloseBy.WARMUP ? lang.WARPWARMUPESSAGE : lang.WARPDELAYMESSAGE);
			switch(close) {
			case STOP:
				new Cooldown(player.getUniqueId(), config.getInt("warp delay.time"), this);
				break;
			case WARMUP:
				// The teleport happens when the cooldown ends
				new Cooldown(player.getUniqueId(), config.getInt("warp delay.time"), this);
				break;
			default:
				break;
			}
			return;
		}
		// With nobody nearby the teleport is immediate and starts no cooldown.
		player.teleport(loc, PlayerTeleportEvent.TeleportCause.COMMAND);
	}
	
	public int countWarps(UUID player) {
		HashMap<String, Location> warps = storage.getWarps(player);
		return warps.size();
	}

	/**
	 * With permissions on, madwarps.multiple.-1 means unlimited; otherwise the highest granted
	 * numeric suffix wins, e.g. .3 and .10 give 10, non-numeric suffixes are skipped and none at
	 * all gives 0.
	 */
	public int maxWarps(Player player) {
		if(player == null) {
			return 0;
		}
		if(perms) {
			if(player.hasPermission("madwarps.multiple.-1")) {
				return Integer.MAX_VALUE;
			}
			int i = 0;
			Set<PermissionAttachmentInfo> permList = player.getEffectivePermissions();
			for(PermissionAttachmentInfo perm : permList) {
				if(perm.getValue() && perm.getPermission().toLowerCase().startsWith("madwarps.multiple.")) {
					String numberS = perm.getPermission().substring("madwarps.multiple.".length());
					if(!isInt(numberS)) {
						continue;
					}
					int number = Integer.parseInt(numberS);
					System.out.println(numberS + " is parsed");
					if(number > i) {
						i = number;
					}
				}
			}
			return i;
		} else {
			return config.getInt("permissions.maxwarpswhenfalse");
		}
	}

	/**
	 * Any parse failure, including null, overflow or text, gives false.
	 */
	public static boolean isInt(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent event) {
		// A move event that changes the position aborts a running warmup; turning the head does not.
		Location from = event.getFrom(), to = event.getTo();
		// Only WARMUP reacts to movement, so a STOP cooldown runs out however the player moves.
		if(close == CloseBy.WARMUP && cooldown.contains(event.getPlayer().getUniqueId())
				&& (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ())) {
			// The Cooldown task still fires later, but finds the UUID gone from the list (or
			// replaced by a newer task) and does nothing.
			this.removeCooldown(event.getPlayer().getUniqueId(), false);
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		storage.loadWarps(event.getPlayer().getUniqueId());
	}
	
	@EventHandler
	public void onDebugEvent(DebugLikeMeEvent event){
		// An empty plugin name asks every plugin to report that it is running.
		if(event.getPlugin().equals("")){
			CommandSender sender = event.getSender();
			sender.sendMessage(this.getName()+" loaded and running");
		}
		if(event.getPlugin().equalsIgnoreCase(this.getName())){
			CommandSender sender = event.getSender();
			sender.sendMessage("Debugging "+this.getName());
			// Prints each top-level key and value of the config section at the requested path.
			Map<String,Object> section = config.getConfigurationSection(event.getPath()).getValues(false);
			for(int i=0; i<section.size(); i++){
				String key = (String)section.keySet().toArray()[i];
				sender.sendMessage(key+" - "+section.get(key).toString());
			}
		}
	}

	/**
	 * Called with endOf true by Cooldown.run when time runs out and with false by onMove on an
	 * abort; the UUID is removed first, so an offline player is still released.
	 */
	public void removeCooldown(UUID uuid, boolean endOf) {
		cooldown.remove(uuid);
		switch(close) {
		case STOP:
			return;
		case WARMUP:
			Player player = this.getServer().getPlayer(uuid);
			if(player == null) {
				return;
			}
			if(endOf) {
				// Goes to the target stored by the warp call that started this warmup.
				player.teleport(this.lastWarps.get(uuid), PlayerTeleportEvent.TeleportCause.COMMAND);
			} else {
				send(player, lang.WARPABORTED);
			}
			return;
		default:
			return;
		}
	}

}
