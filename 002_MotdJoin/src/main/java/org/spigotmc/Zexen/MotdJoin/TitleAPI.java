/*
 * Forwards to Player.sendTitle, reordering the arguments so that the title and subtitle come
 * first.
 */
package org.spigotmc.Zexen.MotdJoin;

import org.bukkit.entity.Player;

public class TitleAPI {
	
	public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
		player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
	}
	
}
