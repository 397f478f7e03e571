package nl.nordetix.madwarps;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The Lang class
 * 
 * Contains the message strings
 *
 */
public class Lang {

	/**
	 * The message for the players you are already on warmup
	 */
	public String WARPWARMUPALREADY = "&7You are already on warp warmup";
	/**
	 * The message for a player when there are players nearby and the warp is delayed
	 */
	public String WARPDELAYMESSAGE = "&7There are players nearby, wait ten seconds before trying again";
	/**
	 * The message for a player when there are people close by, and that they have to wait for the warmup to finish
	 */
	public String WARPWARMUPESSAGE = "&7There are players nearby, warping in 10 seconds, please stand still";
	/**
	 * The message for when the player still have a cooldown
	 */
	public String WARPDELAYCOOLDOWNMSG = "&7You still got to wait for your cooldown";
	/**
	 * The message for the players that the warmup is aborted
	 */
	public String WARPABORTED = "&7Aborted the warp, don't move while warping!";
	/**
	 * The message for a player if they do not have any warps
	 */
	public String NOWARPS = "&7You dont have any warps";
	/**
	 * The message for if the player does not have the warp
	 */
	public String NOWARP = "&7You dont have an warp with this name";
	/**
	 * The start of the message listing the names of the player's warps
	 */
	public String YOURWARPS = "&7Your warps are ";
	/**
	 * The message for the player after a wrong command was given
	 */
	public String WRONGCOMMAND = "&7Please enter an valid command or warpname";
	/**
	 * The message for the player if the warp is successfully created
	 */
	public String CREATED = "&7Your warp is created";
	/**
	 * The message for the player if the warp is deleted
	 */
	public String DELETED = "&7Your warp is removed, if it was already there";
	/**
	 * The message for the player when no permission is given to do that
	 */
	public String NOPERM = "&7You dont have permission to do this!";
	/**
	 * The message for the player if he/she reached the maximum number of warps
	 */
	public String MAXCOUNT = "&7You reached your maximum number of warps!";
	/**
	 * The message for when the name of the warp id missing from the command
	 */
	public String NAMEREQUIRED = "&7You need to give an name to delete or set!";
	/**
	 * The message for when the player lists the warps, showing the used and maximum number of warps
	 */
	public String LISTSTART = "&7You currently used {currentwarps} of your maximum of {maxwarps} warps";
	/**
	 * The help message for a player
	 */
	public List<String> HELPMESSAGE = Arrays.asList("&7MadWarps help page",
			"&7{label} set <warpname> = Will set a warp",
			"&7{label} list = Will list all of your warps",
			"&7{label} delete <warpname> = Will delete the warp",
			"&7{label} help = Will show this message",
			"&7{label} <warpname> = Will warp, if the warp exists");

	/**
	 * Fills every all-uppercase public field from the language file. For a key missing from the
	 * file, the built-in text is written to the file first, so after saving the file lists every
	 * message.
	 */
	public Lang(FileConfiguration language) {
		try {
			Field[] fields = this.getClass().getFields();
			for(Field field : fields) {
				String name = field.getName();
				// Only all-uppercase names count as message keys; other fields are left alone.
				if(name.toUpperCase().equals(name)) {
					field.setAccessible(true);
					if(!language.contains(name)) {
						language.set(name, field.get(this));
					}
					field.set(this, language.get(name));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves messages from an older config section into the language file, then fills the rest as
	 * the single-argument constructor does.
	 */
	public Lang(FileConfiguration language, ConfigurationSection messages) {
		try {
			Set<String> keys = messages.getKeys(false);
			List<Field> fields = new ArrayList<Field>();
			fields.addAll(Arrays.asList(this.getClass().getFields()));
			for(String key : keys) {
				Field field;
				try {
					// Keys are matched to fields by uppercasing, e.g. warpDelayMessage sets
					// WARPDELAYMESSAGE. A key with no matching field is skipped and stays in the
					// section.
					field = this.getClass().getField(key.toUpperCase());
				} catch(Exception e) {
					continue;
				}
				field.set(this, messages.get(key));
				// Dropped from the list so the second pass only handles fields the section did not
				// supply.
				fields.remove(field);
				language.set(field.getName(), messages.get(key));
				// Cleared from the section so the moved key is not read from it again.
				messages.set(key, null);
			}
			for(Field field : fields) {
				String name = field.getName();
				if(name.toUpperCase().equals(name)) {
					field.setAccessible(true);
					if(!language.contains(name)) {
						language.set(name, field.get(this));
					}
					field.set(this, language.get(name));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
