// Bukkit 1.12 API stand-in.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
