/*
 * Sets up a BungeeCord proxy plugin that makes sure a YAML config exists in its data folder, loads
 * it, and caches colour-coded message strings in static fields. It then registers two commands
 * whose handlers read those fields. One prints help to players. The other, "server", reports the
 * player's current server or switches them to a named one. onEnable must fill the static messages
 * before any command runs, and the "server" handler rewrites three of them on each call with the
 * caller's server name and player count.
 */
package org.spigotmc.Zexen.BungeeServerCMD;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin implements Listener {
	
	/**
	 * Shared by both command handlers; prefix ends with a space so each message can be appended
	 * straight after it.
	 */
	static String prefix;
	static String noperm;
	static String usage;
	static String serverperm;
	static String notexist;
	/**
	 * alreadyhere, connecting and currently hold nothing until the first /server call builds them.
	 */
	static String alreadyhere;
	static String connecting;
	static String currently;
	public static Configuration cfg;

	@Override
	public void onEnable() {
		System.out.println("[BungeeServerCMD] Loading plugin..");
		if (!getDataFolder().exists()) {
			getDataFolder().mkdir();
		}
		File cfgf = new File(getDataFolder(), "config.yml");
		// The bundled config.yml is copied out only when no file is present, so edits to an
		// existing file survive restarts.
		if (!cfgf.exists()) {
			try {
				Files.copy(getResourceAsStream("config.yml"), cfgf.toPath());
			} catch (IOException ex) {
				System.out.println("[BungeeServerCMD] Error while creating config:");
				ex.printStackTrace();
				System.out.println("[BungeeServerCMD] Error while creating config!");
				System.out.println("[BungeeServerCMD] Post this in to the discussion!");
			}			
		}
		try {
			cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(cfgf);
		} catch (IOException ex) {
			System.out.println("[BungeeServerCMD] Error while loading config:");
			ex.printStackTrace();
			System.out.println("[BungeeServerCMD] Error while loading config!");
			System.out.println("[BungeeServerCMD] Post this in to the discussion!");
		}
		// "&" becomes the section sign Minecraft reads as a colour code, so "&7Hi" turns into
		// "§7Hi"; the prefix also swaps %arrow% for » and gains a trailing space.
		prefix = cfg.getString("plugin_prefix").replaceAll("&", "§").replaceAll("%arrow%", "»") + " ";
		noperm = cfg.getString("noperm_msg").replaceAll("&", "§");
		usage = cfg.getString("use_msg").replaceAll("&", "§");
		serverperm = cfg.getString("server_noperm").replaceAll("&", "§");
		notexist = cfg.getString("server_notexist").replaceAll("&", "§");
		ProxyServer.getInstance().getPluginManager().registerListener(this, this);
		getProxy().getPluginManager().registerCommand(this, new Command("bungeeservercmd")
		{
			public void execute(CommandSender sender, String[] args) {
				if (sender instanceof ProxiedPlayer) {
					ProxiedPlayer ps = (ProxiedPlayer) sender;
					ps.sendMessage("§f ");
					ps.sendMessage(prefix + "§7BungeeServerCMD, Version: " + Main.this.getDescription().getVersion() + ", created by §bKestrel§7.");
					ps.sendMessage(prefix + "§8Commands:");
					ps.sendMessage(prefix + "§7/bungeeservercmd§8 - §fShow plugin information and help.");
					ps.sendMessage(prefix + "§7/server§8 - §fShow server info like name and players. (perm needed)");
					ps.sendMessage(prefix + "§7/server <name>§8 - §fConnect to target server. (perm needed)");
					ps.sendMessage(prefix + "§8Plugin URL:");
					ps.sendMessage(prefix + "§ehttps://plugins.example/resources/authors/100000");
					ps.sendMessage("§f ");
				} else {sender.sendMessage("[BungeeServerCMD] Error: Command cannot be executed from console.");}
			}
		});
		getProxy().getPluginManager().registerCommand(this, new Command("server")
		{
			public void execute(CommandSender sender, String[] args) {
				if (sender instanceof ProxiedPlayer) {
					ProxiedPlayer ps = (ProxiedPlayer) sender;
					// Counts the players on the sender's current backend server to fill
					// %onlineplayers% below.
					int online = ps.getServer().getInfo().getPlayers().size();
					currently = cfg.getString("server_currently").replaceAll("&", "§").replaceAll("%server%", ps.getServer().getInfo().getName()).replaceAll("%onlineplayers%", Integer.toString(online));
					alreadyhere = cfg.getString("server_alreadythere").replaceAll("&", "§").replaceAll("%server%", ps.getServer().getInfo().getName());
					if (ps.hasPermission("bungeeservercmd.server")) {
						// With no argument the player only sees where they are and the usage line,
						// and no connection is attempted.
						if (args.length < 1) {
							ps.sendMessage(prefix + currently);
							ps.sendMessage(prefix + usage);
						} else if (!args[0].equalsIgnoreCase(null)) {
							// Compared ignoring case, so "/server LOBBY" while on "lobby" gives
							// the already-there message.
							if (!ps.getServer().getInfo().getName().equalsIgnoreCase(args[0])) {
								ServerInfo target = ProxyServer.getInstance().getServerInfo(args[0]);
								// A null lookup means the proxy has no server by that name.
								if (target != null) {
									connecting = cfg.getString("server_connecting").replaceAll("&", "§").replaceAll("%server%", ps.getServer().getInfo().getName()).replaceAll("%nextserver%", target.getName());
									// Sent before the permission check, so a player without access
									// sees this message and then the no-permission one.
									ps.sendMessage(prefix + connecting);
									// Either a per-server node built from the target's name, such
									// as "bungeeservercmd.connect.lobby", or the catch-all node
									// allows the switch.
									if (ps.hasPermission("bungeeservercmd.connect." + target.getName()) || ps.hasPermission("bungeeserver.connect.all")) {
										ps.connect(target);
									} else {ps.sendMessage(prefix + serverperm);}
								} else {ps.sendMessage(prefix + notexist);}
							} else {ps.sendMessage(prefix + alreadyhere);}
						}
					} else {ps.sendMessage(prefix + noperm);}
				} else {sender.sendMessage("[BungeeServerCMD] Error: Command cannot be executed from console.");}
			}
		});
	}

}
