/*
 * Tests for the MotdJoin jar on a scripted Bukkit server. An in-process HttpServer is set as the
 * JVM's HTTP proxy, and it serves src/test/resources/avatar.png after a half-second delay. The
 * reply carries the status held in the status field. Join output includes rows of coloured "█"
 * blocks built from that image, and these arrive on another thread. For that reason run() and
 * motdjoin() sleep two seconds inside Console.capture so the rows are caught. The proxy system
 * properties are JVM-wide and are not cleared by stop().
 */
package org.spigotmc.Zexen.MotdJoin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;
import host.BukkitServer;
import host.Console;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MotdJoinIT {
	static final String P = "§b»";
	@TempDir
	File dir;
	/**
	 * Data-folder path where the plug-in writes its config.yml; tests read or edit it after a
	 * first start.
	 */
	Path config;
	HttpServer avatars;
	/**
	 * JUnit makes a new instance per test, so this is 200 at the start of every test; join() sets
	 * it to 404 for its last run.
	 */
	int status = 200;

	// Answers the avatar site here, slowly, as the JVM's http proxy: light red above, dark blue below
	@BeforeEach
	void start() throws Exception {
		Files.copy(Path.of("target/MotdJoin.jar"), dir.toPath().resolve("MotdJoin.jar"));
		config = dir.toPath().resolve("MotdJoin/config.yml");
		// Port 0 lets the system pick a free port, which is read back when the proxy port property
		// is set.
		avatars = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		avatars.createContext("/", exchange -> {
			LockSupport.parkNanos(500000000);
			// A length of 0 selects chunked streaming, so the body is sent whatever the status,
			// including 404.
			exchange.sendResponseHeaders(status, 0);
			exchange.getResponseBody().write(Files.readAllBytes(Path.of("src/test/resources/avatar.png")));
			exchange.close();
		});
		avatars.start();
		// Only http URLs go through these properties; the "/" context catches every path the
		// proxied request carries.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + avatars.getAddress().getPort());
	}

	@AfterEach
	void stop() {
		// Delay 0 stops the server at once; the next start() sets the proxy properties again with
		// the new port.
		avatars.stop(0);
	}

	@Test
	void enable() throws Exception {
		BukkitServer.run(dir);
		// On a first start the plug-in writes its bundled config unchanged, byte for byte.
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(config));
	}

	// Waits for the avatar thread
	String run(String... lines) throws Exception {
		// What BukkitServer.run returns is printed inside the capture, so the result holds both
		// the server text and whatever the avatar thread prints during the two-second sleep.
		return Console.capture(() -> {
			System.out.print(BukkitServer.run(dir, lines));
			Thread.sleep(2000);
			return null;
		});
	}

	@Test
	void join() throws Exception {
		String out = run("join Steve", "quit Steve");
		// The red row comes after "disabled!", so it arrives from the avatar thread after the
		// server has stopped. The title line carries fade-in, stay and fade-out of 20, 50 and 20
		// ticks.
		assertTrue(out.contains("Steve <- title: §bHi, Steve! / §7» Have fun! (20/50/20 ticks)\n") && out.contains("disabled!\nSteve <- " + "§c█".repeat(8) + "§r §7Hi, §bSteve§7!\n"));
		assertTrue(out.contains("Steve <- " + "§1█".repeat(8) + "§r §7» §ehttps://motdjoin.example/\n"));
		assertFalse(out.contains("joined the game") || out.contains("left the game"));
		status = 404;
		// With 404 there are no block rows: the join line is empty, and the link line has no block
		// prefix.
		assertTrue(run("join Steve").endsWith("Steve <- \nSteve <- §7» §ehttps://motdjoin.example/\n"));
	}

	@Test
	void motdjoin() throws Exception {
		String out = Console.capture(() -> {
			// The server instance is created first so the plug-in has written config.yml; the edit
			// then changes the greeting and turns every true to false before reload.
			BukkitServer server = new BukkitServer(dir);
			Files.writeString(config, Files.readString(config).replace("Hi, &b", "Hello, &b").replace("true", "false"));
			Stream.of("motdjoin", "Steve /motdjoin x", "Steve /motdjoin reload", "Steve /motdjoin disable", "perm Steve motdjoin.reload",
					"Steve /motdjoin reload", "join Steve", "perm Steve motdjoin.disable", "Steve /motdjoin disable", "join Alex").forEach(server::line);
			Thread.sleep(2000);
			return null;
		});
		// P has no trailing space here, so every expected line adds the space itself.
		assertTrue(out.contains(P + " §7MotdJoin, Version: 1.0, by §Morvik§7.\n"));
		assertTrue(out.contains("Steve <- " + P + " §cUse /motdjoin.\nSteve <- " + P + " §aReloaded.\n"));
		// After the reload the edited greeting shows, the vanilla join message is back and no
		// title is sent, as the true-to-false edit predicts.
		assertTrue(out.contains("§r §7Hello, §bSteve§7!\n") && out.contains("Steve joined the game") && !out.contains("title"));
		// After the disable, Alex gets only the vanilla join message.
		assertTrue(out.contains("Disabling MotdJoin") && out.contains("Steve <- " + P + " §cDisabled.\nAlex joined the game"));
	}
}
