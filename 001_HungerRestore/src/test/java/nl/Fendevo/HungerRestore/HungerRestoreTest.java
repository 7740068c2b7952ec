/*
 * Drives the plug-in end to end through the test server: each test may write a config.yml, then
 * loads and enables the plug-in, plays console lines that join players, set their food, kill and
 * respawn them or run /hungerrestore, and checks food levels and the messages captured from the
 * Minecraft logger. Two tests also serve an RSS file over a local HTTP server for the plug-in's
 * update check to read. The log list is written by threads the scheduler starts as well as the
 * test thread. release() must remove the handler, reset the proxy port and stop the feed server,
 * so that no test affects the next.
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

import com.sun.net.httpserver.HttpServer;

import standin.FeedServer;

public class HungerRestoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Copy-on-write because messages can arrive from the async threads the scheduler starts, as in
	 * the update-check test, while the test thread reads the list.
	 */
	private final List<String> log = new CopyOnWriteArrayList<>();
	/**
	 * Keeps only the raw message text, without level or format, so assertions match exactly what
	 * was logged or sent to a player.
	 */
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
	private HttpServer feedServer;

	@Before
	public void capture() {
		// Attached before start() so the enable message is caught; each test instance has its own
		// handler and list, so a test sees only its own messages.
		Logger.getLogger("Minecraft").addHandler(handler);
	}

	@After
	public void release() {
		Logger.getLogger("Minecraft").removeHandler(handler);
		// Replaces the port that feed() pointed at its server, so a later test's HTTP requests do
		// not go to a server that is stopped here.
		System.setProperty("http.proxyPort", "9");
		if (feedServer != null) {
			feedServer.stop(0);
		}
	}

	/**
	 * The file is written before the server is built because the plug-in reads it during enable;
	 * null writes no file, so enable sees only the plug-in's own defaults.
	 */
	private void start(String config) throws Exception {
		if (config != null) {
			File file = new File(folder.getRoot(), "plugins/HungerRestore/config.yml");
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), config);
		}
		// The constructor makes this the server that Bukkit.getPlayer searches; load then enables
		// the plug-in named by plugin.yml on the test classpath.
		server = new Server(folder.getRoot());
		server.load(getClass().getClassLoader());
	}

	/**
	 * A tick before each line and one after the last, as the server's own loop does, so a task due
	 * on the next tick runs before the following line and also after the final one.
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

	private void feed(String title) throws Exception {
		// TemporaryFolder.newFile fails if the file already exists, so feed() can be called only
		// once per test.
		File rss = folder.newFile("files.rss");
		Files.writeString(rss.toPath(), "<rss><channel>" + title + "</channel></rss>");
		// Port 0 lets the system choose a free port; the port actually used is read back from the
		// server's address.
		feedServer = FeedServer.start(0, rss.toPath());
		// Sets the JVM's HTTP proxy port to the feed server's port, so the plug-in's feed request
		// is answered with this RSS file.
		System.setProperty("http.proxyPort", String.valueOf(feedServer.getAddress().getPort()));
	}

	@Test
	public void enableWritesDefaultsKeepsValuesAndDisableLogs() throws Exception {
		// The file holds only standardhunger 12; after enable it must still say 12 and also
		// contain the default message: true, so defaults are added without overwriting.
		start("hungerrestore:\n  hunger:\n    standardhunger: 12\n");
		assertTrue(log.contains("HungerRestore by Brannick is now enabled."));
		String config = Files.readString(new File(folder.getRoot(), "plugins/HungerRestore/config.yml").toPath());
		assertTrue(config, config.contains("standardhunger: 12") && config.contains("message: true"));
		server.disable();
		assertTrue(log.contains("HungerRestore by Brannick is now disabled."));
	}

	@Test
	public void respawnGivesTheHigherOfDeathLevelAndStandard() throws Exception {
		start(null);
		// A food level of 3 at death is below the standard 7, so respawn sets 7 and sends the
		// hungerbar message; at 15 the death level is higher and is kept.
		run("join Steve", "food Steve 3", "die Steve", "respawn Steve");
		assertEquals(7, food("Steve"));
		assertTrue(log.contains("[Steve] §6[§aHungerRestore§6] Your hungerbar is the same, thanks to HungerRestore!"));
		run("food Steve 15", "die Steve", "respawn Steve");
		assertEquals(15, food("Steve"));
		// This player never died, so respawn gives the standard 7, not the 3 set before nor the 20
		// the server sets at respawn.
		run("join Bob", "food Bob 3", "respawn Bob");
		assertEquals(7, food("Bob"));
	}

	@Test
	public void exceptedPlayerKeepsTheRespawnLevel() throws Exception {
		start(null);
		run("join Alex hungerrestore.except", "food Alex 3", "die Alex", "respawn Alex");
		// With hungerrestore.except the plug-in leaves the 20 the server set at respawn instead of
		// restoring 7.
		assertEquals(20, food("Alex"));
	}

	@Test
	public void standardAbove20IsClamped() throws Exception {
		// A standard of 25 is above the full bar, so after a death at 3 respawn gives 20.
		start("hungerrestore:\n  hunger:\n    standardhunger: 25\n");
		run("join Steve", "food Steve 3", "die Steve", "respawn Steve");
		assertEquals(20, food("Steve"));
	}

	@Test
	public void infoShowsTheLinesEachSenderMayUse() throws Exception {
		start(null);
		// The console needs no permission and gets the set line without a player prefix; the first
		// joined player has only info, the second info, reload and set, and the third has none and
		// is refused.
		run("hungerrestore", "join Ann hungerrestore.info", "as Ann hungerrestore",
				"join Ben hungerrestore.info hungerrestore.reload hungerrestore.set", "as Ben hungerrestore",
				"join Cat", "as Cat hungerrestore");
		assertTrue(log.contains("§f/hungerrestore set <player> <amount> - Set the FoodLevel of the player."));
		assertTrue(log.contains("[Ann] §f/hungerrestore - Displays HungerRestore info."));
		assertFalse(log.contains("[Ann] §f/hungerrestore reload - Reloads the HungerRestore config."));
		assertFalse(log.contains("[Ann] §f/hungerrestore set <player> <amount> - Set the FoodLevel of the player."));
		assertTrue(log.contains("[Ben] §f/hungerrestore reload - Reloads the HungerRestore config."));
		assertTrue(log.contains("[Ben] §f/hungerrestore set <player> <amount> - Set the FoodLevel of the player."));
		assertTrue(log.contains("[Cat] §cYou have no permission to do that!"));
	}

	@Test
	public void reloadReadsTheChangedConfigFromDisk() throws Exception {
		start(null);
		// The death at 3 happens before the reload and must still count after it; the reload from
		// a player without hungerrestore.reload is refused.
		run("join Steve", "join Ann", "food Steve 3", "die Steve", "as Ann hungerrestore reload");
		assertTrue(log.contains("[Ann] §cYou have no permission to do that!"));
		// The file changes only after enable, so standard 10 and message false can come only from
		// the console reload.
		Files.writeString(new File(folder.getRoot(), "plugins/HungerRestore/config.yml").toPath(),
				"hungerrestore:\n  hunger:\n    standardhunger: 10\n    message: false\n");
		run("hungerrestore reload", "respawn Steve");
		assertEquals(10, food("Steve"));
		// With message false the respawn notice is not sent.
		assertFalse(log.stream().anyMatch(line -> line.contains("Your hungerbar is the same")));
	}

	@Test
	public void setChangesAnOnlinePlayersFoodLevel() throws Exception {
		start(null);
		// The lower-case name still finds the player, because names are matched ignoring case.
		run("join Steve", "hungerrestore set steve 5");
		assertEquals(5, food("Steve"));
	}

	@Test
	public void setRefusesBadFormsNamesAmountsAndSenders() throws Exception {
		start(null);
		// The two console forms that lack a name or an amount each get the usage line; an offline
		// name, a non-numeric amount and a sender without hungerrestore.set are each refused, so
		// the food level stays 20.
		run("join Steve", "join Ann", "hungerrestore set", "hungerrestore set Steve", "hungerrestore set Bob 5",
				"hungerrestore set Steve x", "as Ann hungerrestore set Steve 1");
		assertEquals(2, Collections.frequency(log, "[HungerRestore] Please use /hungerrestore set <name> <amount>"));
		assertTrue(log.contains("[HungerRestore] That player is not online!"));
		assertTrue(log.contains("[HungerRestore] Not a valid argument!"));
		assertTrue(log.contains("[Ann] §cYou have no permission to do that!"));
		assertEquals(20, food("Steve"));
	}

	@Test
	public void otherSubcommandsAreUnknown() throws Exception {
		start(null);
		// An unknown word followed by zero, two or three more words is refused the same way from
		// the console, and in colour for a player.
		run("hungerrestore foo", "hungerrestore foo a b", "hungerrestore a b c d", "join Ann", "as Ann hungerrestore foo");
		assertEquals(3, Collections.frequency(log, "Unknown command. Please do /hungerrestore!"));
		assertTrue(log.contains("[Ann] §cUnknown command. Please do /hungerrestore!"));
	}

	@Test
	public void scheduledUpdateCheckWarnsOfANewerRelease() throws Exception {
		feed("<item><title>HungerRestore 1.3</title></item>");
		// The feed must be up before start(); run() with no lines then gives the scheduler one
		// tick.
		start(null);
		run();
		String warning = "HungerRestore v13.0 is out! You are running: HungerRestore v12.0";
		// The check runs off the test thread, so this waits up to 100 × 50 ms, five seconds, for
		// the warning before asserting.
		for (int i = 0; i < 100 && !log.contains(warning); i++) {
			Thread.sleep(50);
		}
		assertTrue(log.contains(warning));
	}

	@Test
	public void updateCheckOfAFeedWithoutItemsGivesTheCurrentVersion() throws Exception {
		// An empty channel, so the feed has no item.
		feed("");
		start(null);
		// Calls the check directly on the plug-in held in the listener's static field; with no
		// item to read it returns the version it was given, 12.0, and logs the error.
		assertEquals(12.0, HungerRestorePlayerListener.plugin.updateCheck(12.0), 0);
		assertTrue(log.contains("[HungerRestore] Error tring to check for updates. Error code: Z101"));
	}
}
