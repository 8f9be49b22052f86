/*
 * Plugin entry point: on enable it registers the command and the listener, writes default config
 * values, and reads the refusal message and the default group. It then hooks the Vault permission
 * service and collects group names from the .txt files in the groups folder. The static fields
 * hold this state for the other classes, and getCommands reads a group's file into the shared list
 * on each call.
 */
package org.spigotmc.Zexen.PerGroupCMDs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.milkbowl.vault.permission.Permission;

import org.apache.commons.io.FileUtils;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	public static Main plugin;
	public static String nomsg;
	private static String exFile;
	public static String defGroup;
	/**
	 * Lowercased group names, one for each .txt file found at enable; the listener refuses every
	 * command from a player whose group is not in this list.
	 */
	public static List<String> skupiny = new ArrayList<String>();
	/**
	 * Filled by getCommands and cleared by the listener after each check, so its entries last for
	 * one command only.
	 */
	public static List<String> prikazy = new ArrayList<String>();
	/**
	 * Appended to every group's whitelist by getCommands.
	 */
	public static List<String> commandsAPI = new ArrayList<String>();
	public static Permission permission = null;
	
	public void onEnable() {
		plugin = this;
		getCommand("pergroupcmds").setExecutor(new Cmd());
		getServer().getPluginManager().registerEvents(new Events(), this);
		exFile = "/example.txt";
		log("Loading config..");
		if (!getConfig().contains("notAllowed") || !getConfig().contains("defaultGroup")) {
			log("Config does not exist, creating it!");
			getConfig().set("notAllowed", "&3CMD&6%arrow%&c You're not allowed to do this!");
			getConfig().set("defaultGroup", "default");
			saveConfig();
		}
		// & becomes the § colour code and %arrow% becomes »; e.g. the default becomes "§3CMD§6»§c
		// You're not allowed to do this!".
		nomsg = getConfig().getString("notAllowed").replaceAll("%arrow%", "»").replaceAll("&", "§");
		defGroup = getConfig().getString("defaultGroup");
		log("Loading vault..");
		this.setupPermissions();
		log("Loading groups..");
		File dir = new File(plugin.getDataFolder().getPath() + "/groups");
		// On first run the bundled example resource is copied as the default group's file, with a
		// lowercased name to match the lookups.
		if (!dir.exists()) {
			dir.mkdir();
			URL in = this.getClass().getResource(exFile);
			File out = new File(dir, defGroup.toLowerCase() + ".txt");
			try {
				FileUtils.copyURLToFile(in, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String fn = null;
		for(File f : dir.listFiles()) {
			if ((f.getName().contains(".txt")) && (!f.isDirectory())) {
				log(f.getName() + " - loaded!");
				// The name is lowercased, and the file is renamed to that spelling if no such file
				// exists, because lookups use lowercase names; e.g. Admin.txt becomes admin.
				fn = f.getName().replaceAll(".txt", "").toLowerCase();
				File lower = new File(dir, fn + ".txt");
				if (!lower.exists()) f.renameTo(lower);
				skupiny.add(fn);
			} else if (f.isDirectory()) {
				log("Warning: " + f.getName() + " is directory not .txt file!");
			} else
				log("Warning: " + f.getName() + " is not .txt file!");
		}
		Updates.checkUpdates(this, "PerGroupCMDs", "60160");
		log("===============================================");
		log("Loaded " + skupiny.size() + " groups!");
		log("Please restart server after editing groups.");
		log("Plugin by Arlen!");
		log("===============================================");
	}
	
	private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }
	
	public static Collection<String> getCommands(String skupina) {
		File f = new File(plugin.getDataFolder().getPath() + "/groups/" + skupina + ".txt");
		// try-with-resources closes the reader. The file's lines and then the API commands are
		// added to the shared prikazy list, which this method never clears, and that same list is
		// returned.
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			String line = null;
			while ((line = br.readLine()) != null) {
				prikazy.add(line);
			}
			for (String cmd : commandsAPI) {
				prikazy.add(cmd);
			}
			return prikazy;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void log(String msg) {
		System.out.println("[PerGroupCMDs] " + msg);
	}

}
