// Bukkit 1.12 API stand-in.
package org.bukkit;

public enum Material {
	AIR, SKULL_ITEM
}
