// Bukkit 1.12 API stand-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {
	/**
	 * Final here; Bukkit also has setMessage.
	 */
	private final String message;
	private boolean cancel;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isCancelled() {
		return cancel;
	}

	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
}
