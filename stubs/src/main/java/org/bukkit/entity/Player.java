// Bukkit 1.12 API stand-in.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
	boolean isOp();

	PlayerInventory getInventory();

	ItemStack getItemInHand();

	boolean performCommand(String command);

	void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
}
