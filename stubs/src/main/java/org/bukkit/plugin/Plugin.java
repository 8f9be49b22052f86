// Bukkit 1.12 API stand-in.
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
	PluginDescriptionFile getDescription();

	Server getServer();
}
