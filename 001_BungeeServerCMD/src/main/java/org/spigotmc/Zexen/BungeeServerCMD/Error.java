/*
 * Runs only when loaded as a Bukkit plugin: it logs and broadcasts that it belongs on a BungeeCord
 * proxy, then disables itself.
 */
package org.spigotmc.Zexen.BungeeServerCMD;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Error extends JavaPlugin {
	
	@Override
	public void onEnable() {
		System.out.println("[BungeeServerCMD] Error: This is bungeecord plugin, not spigot/bukkit!");
		Bukkit.broadcastMessage("[BungeeServerCMD] Error: This is bungeecord plugin, not spigot/bukkit!");
		Bukkit.getPluginManager().disablePlugin(this);
	}

}
