/*
 * Tests for the PlayerHead jar on a scripted Bukkit server. run() writes the given settings to
 * config.yml before each start, so only those keys are set. The test class registers itself as a
 * listener that prints "Name typed /cmd" for each player command preprocess event, which shows
 * when the plug-in sends a command through the player chat path. run() handles the pseudo-lines
 * "wait" and "edit" itself and passes every other line to the server.
 */
package org.spigotmc.Zexen.PlayerHead;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import host.BukkitServer;
import host.Console;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PlayerHeadIT implements Listener {
	static final String P = "§b» ";
	/**
	 * Help line that a head click or "/playerhead help" produces.
	 */
	static final String HELP = P + "§7PlayerHeadOnJoin, Version: 1.0, created by §bKestrel§7.\n";
	/**
	 * Tail of the help text, then its closing "§f " line, then the start of the next chat line;
	 * used to check what follows a help block.
	 */
	static final String END = "Disable the plugin.\nSteve <- §f \nSteve <- ";
	/**
	 * Expected head item given on join, followed by the join broadcast.
	 */
	static final String HEAD = "SKULL_ITEM:3 name=§bSteve lore=[§7Right-click, §7for the, §7help.] owner=Steve\nSteve joined the game\n";
	@TempDir
	File dir;
	Path config;

	@BeforeEach
	void install() throws Exception {
		Files.copy(Path.of("target/PlayerHead.jar"), dir.toPath().resolve("PlayerHead.jar"));
		config = dir.toPath().resolve("PlayerHead/config.yml");
	}

	// Stands for an alias plug-in
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		System.out.println(event.getPlayer().getName() + " typed " + event.getMessage());
	}

	// "wait" waits out a delay of 1 s, "edit" edits HeadItemName and the flags
	String run(String settings, String... lines) throws Exception {
		// The data folder does not exist before the first start, so it is created here for the
		// settings file.
		Files.createDirectories(config.getParent());
		Files.writeString(config, settings);
		return Console.capture(() -> {
			BukkitServer server = new BukkitServer(dir);
			// The listener is registered with a null plugin.
			server.registerEvents(this, null);
			for (String line : lines) {
				if (line.equals("wait")) {
					// Sleeps 100 ms longer than the 1 s HeadItemDelay.
					Thread.sleep(1100);
				} else if (line.equals("edit")) {
					// Turns the head name yellow instead of aqua and every "true" into "false";
					// playerhead() then expects lore=null.
					Files.writeString(config, Files.readString(config).replace("&b%ph_p", "&e%ph_p").replace("true", "false"));
				} else {
					server.line(line);
				}
			}
			return null;
		});
	}

	@Test
	void enable() throws Exception {
		BukkitServer.run(dir);
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(config));
	}

	@Test
	void join() throws Exception {
		String out = run("HeadItemSlot: 3\n", "join Steve", "click Steve");
		// HeadItemSlot 3 puts the head in hotbar slot 3, and with these settings a click prints no
		// help.
		assertTrue(out.contains("Steve <- hotbar slot 3: " + HEAD));
		assertFalse(out.contains(HELP));
	}

	@Test
	void click() throws Exception {
		// Expected routing: console prints help to the console. playerperform and playerdispatch
		// send it to Steve. playeralias goes through the preprocess event, so the output ends with
		// the typed line and no help.
		assertTrue(run("HeadItemCommandMethod: console\n", "join Steve", "click Steve").contains(HEAD + "§f \n" + HELP));
		assertTrue(run("HeadItemCommandMethod: playerperform\n", "join Steve", "click Steve").contains(HEAD + "Steve <- §f \nSteve <- " + HELP));
		assertTrue(run("HeadItemCommandMethod: playerdispatch\n", "join Steve", "click Steve").contains(HEAD + "Steve <- §f \nSteve <- " + HELP));
		assertTrue(run("HeadItemCommandMethod: playeralias\n", "join Steve", "click Steve").endsWith(HEAD + "Steve typed /playerhead help\n"));
	}

	@Test
	void delay() throws Exception {
		String out = run("HeadItemDelay: 1\n", "join Steve", "click Steve", "click Steve", "wait", "click Steve");
		// The second quick click gets the red wait message right after the first help. After
		// "wait", the third click shows help again, later in the output.
		assertTrue(out.contains(END + P + "§cWait ") && out.lastIndexOf(HELP) > out.indexOf("§cWait"));
	}

	@Test
	void playerhead() throws Exception {
		// Expected trace: console bad-arg twice, then console help. Steve's unpermitted reload and
		// disable print nothing. After the grant, "Reloaded." follows the typed line, and the
		// edited config gives slot 1, a yellow name and no lore. The permitted disable leaves Alex
		// with the vanilla join only.
		String out = run("", "playerhead", "playerhead x", "playerhead help", "Steve /playerhead reload", "Steve /playerhead disable", "edit",
				"perm Steve playerhead.reload", "Steve /playerhead reload", "join Steve", "click Steve", "click Steve", "perm Steve playerhead.disable", "Steve /playerhead disable", "join Alex");
		String badarg = P + "§cUse /playerhead help.\n";
		assertTrue(out.contains(badarg + badarg + "§f \n" + HELP));
		assertTrue(out.contains("Steve typed /playerhead reload\nSteve <- " + P + "§aReloaded.\nSteve <- hotbar slot 1: SKULL_ITEM:3 name=§eSteve lore=null") && out.contains(END + "§f \nSteve <- " + HELP));
		assertTrue(out.contains("Steve <- " + P + "§cDisabled.\nAlex joined the game\n"));
	}
}
