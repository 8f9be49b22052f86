// Stand-in for Vault's permission API: only the members that PerGroupCMDs calls.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {
	public abstract boolean hasGroupSupport();

	public abstract String getPrimaryGroup(Player player);
}
