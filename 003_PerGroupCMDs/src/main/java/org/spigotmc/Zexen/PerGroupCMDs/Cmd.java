/*
 * Handles the /pergroupcmds command for players: it finds the sender's group the same way the
 * command filter does, then prints an info block when there are no arguments or a usage line
 * otherwise.
 */
package org.spigotmc.Zexen.PerGroupCMDs;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Cmd implements CommandExecutor {
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console senders only get a log line; returning true marks the command as handled, so
		// Bukkit does not print its usage text.
		if (!(sender instanceof Player)) {
			Main.log("Konzole neni podporovana!");
			return true;
		}
		String skupina = null;
		// If the permission provider has no group support, every player is reported under the
		// configured default group.
		if (Main.permission.hasGroupSupport()) {
			skupina = Main.permission.getPrimaryGroup((Player) sender);
		} else {
			skupina = Main.defGroup;
		}
		
		String prefix = "§3CMD§6» §e";
		String separator = "§8§m------------------------------------";
		if (args.length == 0) {
			sender.sendMessage(separator);
			sender.sendMessage(prefix + "§bPerGroupCMDs§e by §bArlen§e.");
			sender.sendMessage(prefix + "§eSpigot URL:§b https://plugins.example/authors/10001");
			sender.sendMessage(prefix + "§eVersion: §b" + Main.plugin.getDescription().getVersion());
			sender.sendMessage(prefix + "§eCommands:");
			sender.sendMessage(prefix + "§b/pergroupcmds §7-§e Show this help.");
			sender.sendMessage(prefix + "§eTo apply edits, please restart server.");
			sender.sendMessage(prefix + "§eYour group name: §b" + skupina);
			sender.sendMessage(separator);
		} else {
			sender.sendMessage(prefix + "Bad arguments, usage:§b /pergroupcmds");
		}
		return true;
	}

}
