/*
 * Holds each loaded player's warps in memory, keyed by UUID and then by warp name, and mirrors
 * them to the "warps" section of the plugin config. loadWarps fills a player's map once, first
 * moving entries stored under the player's name to their UUID key, then rebuilding Locations from
 * a world name and block coordinates. MadWarps changes the maps returned by getWarps directly, and
 * saveWarps writes every loaded player back before saving the config file.
 */
package nl.nordetix.madwarps;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

public class Storage {
	private HashMap<UUID, HashMap<String,Location>> warps;
	private MadWarps plugin;
	private ConfigurationSection warpConfig;
	
	public Storage(MadWarps plugin){
		this.warps =  new HashMap<UUID, HashMap<String,Location>>();
		this.plugin = plugin;
		this.warpConfig = this.plugin.getConfig().getConfigurationSection("warps");
	}
	/**
	 * Used to load a players warps
	 */
	public void loadWarps(UUID uuid) {
		// A repeated call keeps the in-memory map and any changes not yet saved.
		if(this.warps.containsKey(uuid)){
			return;
		}
		HashMap<String,Location> warp = new HashMap<String,Location>();
		OfflinePlayer p = plugin.getServer().getPlayer(uuid);
		// Migrate warps stored under the player name to the UUID key
		if(this.warpConfig.contains(p.getName())){
			ConfigurationSection warpC = warpConfig.getConfigurationSection(p.getName());
			Set<String> keys = warpC.getKeys(true);
			for(String key : keys){
				// getKeys(true) also yields nested paths, so each warp's values are copied across
				// to the UUID key as well.
				this.warpConfig.set(uuid.toString()+"."+key, warpC.get(key));
			}
			warpC = this.warpConfig.getConfigurationSection(uuid.toString());
			warpC.set("name", p.getName());
			this.warpConfig.set(p.getName(), null);
		}
		if(this.warpConfig.contains(uuid.toString())){
			ConfigurationSection warpC = this.warpConfig.getConfigurationSection(uuid.toString());
			Set<String> keys = warpC.getKeys(false);
			warpC.set("name", p.getName());
			keys.remove("name");
			for(String key : keys){
				ConfigurationSection warpSection = warpC.getConfigurationSection(key);
				World world = this.plugin.getServer().getWorld(warpSection.getString("world"));
				// Coordinates are whole blocks, so a warp set at x 10.7 is saved as 10 and reloads
				// at 10.0, without yaw or pitch.
				int x = warpSection.getInt("x");
				int y = warpSection.getInt("y");
				int z = warpSection.getInt("z");
				Location loc = new Location(world,x,y,z);
				warp.put(key, loc);
			}
		}
		this.warps.put(uuid, warp);
		this.plugin.saveConfig();
	}
	/**
	 * Used to save all warps from this plugin
	 */
	public void saveWarps() {
		Set<UUID> uuidList = this.warps.keySet(); 
		for(UUID uuid : uuidList){
			String uuidString = uuid.toString();
			ConfigurationSection stored = this.warpConfig.getConfigurationSection(uuidString);
			// The section is rebuilt from scratch so that deleted warps disappear, while stored
			// keeps the old world names.
			this.warpConfig.set(uuidString, null);
			if(!this.warpConfig.contains(uuidString)){
				this.warpConfig.createSection(uuidString);
			}
			ConfigurationSection warp = this.warpConfig.getConfigurationSection(uuidString);
			HashMap<String,Location> warpList = this.warps.get(uuid);
			Set<String> keys = warpList.keySet();
			for(String key : keys){
				Location loc = warpList.get(key);
				warp.set(key, warpList.get(key));
				// A warp in a world that isn't loaded keeps the world name it was stored with.
				warp.set(key+".world", loc.getWorld() != null ? loc.getWorld().getName() : stored.getString(key+".world"));
				warp.set(key+".x", loc.getBlockX());
				warp.set(key+".y", loc.getBlockY());
				warp.set(key+".z", loc.getBlockZ());
			}
			// A player with no warps left loses the whole section; otherwise the current player
			// name is stored next to the warps.
			if(!keys.isEmpty()){
				warp.set("name", this.plugin.getServer().getOfflinePlayer(uuid).getName());
			}else{
				this.warpConfig.set(uuidString, null);
			}
		}
		this.plugin.saveConfig();
	}
	
	/**
	 * Returns the live map, so put and remove in MadWarps change what saveWarps writes; a UUID
	 * never passed to loadWarps gives null.
	 */
	public HashMap<String, Location> getWarps(UUID player){
		return this.warps.get(player);
	}
}
