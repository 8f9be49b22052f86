// Stand-in for a player on a Bukkit server: prints what reaches it.
package host;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class Human implements Player, PlayerInventory {
	private final String name;
	private final ItemStack[] hotbar = new ItemStack[9];
	final Set<String> permissions = new HashSet<String>();
	boolean op;
	String group = "default";

	Human(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(String name) {
		// Ops hold every node here; Bukkit also applies each node's declared default.
		return op || permissions.contains(name);
	}

	public void sendMessage(String message) {
		System.out.println(name + " <- " + message);
	}

	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		System.out.println(name + " <- title: " + title + " / " + subtitle + " (" + fadeIn + "/" + stay + "/" + fadeOut + " ticks)");
	}

	public PlayerInventory getInventory() {
		return this;
	}

	public void setItem(int index, ItemStack item) {
		hotbar[index] = item;
		System.out.println(name + " <- hotbar slot " + (index + 1) + ": " + item);
	}

	public ItemStack getItemInHand() {
		// Always slot 0, not the held slot as in Bukkit.
		return hotbar[0] == null ? new ItemStack(Material.AIR, 0) : hotbar[0];
	}

	public boolean performCommand(String command) {
		return Bukkit.getServer().dispatchCommand(this, command);
	}
}
