package nl.nordetix.madwarps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;

public class MadWarps extends JavaPlugin implements Listener{
	
	/**
	 * UUIDs of players blocked from warping; Cooldown adds an entry and removes it when its task
	 * runs.
	 */
	public static List<UUID> cooldown = new ArrayList<UUID>();
	private FileConfiguration config;
	private HashMap<String,String> messages = new HashMap<String,String>();
	/**
	 * Any other first argument is treated as a warp name, so a warp named like one of these can be
	 * set but never reached by warping.
	 */
	private List<String> commands = Arrays.asList("delete","set","list","help");
	private boolean perms;
	private Storage storage;
	
	/**
	 * This is started when the plugin is enabled.
	 */
	public void onEnable(){
        getServer().getPluginManager().registerEvents(this, this);
		this.saveDefaultConfig();
		this.config = this.getConfig();
		this.config.options().copyDefaults(true);
		this.saveConfig();
		ConfigurationSection mes = this.config.getConfigurationSection("message");
		// Moves older message keys from "warp delay" into the message section and drops the old
		// keys. This must run before the keys are read below, or those messages would be missing.
		if(this.config.contains("warp delay.message")){
			mes.set("warpDelayMessage", this.config.getString("warp delay.message"));
			this.config.set("warp delay.message", null);
		}
		if(this.config.contains("warp delay.cooldownmessage")){
			mes.set("warpDelayCooldownmsg", this.config.getString("warp delay.cooldownmessage"));
			this.config.set("warp delay.cooldownmessage", null);
		}
		this.saveConfig();
		Set<String> keys = mes.getKeys(false);
		for(String key : keys){
			// The '&' codes are turned into colors once here, so later edits to the config take
			// effect only after the plugin is enabled again.
			this.messages.put(key, ChatColor.translateAlternateColorCodes('&',mes.getString(key)));
		}
		this.perms = this.config.getBoolean("permissions.enabled");
		// Storage reads the "warps" section, so it must be created after the config is loaded.
		this.storage = new Storage(this);
		// Players already online, e.g. after a reload, get no join event to load their warps.
		for(Player player : this.getServer().getOnlinePlayers()){
			this.storage.loadWarps(player.getUniqueId());
		}
	}
	/**
	 * This will be called when the plugin gets disabled
	 */
	public void onDisable(){
		this.storage.saveWarps();
	}
	/**
	 * When the command gets executed it gets here
	 * && gets parts of the command handled aswell
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(!(sender instanceof Player)){
			sender.sendMessage("You need to be an player to do this!");
			return true;
		}
		Player player = (Player) sender;
		if(args.length == 0){
			sender.sendMessage(this.messages.get("wrongcommand"));
			return true;
		}
		// Everything is lowercased, so warp names are stored and looked up in lowercase only.
		for(int i=0; i<args.length; i++){
			args[i] = args[i].toLowerCase();
		}
		if(!this.commands.contains(args[0])){
			warp(player, args[0]);
			return true;
			
		}else if(args[0].equalsIgnoreCase("list")){
			
			listwarps(player);
			return true;
			
		}else if(args[0].equalsIgnoreCase("set")){
			
			if(args.length == 1){
				sender.sendMessage(this.messages.get("namerequired"));
				return true;
			}
			setwarp(player,args[1]);
			return true;
							
		}else if(args[0].equalsIgnoreCase("delete")){
			
			if(args.length == 1){
				sender.sendMessage(this.messages.get("namerequired"));
				return true;
			}
			
			delwarp(player,args[1]);
			return true;
			
		}else if(args[0].equalsIgnoreCase("help")){
			String message = ChatColor.GRAY.toString()+this.getName()+" help page";
			message += "\n"+ChatColor.GRAY.toString()+label+" set <warpname>"+" = Will set a warp";
			message += "\n"+ChatColor.GRAY.toString()+label+" list = Will list all of your warps";
			message += "\n"+ChatColor.GRAY.toString()+label+" delete <warpname>"+" = Will delete the warp";
			message += "\n"+ChatColor.GRAY.toString()+label+" help = Will show this message";
			message += "\n"+ChatColor.GRAY.toString()+label+" <warpname>"+" = Will warp, if the warp exists";
			sender.sendMessage(message);
			return true;
		}
		sender.sendMessage("You won't ever see this :D ( I hope :$ )");
		return false;
	}
	
	//-------------All the funky stuff (if you are a server OP you don't care if you want other plugins to add to this)-------------//
	
	/**
	 * Will delete the warp if playername has the permission or perms isn't enabled
	 * 
	 * @param player Player who's warp is to be deleted
	 * @param name Name of the warp to be deleted
	 */
	private void delwarp(Player player, String name) {
		// The permission is checked only when permissions are enabled; otherwise every player may
		// use this.
		if(!player.hasPermission("madwarps.warpdel") && this.perms){
			player.sendMessage(this.messages.get("noperm"));
			return;
		}
		UUID uuid = player.getUniqueId();
		// This edits the cached map in place, which is written to the config only in onDisable. It
		// relies on onJoin having loaded this player's warps.
		if(this.storage.getWarps(uuid).containsKey(name)){
			this.storage.getWarps(uuid).remove(name);
			player.sendMessage(this.messages.get("deleted"));
		}else{
			player.sendMessage(this.messages.get("nowarp"));
		}
	}
	/**
	 * Sets a warp with the current location of the player
	 * if the player has the right permissions or perms is false
	 * 
	 * @param player Player who wants to save his location
	 * @param name Name he wants to save it under
	 */
	private void setwarp(Player player, String name) {
		UUID uuid = player.getUniqueId();
		if(!player.hasPermission("madwarps.warpset") && this.perms){
			player.sendMessage(this.messages.get("noperm"));
		}else if(countWarps(uuid) >= maxWarps(player)){
			player.sendMessage(this.messages.get("maxcount"));
		}else{
			this.storage.getWarps(uuid).put(name, player.getLocation());
			player.sendMessage(this.messages.get("created"));
		}
	}
	/**
	 * This lists all the saves warps
	 * if the player has the right perm or perms is false
	 * @param player Player whose warps are listed
	 */
	private void listwarps(Player player) {
		if(!player.hasPermission("madwarps.listwarps") && this.perms){
			player.sendMessage(this.messages.get("noperm"));
		}else if(countWarps(player.getUniqueId()) == 0){
			player.sendMessage(this.messages.get("nowarps"));
		}else{
			Set<String> warps = this.storage.getWarps(player.getUniqueId()).keySet();
			String msg = this.messages.get("yourwarps");
			for(String warp : warps){
				// Every name gets a trailing ", ", including the last.
				msg += warp+", ";
			}
			// Translated again because warp names may contain '&' codes.
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
		}
	}
	/**
	 * This will warp if the player has the right perms OR perms is false
	 * and if the name of the warp is correct
	 * 
	 * @param player Player who wants to warp
	 * @param name Name of the warp
	 */
	private void warp(Player player, String name) {
		if(!player.hasPermission("madwarps.warp") && this.perms){
			player.sendMessage(this.messages.get("noperm"));
		}else if(cooldown.contains(player.getUniqueId())){
			player.sendMessage(this.messages.get("warpDelayCooldownmsg"));
		}else{
			// The box reaches the distance along each axis around the player, and the player's own
			// entity is not included.
			List<Entity> entitylist = player.getNearbyEntities(this.config.getInt("warp delay.distance"), this.config.getInt("warp delay.distance"), this.config.getInt("warp delay.distance"));
			// Going backwards keeps removal by index from shifting items that are not yet visited.
			for(int i=entitylist.size() - 1; i > -1; i--){
				if(!(entitylist.get(i) instanceof Player)){
					entitylist.remove(i);
				}
			}
			// With another player nearby, no teleport happens. Instead the player is put on
			// cooldown for the configured seconds.
			if(entitylist.size() != 0){
				player.sendMessage(this.messages.get("warpDelayMessage"));
				new Cooldown(player.getUniqueId(), this.config.getInt("warp delay.time"), this);
			}else{
				HashMap<String,Location> warps = this.storage.getWarps(player.getUniqueId());
				if(warps.isEmpty()){
					player.sendMessage(this.messages.get("nowarps"));
				}else if(!warps.containsKey(name)){
					player.sendMessage(this.messages.get("nowarp"));
				}else{
					Location loc = warps.get(name);
					player.teleport(loc,PlayerTeleportEvent.TeleportCause.COMMAND);
				}
			}
		}
	}
	
	//-------------Code for adding more stuff to the plugin (if you are a server OP and care add stuff here)------------//
	//Get info using your config instead of changing the plugin.
	//Simply use getConfig().get('PATH')
	
	public int countWarps(UUID player){
		HashMap<String,Location> warps = this.storage.getWarps(player);
		return warps.size();
	}
	
	/**
	 * With permissions enabled, the limit is the highest number found in a "madwarps.multiple.N"
	 * permission. For example, with .3 and .10 the limit is 10, and with none it is 0. The suffix
	 * -1 means no limit.
	 */
	public int maxWarps(Player player){
		if(player == null){
			return 0;
		}else if(this.perms){
			if(player.hasPermission("madwarps.multiple.-1")){
				return Integer.MAX_VALUE;
			}else{
				int i = 0;
				Set<PermissionAttachmentInfo> permList = player.getEffectivePermissions();
				for(PermissionAttachmentInfo perm : permList){
					if(perm.getValue() && perm.getPermission().toLowerCase().startsWith("madwarps.multiple.")){
						// Non-numeric suffixes and those out of int range are skipped.
						String numberS = perm.getPermission().substring("madwarps.multiple.".length());
						if(!isInt(numberS)){
							continue;
						}
						int number = Integer.parseInt(numberS);
						if(number > i){
							i = number;
						}
					}
				}
				return i;
			}
		}else{
			// With permissions off, every player gets the same fixed limit from the config.
			return this.config.getInt("permissions.maxwarpswhenfalse");
		}
	}
	
	public static boolean isInt(String input) {  
	    try {  
	        Integer.parseInt(input);  
	        return true;
	    } catch(Exception e) { 
	        return false;
	    }  
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		// Loads from the config only the first time a player joins during this run.
		this.storage.loadWarps(event.getPlayer().getUniqueId());
	}
}
