package nl.nordetix.madwarps;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file of the plugin beside config.yml, such as lang.yml
 */
public class CustomConfig {

	private File file;
	private FileConfiguration config;

	public CustomConfig(File file) {
		this.file = file;
	}

	/**
	 * Creates the file, empty, when it is missing
	 */
	public void saveDefaultConfig() {
		if(file.exists()) {
			return;
		}
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file's contents, read on the first call
	 */
	public FileConfiguration getConfig() {
		if(config == null) {
			config = YamlConfiguration.loadConfiguration(file);
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(file);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
}
