/*
 * Checks each player command against a whitelist read from the player's group file, and cancels
 * anything unmatched with the configured refusal message. Exact help aliases and holders of the
 * bypass permission skip the check.
 */
package org.spigotmc.Zexen.PerGroupCMDs;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class Events implements Listener {
	/**
	 * Keeps the missing-group warning to one log line per listener, while the player is still
	 * refused on every command.
	 */
	private boolean warned = false;
	
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onCMDBlock(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		String cmd = event.getMessage();
		if (cmd.equals("/pgc") || cmd.equals("/pergroupcmds") || cmd.equals("/cmd") || cmd.equals("/cmds"))
			return;
		if (player.hasPermission("pergroupcmds.bypass")) return;
		String skupina = null;
		if (Main.permission.hasGroupSupport()) {
			skupina = Main.permission.getPrimaryGroup(player);
		} else {
			skupina = Main.defGroup;
		}
		skupina = skupina.toLowerCase();
		if (!Main.skupiny.contains(skupina)) {
			if (!warned) {
				Main.log("Warning: Group '" + skupina + "' was not found in plugin folder!");
				warned = true;
			}
			event.setCancelled(true);
			player.sendMessage(Main.nomsg);
			return;
		}
		
		if (cmd.contains("/"))
			if (!isAllowed(cmd, skupina)) {
				event.setCancelled(true);
				player.sendMessage(Main.nomsg);
			}
		// getCommands appends to this shared list on each call, so it is emptied here before the
		// next command is checked.
		if (!Main.prikazy.isEmpty()) 
			Main.prikazy.clear();		
	}
	
	/**
	 * An entry matches, ignoring case, the whole command or a prefix followed by a space; e.g.
	 * "/home" allows "/home set" but not "/homes".
	 */
	public boolean isAllowed(String cmd, String skupina) {
		for (String permcmds : Main.getCommands(skupina)) {
			if (cmd.length() > permcmds.length()) {
				if (permcmds.equalsIgnoreCase(cmd.substring(0, permcmds.length())) && cmd.charAt(permcmds.length()) == ' ') {
					return true;
				}
			} else if (cmd.length() == permcmds.length()) {
				if (permcmds.equalsIgnoreCase(cmd)) {
					return true;
				}
			}
		}
		return false;
	}
	
}
