/*
 * Drives the plug-in through the test server from console lines and checks food levels and the
 * messages captured from the Minecraft logger. The tests cover the config written on enable;
 * respawn food as the higher of the death level and the configured standard, with a floor of 1;
 * the except permission; info and reload with their permissions; and set being treated as an
 * unknown subcommand. Each test builds its own server in a fresh temporary folder, and the handler
 * is removed after each test so messages do not carry over.
 */
package nl.Fendevo.HungerRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HungerRestoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Copy-on-write so the list can be read while the handler appends; only the message text is
	 * stored, for exact matching.
	 */
	private final List<String> log = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};
	private Server server;

	@Before
	public void capture() {
		// Attached before start() so the enable message is captured.
		Logger.getLogger("Minecraft").addHandler(handler);
	}

	@After
	public void release() {
		Logger.getLogger("Minecraft").removeHandler(handler);
	}

	/**
	 * The plug-in's data folder under the temporary root, where enable writes config.yml and
	 * reload reads it.
	 */
	private File config() {
		return new File(folder.getRoot(), "plugins/HungerRestore/config.yml");
	}

	/**
	 * The constructor makes this the server that Bukkit.getPlayer searches; load enables the
	 * plug-in named by plugin.yml on the test classpath.
	 */
	private void start() throws Exception {
		server = new Server(folder.getRoot());
		server.load(getClass().getClassLoader());
	}

	/**
	 * A tick before each line and one after the last, the same tick-then-line order as the
	 * server's own loop.
	 */
	private void run(String... lines) throws Exception {
		for (String line : lines) {
			server.tick();
			server.line(line);
		}
		server.tick();
	}

	private int food(String name) {
		return Bukkit.getPlayer(name).getFoodLevel();
	}

	@Test
	public void enableWritesTheConfigAndDisableLogs() throws Exception {
		start();
		assertTrue(log.contains("HungerRestore by Ashcombe is now enabled."));
		// With no file beforehand, enable writes the defaults, standardhunger 7 among them.
		assertTrue(Files.readString(config().toPath()).contains("standardhunger: 7"));
		server.disable();
		assertTrue(log.contains("HungerRestore by Ashcombe is now disabled."));
	}

	@Test
	public void respawnGivesTheHigherOfDeathLevelAndStandard() throws Exception {
		start();
		// The first player dies at 3 and gets the standard 7; the second respawns without dying
		// and also gets 7, not the 20 the server sets.
		run("join Steve", "join Bob", "food Steve 3", "die Steve", "respawn Steve", "respawn Bob");
		assertEquals(7, food("Steve"));
		assertEquals(7, food("Bob"));
		// At 15 the death level is above the standard and is kept.
		run("food Steve 15", "die Steve", "respawn Steve");
		assertEquals(15, food("Steve"));
		// No respawn message is sent at all.
		assertFalse(log.stream().anyMatch(line -> line.contains("hungerbar")));
	}

	@Test
	public void standardBelow1IsClampedAndExceptedPlayerKeepsTheRespawnLevel() throws Exception {
		// The directory is made by hand because the file is written before the server exists.
		config().getParentFile().mkdirs();
		Files.writeString(config().toPath(), "hungerrestore:\n  hunger:\n    standardhunger: 0\n");
		start();
		// A standard of 0 is raised to 1, so a death at 0 gives 1; the excepted player keeps the
		// 20 from respawn rather than 3.
		run("join Steve", "join Alex hungerrestore.except", "food Steve 0", "food Alex 3", "die Steve", "die Alex",
				"respawn Steve", "respawn Alex");
		assertEquals(1, food("Steve"));
		assertEquals(20, food("Alex"));
	}

	@Test
	public void infoShowsTheLinesEachSenderMayUse() throws Exception {
		start();
		// The console needs no permission; the second sender sees only the base line, the third
		// also sees reload, the fourth is refused, and no one sees a set line.
		run("hungerrestore", "join Ann hungerrestore.info", "as Ann hungerrestore",
				"join Ben hungerrestore.info hungerrestore.reload", "as Ben hungerrestore", "join Cat", "as Cat hungerrestore");
		// The console line is logged without the colour code that player lines carry.
		assertTrue(log.contains("/hungerrestore reload - Reloads the HungerRestore config."));
		assertTrue(log.contains("[Ann] §f/hungerrestore - Displays HungerRestore info."));
		assertFalse(log.contains("[Ann] §f/hungerrestore reload - Reloads the HungerRestore config."));
		assertTrue(log.contains("[Ben] §f/hungerrestore reload - Reloads the HungerRestore config."));
		assertTrue(log.contains("[Cat] §cYou have no permission to do that!"));
		assertFalse(log.stream().anyMatch(line -> line.contains("set <player>")));
	}

	@Test
	public void reloadKeepsThePlayersFoodAndReadsTheConfigFromDisk() throws Exception {
		start();
		// The first player joins with hungerrestore.reload so the reload can come from a player.
		run("join Steve hungerrestore.reload", "join Ann", "as Ann hungerrestore reload");
		assertTrue(log.contains("[Ann] §cYou have no permission to do that!"));
		Files.writeString(config().toPath(), "hungerrestore:\n  hunger:\n    standardhunger: 10\n");
		// The reload does not touch the current food level of 15.
		run("food Steve 15", "as Steve hungerrestore reload");
		assertEquals(15, food("Steve"));
		// This player never died, so respawn gives the new standard 10 that the reload read.
		run("respawn Steve");
		assertEquals(10, food("Steve"));
	}

	@Test
	public void otherSubcommandsAndArgumentCountsAreUnknown() throws Exception {
		start();
		// set with a name and an amount counts as unknown, so together with foo there are two
		// console refusals.
		run("hungerrestore foo", "hungerrestore set Steve 5", "join Ann", "as Ann hungerrestore foo");
		assertEquals(2, Collections.frequency(log, "Unknown command. Please do /hungerrestore!"));
		assertTrue(log.contains("[Ann] §cUnknown command. Please do /hungerrestore!"));
	}
}
