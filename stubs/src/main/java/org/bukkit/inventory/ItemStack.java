// Bukkit 1.12 API stand-in.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
	private final Material type;
	private short durability;
	private ItemMeta meta;

	public ItemStack(Material type, int amount) {
		// The amount is dropped, where Bukkit stores it as the stack size.
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	public ItemMeta getItemMeta() {
		return meta == null ? new Meta() : meta;
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta;
		return true;
	}

	@Override
	public String toString() {
		return type + ":" + durability + (meta == null ? "" : " " + meta);
	}

	private static class Meta implements SkullMeta {
		private String displayName;
		private List<String> lore;
		private String owner;

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String name) {
			displayName = name;
		}

		public void setLore(List<String> lore) {
			this.lore = lore;
		}

		public boolean setOwner(String owner) {
			this.owner = owner;
			return true;
		}

		@Override
		public String toString() {
			return "name=" + displayName + " lore=" + lore + " owner=" + owner;
		}
	}
}
