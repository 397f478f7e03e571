/*
 * Stand-in for Bukkit's JavaPlugin, part of the stand-in server in stubs/: a plug-in's name, data
 * folder, config.yml and logger, set up by the server that loads it.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

	private Server server;
	private String name;
	private File dataFolder;
	private FileConfiguration config;
	private final Logger logger = Logger.getAnonymousLogger();

	/**
	 * Called by the server before onEnable; log lines go to its console.
	 */
	public final void init(final Server server, final String name, File dataFolder) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				server.print(record.getLevel() + " [" + name + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	private File configFile() {
		return new File(dataFolder, "config.yml");
	}

	/**
	 * Copies the jar's config.yml into the data folder when it is missing there
	 */
	public void saveDefaultConfig() {
		if(configFile().exists()) {
			return;
		}
		try {
			dataFolder.mkdirs();
			InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml");
			try {
				Files.copy(in, configFile().toPath());
			} finally {
				in.close();
			}
		} catch(IOException e) {
			logger.severe("Could not save config.yml: " + e);
		}
	}

	/**
	 * config.yml, read on the first call, with the jar's config.yml as its defaults
	 */
	public FileConfiguration getConfig() {
		if(config == null) {
			config = YamlConfiguration.loadConfiguration(configFile());
			config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("config.yml"), StandardCharsets.UTF_8)));
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile());
		} catch(IOException e) {
			logger.severe("Could not save config.yml: " + e);
		}
	}
}
