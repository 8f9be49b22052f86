/*
 * Integration tests for the BungeeServerCMD jar. Before each test the built jar is copied into a
 * fresh temporary folder. Each test then drives a scripted BukkitServer or BungeeProxy run and
 * asserts on the text it returns. In that text, lines of the form "Name <- text" are chat sent to
 * a player, and bracketed lines are console log. The jar must already exist at
 * target/BungeeServerCMD.jar, so packaging has to run before these tests.
 */
package org.spigotmc.Zexen.BungeeServerCMD;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import host.BukkitServer;
import host.BungeeProxy;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BungeeServerCMDIT {
	/**
	 * Backend names given to every proxy run; the "/server creative" step in server() relies on
	 * creative not being in this list.
	 */
	static final String[] SERVERS = { "lobby", "survival" };
	/**
	 * Chat prefix that starts every plug-in message to a player.
	 */
	static final String P = "§b» ";
	/**
	 * JUnit gives each test a new empty folder, so a config edited in one test never reaches
	 * another.
	 */
	@TempDir
	File dir;

	@BeforeEach
	void install() throws Exception {
		// If the jar has not been built, the copy fails with NoSuchFileException before any server
		// starts.
		Files.copy(Path.of("target/BungeeServerCMD.jar"), dir.toPath().resolve("BungeeServerCMD.jar"));
	}

	@Test
	void errorOnBukkit() throws Exception {
		// The text block ends with a newline, so its last line must appear complete in the output,
		// not as a prefix of a longer line.
		assertTrue(BukkitServer.run(dir).contains("""
				[BungeeServerCMD] Error: This is bungeecord plugin, not spigot/bukkit!
				[Broadcast] [BungeeServerCMD] Error: This is bungeecord plugin, not spigot/bukkit!
				Disabling BungeeServerCMD
				"""));
	}

	@Test
	void enable() throws Exception {
		// The first run only lets the plug-in write its default config.yml, so the next line has a
		// file to edit.
		BungeeProxy.run(dir, SERVERS);
		Path config = dir.toPath().resolve("BungeeServerCMD/config.yml");
		// If the default text ever stops containing "No permission.", replace changes nothing and
		// the assertion below fails.
		Files.writeString(config, Files.readString(config).replace("No permission.", "No way."));
		assertTrue(BungeeProxy.run(dir, SERVERS, "join Steve lobby", "Steve /server").contains("Steve <- " + P + "§cNo way."));
	}

	@Test
	void bungeeservercmd() throws Exception {
		String out = BungeeProxy.run(dir, SERVERS, "join Steve lobby", "Steve /bungeeservercmd", "bungeeservercmd");
		assertTrue(out.contains("Steve <- " + P + "§7BungeeServerCMD, Version: 1.0, created by §bKestrel§7.\n"));
		// endsWith checks that the console refusal is the last output, after the blank "§f " line
		// that closes the help sent to the player.
		assertTrue(out.endsWith("Steve <- §f \n[BungeeServerCMD] Error: Command cannot be executed from console.\n"));
	}

	@Test
	void server() throws Exception {
		// Expected trace: Steve without permission is refused. With bungeeservercmd.server he gets
		// "2 online", because Alex is also on lobby. Lobby is refused as the current server, and
		// creative is unknown. For survival, the "From lobby to survival..." line is printed
		// before the refusal. After the connect grant he moves and sees "1 online". Alex holds
		// bungeeserver.connect.all and connects.
		String out = BungeeProxy.run(dir, SERVERS, "join Steve lobby", "join Alex lobby", "Steve /server",
				"perm Steve bungeeservercmd.server", "Steve /server", "Steve /server lobby", "Steve /server creative", "Steve /server survival",
				"perm Steve bungeeservercmd.connect.survival", "Steve /server survival", "Steve /server",
				"perm Alex bungeeservercmd.server", "perm Alex bungeeserver.connect.all", "Alex /server survival", "server");
		// replace swaps every capital P in the block, so any expected text added here must not
		// contain a capital P of its own.
		assertTrue(out.contains("""
				Steve <- P§cNo permission.
				Steve <- P§7On lobby, 2 online.
				Steve <- P§7Use /server <name>.
				Steve <- P§cAlready on lobby.
				Steve <- P§cNo such server.
				Steve <- P§7From lobby to survival...
				Steve <- P§cYou may not go there.
				Steve <- P§7From lobby to survival...
				Steve -> survival
				Steve <- P§7On survival, 1 online.
				Steve <- P§7Use /server <name>.
				Alex <- P§7From lobby to survival...
				Alex -> survival
				[BungeeServerCMD] Error: Command cannot be executed from console.
				""".replace("P", P)));
	}
}
