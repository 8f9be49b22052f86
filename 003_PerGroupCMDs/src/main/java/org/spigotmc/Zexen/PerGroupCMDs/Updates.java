/*
 * Checks once, on a background thread, whether the published version differs from the running one,
 * and reports this to the console and to qualifying players when they join. checkUpdates creates
 * the single instance, registers it as a listener and starts the thread. run fills newVersion and
 * clears updated, which join then reads.
 */
package org.spigotmc.Zexen.PerGroupCMDs;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class Updates extends Thread implements Listener {
	private static Updates updates;
	/**
	 * Starts true, so join stays silent until run has found a differing version.
	 */
	private boolean updated = true;
	private String name;
	private String id;
	private String version;
	private String newVersion = "Unknown";
	
	private Updates(String pluginName, String resourceId, String currentVersion)
	{
		this.name = pluginName;
		this.id = resourceId;
		this.version = currentVersion;
	}
	
	@Override
	public void run()
	{
		try
		{
			URLConnection connection = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + this.id).openConnection();
			Scanner scanner = new Scanner(connection.getInputStream());
			if (scanner.hasNextLine())
			{
				this.newVersion = scanner.nextLine();
			}
			scanner.close();
			// newVersion is still "Unknown" when the response is empty, so no comparison is made.
			if (this.newVersion.equals("Unknown")) {
				return;
			}
			// Any difference counts, not just a higher version; e.g. running 1.2 while 1.1 is
			// published still reports an update.
			if (!this.newVersion.equals(this.version))
			{
				this.updated = false;
				Bukkit.getConsoleSender().sendMessage("§e[" + this.name + "] §6has an update available. Current version: §e" + this.version + "§6 New version: §e" + this.newVersion + "§6 Download at:§e https://www.spigotmc.org/resources/" + this.id);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@EventHandler
	public void join(PlayerJoinEvent event)
	{
		Player p = event.getPlayer();
		if (updates == null) {
			return;
		}
		// The player must have the permission and also be an operator to see the message.
		if (!updates.updated && (p.hasPermission("pgc.update6548")) && (p.isOp()))
			p.sendMessage("§e[" + this.name + "] §6has an update available. Current version: §e" + this.version + "§6 New version: §e" + this.newVersion + "§6 Download at:§e https://www.spigotmc.org/resources/" + this.id);
	}
	
	public static void checkUpdates(Plugin plugin, String pluginName, String resourceId)
    {
		if (updates != null) {
			return;
		} else {
			updates = new Updates(pluginName, resourceId, plugin.getDescription().getVersion());
			plugin.getServer().getPluginManager().registerEvents(updates, plugin);
			updates.start();
		}
    }
}
