/*
 * Stand-in for Bukkit's YamlConfiguration, part of the stand-in server in stubs/: reads a YAML file
 * into sections with snakeyaml.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/**
	 * Reads the file; a missing or unreadable one gives an empty configuration
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return loadConfiguration(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch(IOException e) {
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		Object values = new Yaml().load(reader);
		if(values instanceof Map) {
			config.load((Map<?, ?>) values);
		}
		return config;
	}
}
