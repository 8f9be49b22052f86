/*
 * Tests for the PerGroupCMDs jar on a scripted Bukkit server. Every https connection in the JVM is
 * answered by a fake handler. It returns the version held in newest, or throws
 * UnknownHostException when newest is null, and it records a class loader in plugin. run() starts
 * the server and joins any live thread whose class is named Updates. It then adds "/fly" to the
 * plug-in's static commandsAPI list by reflection through that loader, and only then feeds the
 * script lines. URL.setURLStreamHandlerFactory can be called once per JVM, so the handler is
 * installed once in a static @BeforeAll.
 */
package org.spigotmc.Zexen.PerGroupCMDs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.BukkitServer;
import host.Console;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PerGroupCMDsIT {
	/**
	 * Expected notice when the fake site reports 2.0 against the installed 1.0.
	 */
	static final String NOTICE = "§e[PerGroupCMDs] §6has an update available. Current version: §e1.0§6 New version: §e2.0";
	/**
	 * Denial a player gets when the plug-in blocks a command.
	 */
	static final String NO = " <- §3CMD§6»§c You're not allowed to do this!\n";
	/**
	 * The server's reply to a command it does not know; it shows the plug-in let the command
	 * through.
	 */
	static final String RUN = " <- Unknown command. Type \"/help\" for help.\n";
	static String newest;
	/**
	 * Written on the update thread and read on the test thread, hence volatile.
	 */
	static volatile ClassLoader plugin;
	@TempDir
	File dir;

	// Answers the update site with the newest version, or as unreachable without one
	@BeforeAll
	static void answerUpdateChecks() {
		// Returning null for other protocols keeps the JVM's default handlers; only https is
		// replaced.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL url) {
				return new URLConnection(url) {
					public void connect() {
					}

					public InputStream getInputStream() throws UnknownHostException {
						// This is the loader that defined the calling thread's class; when the
						// call comes from the plug-in's own thread subclass, it is the plug-in's
						// class loader.
						plugin = Thread.currentThread().getClass().getClassLoader();
						if (newest == null) {
							throw new UnknownHostException(url.getHost());
						}
						// getBytes uses the default charset, which is enough for plain version
						// strings such as "2.0".
						return new ByteArrayInputStream(newest.getBytes());
					}
				};
			}
		});
	}

	@BeforeEach
	void install() throws Exception {
		Files.copy(Path.of("target/PerGroupCMDs.jar"), dir.toPath().resolve("PerGroupCMDs.jar"));
	}

	// Waits for the update check (a thread of the plug-in's class loader) and allows /fly in Main.commandsAPI
	@SuppressWarnings("unchecked")
	String run(String... lines) throws Exception {
		return Console.capture(() -> {
			BukkitServer server = new BukkitServer(dir);
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getSimpleName().equals("Updates")) {
					thread.join();
				}
			}
			((List<String>) plugin.loadClass("org.spigotmc.Zexen.PerGroupCMDs.Main").getField("commandsAPI").get(null)).add("/fly");
			for (String line : lines) {
				server.line(line);
			}
			return null;
		});
	}

	@Test
	void enable() throws Exception {
		run();
		Path groups = dir.toPath().resolve("PerGroupCMDs/groups");
		// The first start copies example.txt to groups/default.txt and names default as
		// defaultGroup in config.yml.
		assertEquals(Files.readString(Path.of("src/main/resources/example.txt")), Files.readString(groups.resolve("default.txt")));
		assertTrue(Files.readString(groups.resolveSibling("config.yml")).contains("defaultGroup: default"));
		// Expected second start: a directory and a non-.txt file each get a warning, and "Loaded 2
		// groups!" counts default and VIP. Alex, put in VIP, may run /help.
		Files.createDirectory(groups.resolve("old"));
		Files.writeString(groups.resolve("VIP.txt"), "/help");
		Files.writeString(groups.resolve("notes.md"), "");
		String out = run("group Alex VIP", "Alex /help");
		assertTrue(out.contains("VIP.txt - loaded!") && out.contains("Loaded 2 groups!") && out.contains("Alex" + RUN));
		assertTrue(out.contains("Warning: old is directory not .txt file!") && out.contains("Warning: notes.md is not .txt file!"));
	}

	@Test
	void pergroupcmds() throws Exception {
		String out = run("group Steve vip", "Steve /pergroupcmds", "Steve /pgc", "Steve /cmd", "Steve /cmds", "op Steve", "Steve /pgc x", "pgc");
		// split drops only trailing empty parts; text follows the last header, so 5 parts means
		// exactly 4 occurrences, one for each alias /pergroupcmds, /pgc, /cmd and /cmds.
		assertEquals(5, out.split("Version: §b1.0\nSteve <- §3CMD§6» §e§eCommands:").length);
		assertEquals(5, out.split("Your group name: §bvip").length);
		// Steve, now op, gets usage for the extra argument, and the console's pgc gets the
		// plug-in's console refusal line.
		assertTrue(out.contains("Steve <- §3CMD§6» §eBad arguments, usage:§b /pergroupcmds\n[PerGroupCMDs] Konzole neni podporovana!\n"));
	}

	@Test
	void filter() throws Exception {
		// Expected trace with the default group: "/spawn home" passes despite its argument,
		// "/SPAWN" passes, and "/spawner" and "/kill" are blocked. "/fly" passes through
		// commandsAPI. Alex in the missing vip group causes a warning, then /spawn and /help are
		// blocked. After pergroupcmds.bypass, /kill passes.
		String out = run("Steve /spawn home", "Steve /SPAWN", "Steve /spawner", "Steve /kill", "Steve /fly", "group Alex vip", "Alex /spawn", "Alex /help",
				"perm Alex pergroupcmds.bypass", "Alex /kill");
		assertTrue(out.contains("Steve" + RUN + "Steve" + RUN + "Steve" + NO + "Steve" + NO + "Steve" + RUN
				+ "[PerGroupCMDs] Warning: Group 'vip' was not found in plugin folder!\nAlex" + NO + "Alex" + NO + "Alex" + RUN));
	}

	@Test
	void updateNotice() throws Exception {
		newest = "2.0";
		// The op gets the notice on join and the console logs it at start. Alex, with only
		// pgc.update6548, gets no chat line at all.
		String out = run("op Steve", "perm Alex pgc.update6548", "join Steve", "join Alex");
		assertTrue(out.contains("\n" + NOTICE) && out.contains("Steve <- " + NOTICE));
		assertFalse(out.contains("Alex <- "));
		newest = "1.0";
		// An equal version and an unreachable site both give no notice.
		assertFalse(run("op Steve", "join Steve").contains("update available"));
		newest = null;
		assertFalse(run("op Steve", "join Steve").contains("update available"));
	}
}
