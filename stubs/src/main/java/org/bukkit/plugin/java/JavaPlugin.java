// Bukkit 1.12 API stand-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private final PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private FileConfiguration config;

	@SuppressWarnings("unchecked")
	public JavaPlugin() {
		for (Map.Entry<String, Map<String, Object>> entry : getDescription().getCommands().entrySet()) {
			PluginCommand command = new PluginCommand(entry.getKey(), this);
			commands.put(entry.getKey(), command);
			// Aliases are read only as a list; Bukkit also accepts one alias written as a plain
			// string.
			for (String alias : (List<String>) entry.getValue().getOrDefault("aliases", Collections.emptyList())) {
				commands.put(alias, command);
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public final PluginDescriptionFile getDescription() {
		return loader.description;
	}

	public final Server getServer() {
		return Bukkit.getServer();
	}

	public final File getDataFolder() {
		return loader.dataFolder;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = new FileConfiguration(new File(getDataFolder(), "config.yml"), loader.getResourceAsStream("config.yml"));
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(getDataFolder(), "config.yml"));
		} catch (IOException ex) {
			// Bukkit logs this failure through the plug-in's logger; here the trace goes to
			// standard error.
			ex.printStackTrace();
		}
	}
}
