/*
 * Greets players when they join the server. On join it can blank the default join message,
 * optionally sends a configured title, and passes eight configured text lines, together with an
 * avatar image fetched on a new thread, to Image for the player. On quit it can blank the quit
 * message. The motdjoin command shows help, reloads the config, or disables the plugin. Two config
 * flags are cached in fields and refreshed by the reload command, while the message texts are read
 * from the config on each use.
 */
package org.spigotmc.Zexen.MotdJoin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	Main plugin;
	public String arrowsymbol = "\u00bb";
	public String colorsymbol = "\u00A7";
	public String cmdusage = "/motdjoin";
	public String pluginurl = "https://motdjoin.example/";
	/**
	 * Read when the instance is constructed, before onEnable copies defaults; the reload command
	 * reads it again.
	 */
	public boolean titleEnabled = getConfig().getBoolean("TitleEnabled");
	public boolean disableJoinAndLeaveMessages = getConfig().getBoolean("DisableDefaultJoinAndLeaveMessages");
	public PluginManager pm = Bukkit.getPluginManager();
	
	public void onEnable() {
		// onJoin reads the config through this field, so it is set before listeners are registered
		// below.
		this.plugin = this;
		Bukkit.getLogger().info("[MotdJoin] Plugin is activated. By Morvik, Version: " + this.getDescription().getVersion());
		// Writes default values for any missing keys into the saved config file.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		this.pm.registerEvents(this, this);
	}
	
	public void onDisable() {
		Bukkit.getLogger().info("[MotdJoin] Plugin is now disabling..");
		saveConfig();
		Bukkit.getLogger().info("[MotdJoin] Config saved.");
		this.plugin = null;
		Bukkit.getLogger().info("[MotdJoin] Plugin is disabled!");
	}
	
	public boolean onCommand(final CommandSender sender, Command cmd, String label, String[] args) {
		// Every message is rebuilt from the config on each command. For example, "&7[%arrow%]"
		// becomes "§7[»]". Passed as a regex, "&" has no special meaning, so replaceAll acts like
		// replace here.
		final String prefix = getConfig().getString("plugin_prefix").replace("%arrow%", arrowsymbol).replaceAll("&", colorsymbol);
		final String reload = getConfig().getString("reload_msg").replaceAll("&", colorsymbol);
		final String disable = getConfig().getString("disable_msg").replaceAll("&", colorsymbol);
		final String badarguments = getConfig().getString("badarg_msg").replaceAll("&", colorsymbol).replaceAll("%cmd%", cmdusage);
		if(cmd.getName().equalsIgnoreCase("motdjoin")) {
			// With no arguments the command only prints the help block.
			if(args.length == 0) {
				sender.sendMessage("§f ");
				sender.sendMessage(prefix + " §7MotdJoin, Version: " + this.getDescription().getVersion() + ", by §Morvik§7.");
				sender.sendMessage(prefix + " §7Commands:");
				sender.sendMessage(prefix + " §7/motdjoin§8 - §fShow plugin information and help.");
				sender.sendMessage(prefix + " §7/motdjoin reload§8 - §fReload the config.");
				sender.sendMessage(prefix + " §7/motdjoin disable§8 - §fDisable the plugin.");
				sender.sendMessage("§f ");
				return false;
			}
			if(args[0].equalsIgnoreCase("disable")) {
				// A sender without the permission gets no reply at all.
				if(sender.hasPermission("motdjoin.disable")) {
					// Disabling runs onDisable, which saves the config and sets the plugin field
					// to null.
					this.pm.disablePlugin(this.plugin);
					sender.sendMessage(prefix + " " + disable);
				}
				return false;
			}
			if(args[0].equalsIgnoreCase("reload")) {
				if(sender.hasPermission("motdjoin.reload")) {
					reloadConfig();
					// The cached flags must be refreshed by hand, because reloadConfig alone does
					// not update these fields.
					titleEnabled = getConfig().getBoolean("TitleEnabled");
					disableJoinAndLeaveMessages = getConfig().getBoolean("DisableDefaultJoinAndLeaveMessages");
					sender.sendMessage(prefix + " " + reload);
				}
				return false;
			}
			// Reached for any first argument other than disable or reload.
			sender.sendMessage(prefix + " " + badarguments);
		}
		return false;
	}
	
	@EventHandler
	public void onJoin(final PlayerJoinEvent e) {
		// A null join message means no join broadcast is shown.
		if(disableJoinAndLeaveMessages) e.setJoinMessage(null);
        final Player p = e.getPlayer();
		// Header and footer are built even when titles are off; sending depends only on
		// titleEnabled.
		final String header = plugin.getConfig().getString("TitleHeader").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replace("&", colorsymbol);
		final String footer = plugin.getConfig().getString("TitleFooter").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replace("&", colorsymbol);
		if(titleEnabled) TitleAPI.sendTitle(p, 20, 50, 20, header, footer);
		final String line1 = getConfig().getString("line1").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replaceAll("&", colorsymbol);
		final String line2 = getConfig().getString("line2").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replaceAll("&", colorsymbol);
		final String line3 = getConfig().getString("line3").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replaceAll("&", colorsymbol);
		final String line4 = getConfig().getString("line4").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replaceAll("&", colorsymbol);
		final String line5 = getConfig().getString("line5").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replaceAll("&", colorsymbol);
		final String line6 = getConfig().getString("line6").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replaceAll("&", colorsymbol);
		final String line7 = getConfig().getString("line7").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replaceAll("&", colorsymbol);
		// Only line8 also substitutes %pluginurl%.
		final String line8 = getConfig().getString("line8").replace("%player%", e.getPlayer().getName()).replace("%arrow%", arrowsymbol).replaceAll("&", colorsymbol).replaceAll("%pluginurl%", pluginurl);
		// Fetch the player's head avatar to draw next to the message lines
		new Thread(() -> {
			// The download runs off the event thread, so a slow fetch does not hold up join
			// handling.
			BufferedImage imageToSend = null;
			// If reading fails, the stack trace is printed and imageToSend stays null, but it is
			// still passed to Image.
			try { imageToSend = ImageIO.read(new URL("http://cravatar.eu/helmavatar/" + p.getName() + "/128.png")); } catch (IOException ex) { ex.printStackTrace(); }
			new Image(imageToSend).appendText(line1, line2, line3, line4, line5, line6, line7, line8).sendPlayer(p);
		}).start();
	}
	
	@EventHandler
	public void onQuit(final PlayerQuitEvent e) {
		// The same cached flag controls both the join and the quit messages.
		if(disableJoinAndLeaveMessages) e.setQuitMessage(null);
	}
	
}
