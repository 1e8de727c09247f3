package de.drarerio.kc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.After;
import org.junit.Test;

/** What the plug-in does on a server, loaded from plugin.yml by the stand-in server in a class loader of its own per start. */
public class PluginTest {
	private Server server;
	private Plugin plugin;

	/**
	 * Deletes depth first, since File.delete fails on a folder that is not empty; listFiles gives
	 * null for a plain or missing file, which ends the recursion.
	 */
	static void delete(File f) {
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				delete(c);
		f.delete();
	}

	/** A fresh server folder; "KEY=value" settings are written into the generated config.properties first. */
	private void fresh(String... settings) throws Exception {
		delete(new File("plugins"));
		if (settings.length > 0) {
			start();
			run("stop");
			// The config is edited only after stop, so the next start reads the changed values.
			Path cfg = Paths.get(client.CPATH);
			String text = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
			for (String s : settings)
				text = text.replaceAll("(?m)^" + s.split("=")[0] + "=.*$", s);
			Files.write(cfg, text.getBytes(StandardCharsets.UTF_8));
		}
		start();
	}

	private void start() throws Exception {
		server = new Server();
		// Resolving "." against plugin.yml gives its folder; each start gets a new PluginLoader,
		// so the plug-in's classes and static state begin anew.
		plugin = server.load(new URL(PluginTest.class.getResource("/plugin.yml"), "."));
	}

	private void run(String... lines) {
		for (String l : lines)
			server.execute(l);
	}

	/** What the player was sent since the last call, format marks and the plug-in's header dropped. */
	private List<String> said(String player) {
		List<String> raw = Bukkit.getPlayerExact(player).messages, text = new ArrayList<String>();
		for (String m : raw)
			text.add(ChatColor.stripColor(m).replace("[KillCounter] ", ""));
		// This is the player's own list, so clearing it makes the next call return only later
		// messages.
		raw.clear();
		return text;
	}

	private void assertLogged(String... lines) {
		// The whole log is shown on failure, so the lines that were logged instead can be seen.
		assertTrue(server.log.toString(), server.log.containsAll(asList(lines)));
	}

	@After
	public void stop() {
		// A test that failed before any start leaves server null.
		if (server != null)
			run("stop");
	}

	@Test
	public void firstStartWritesDefaultsAndNextStartReadsEditedConfig() throws Exception {
		fresh();
		assertLogged("[KillCounter] Reward system enabled", "[KillCounter] Initialized");
		assertTrue(new File(client.DATAPATH).isDirectory());
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream(client.CPATH)) {
			config.load(in);
		}
		// A first start writes 14 keys; REWARD_ITEMS holds id.amount pairs separated by commas.
		assertEquals(14, config.size());
		assertEquals("5", config.getProperty("REWARD_KILLS"));
		assertEquals("264.20,57.3", config.getProperty("REWARD_ITEMS"));
		assertEquals("$a### Stats for %PLAYER% ###", config.getProperty("HEADER_MSG"));
		run("stop");
		fresh("REWARD_KILLS=0");
		// A REWARD_KILLS of 0 turns the reward system off.
		assertLogged("[KillCounter] Reward system disabled");
		run("stop");
		// An older file, without some of the keys.
		List<String> older = Files.readAllLines(Paths.get(client.CPATH));
		// With two keys missing, the config must still load, and kills must still be counted.
		older.removeIf(l -> l.startsWith("RANKING_COMPUTE_DELAY") || l.startsWith("ANNOUNCE_MSG"));
		Files.write(Paths.get(client.CPATH), older);
		start();
		run("join alice", "join bob", "death alice bob");
		assertLogged("[KillCounter] Config loaded", "[KillCounter] Initialized");
		assertEquals(asList("You now have 1 kills"), said("bob"));
		run("stop");
		fresh("DEFAULT_TOP_AMOUNT=ten");
		// A value that is not a number makes reading fail, yet the plug-in initialises and still
		// gives rewards after five kills, with 20 of item 264 and 3 of item 57.
		assertLogged("[KillCounter] An error occured while reading config. Please check syntax.", "[KillCounter] Initialized");
		run("join bob", "join v", "death v bob", "death v bob", "death v bob", "death v bob", "death v bob", "inventory bob");
		assertLogged("bob holds: 20 of item 264, 3 of item 57");
	}

	@Test
	public void statsAreSavedOnStopAndLoadedOnStart() throws Exception {
		fresh();
		run("join alice", "join bob kc.see.self", "death alice bob", "stop");
		assertLogged("[KillCounter] Saved 2 entries");
		// Each player the plug-in counted gets its own .dat file in the data folder.
		assertTrue(new File(client.DATAPATH, "alice.dat").isFile() && new File(client.DATAPATH, "bob.dat").isFile());
		start();
		assertLogged("[KillCounter] Loaded 2 entries");
		run("join bob kc.see.self", "cmd bob score");
		// Index 2 skips the header and Rank lines of the stats card.
		assertEquals("Kills : 1", said("bob").get(2));
	}

	@Test
	public void consoleCannotUseTheCommands() throws Exception {
		fresh();
		run("console top");
		assertLogged("[KillCounter] [ERROR] Command can only be used ingame");
	}

	@Test
	public void everyFifthKillOnAFirstStartGivesTheRewardItems() throws Exception {
		fresh();
		run("join bob", "join v1", "join v2", "join v3", "join v4", "join v5");
		// Only the fifth kill adds the reward message and fills the first two slots, in line with
		// the default REWARD_KILLS and REWARD_ITEMS.
		run("death v1 bob", "death v2 bob", "death v3 bob", "death v4 bob");
		assertEquals(asList("You now have 1 kills", "You now have 2 kills", "You now have 3 kills",
				"You now have 4 kills"), said("bob"));
		run("death v5 bob");
		assertEquals(asList("You now have 5 kills", "You received your rewards"), said("bob"));
		ItemStack[] held = Bukkit.getPlayerExact("bob").getInventory().getContents();
		assertEquals("20 of 264, 3 of 57", held[0].getAmount() + " of " + held[0].getTypeId() + ", "
				+ held[1].getAmount() + " of " + held[1].getTypeId());
		assertFalse(server.log.toString().contains("Error"));
	}

	@Test
	public void topMeShowsTheNeighboursOfARankedPlayerOnly() throws Exception {
		fresh();
		run("join alice", "join bob", "death alice bob", "cmd bob top me");
		// Before any ranking pass the killer shows as #-1 and the header count is empty; the
		// victim is sent nothing.
		assertEquals(asList("You now have 1 kills", "### Top  players ###", "#-1 bob | KDR=1.0"), said("bob"));
		assertTrue(said("alice").isEmpty());
		// bob 2 kills, alice 1 kill and 1 death, carl 2 deaths; a start ranks them.
		run("join carl", "death carl bob", "death carl alice", "stop");
		start();
		// Each player sees the rank above and below their own: the player ranked second sees 1 to
		// 3, while the first sees 1 and 2.
		run("join alice", "join bob", "cmd alice top me", "cmd bob top me");
		// Copied before said clears the list, to check colors: rank 1 in gray, and rank 2, the
		// asking player's own, in gold.
		List<String> raw = new ArrayList<String>(Bukkit.getPlayerExact("alice").messages);
		assertEquals(asList("### Top  players ###", "#1 bob | KDR=2.0", "#2 alice | KDR=1.0", "#3 carl | KDR=0.0"),
				said("alice"));
		assertTrue(raw.get(1).contains(ChatColor.GRAY + "#1") && raw.get(2).contains(ChatColor.GOLD + "#2"));
		assertEquals(asList("### Top  players ###", "#1 bob | KDR=2.0", "#2 alice | KDR=1.0"), said("bob"));
	}

	@Test
	public void deathsCountKillsAndPvPAndAnnounceTheKiller() throws Exception {
		fresh();
		// A death without a killer adds a death but no PvP death. The card therefore shows 2
		// deaths and 1 PvP death, with KDR 1 / 2 = 0.5.
		run("join alice kc.see.self", "join bob kc.see.self", "death alice bob", "death alice", "death bob alice");
		run("cmd alice score");
		assertEquals(asList("You now have 1 kills", "### Stats for alice ###", "Rank : -1", "Kills : 1", "Deaths : 2",
				"KDR : 0.5", "PvP-Kills : 1", "PvP-Deaths : 1", "PvP-KDR : 1.0"), said("alice"));
		assertEquals(asList("You now have 1 kills"), said("bob"));
	}

	@Test
	public void resetOnDeathClearsTheVictimAfterTheDeathIsCounted() throws Exception {
		fresh("RESET_ON_DEATH=true");
		run("join alice kc.see.self kc.see.other", "join bob", "death alice bob", "cmd alice score", "cmd alice score bob");
		List<String> cards = said("alice");
		// Cards are 8 lines each, so the second card's kills sit at index 10. The victim's zeros
		// show the reset comes after the death is counted, while the killer keeps the kill.
		assertEquals(asList("Kills : 0", "Deaths : 0"), cards.subList(2, 4));
		assertEquals(asList("Kills : 1", "Deaths : 0"), cards.subList(10, 12));
	}

	@Test
	public void scoreOfOthersNeedsItsPermissionAndAKnownName() throws Exception {
		fresh();
		run("join alice kc.see.other", "join bob", "death alice bob");
		// In order: another player's card with permission, an unknown name, the player's own card
		// without kc.see.self, and the killer asking without kc.see.other.
		run("cmd alice score bob", "cmd alice score x", "cmd alice score", "cmd bob score alice");
		assertEquals(asList("### Stats for bob ###", "Rank : -1", "Kills : 1", "Deaths : 0", "KDR : 1.0",
				"PvP-Kills : 1", "PvP-Deaths : 0", "PvP-KDR : 1.0", "ERROR:  No player with name 'x' found",
				"ERROR:  Insufficient Permissions :/"), said("alice"));
		assertEquals(asList("You now have 1 kills", "ERROR:  Insufficient Permissions :/"), said("bob"));
	}

	@Test
	public void topListsTheHighestKdrFirst() throws Exception {
		fresh();
		run("join alice", "cmd alice top");
		assertEquals(asList("ERROR:  No stats data available yet"), said("alice"));
		run("join bob", "join carl", "death carl bob", "death carl alice", "death bob alice", "stop");
		start();
		// With no deaths, KDR equals kills, so 2 kills give 2.0. "top 2" cuts the list, and an
		// argument that is not a number is a parse error.
		run("join alice", "cmd alice top", "cmd alice top 2", "cmd alice top x");
		assertEquals(asList("### Top 3 players ###", "#1 alice | KDR=2.0", "#2 bob | KDR=1.0", "#3 carl | KDR=0.0",
				"### Top 2 players ###", "#1 alice | KDR=2.0", "#2 bob | KDR=1.0", "ERROR:  Error while parsing command"),
				said("alice"));
	}

	@Test
	public void kcShowsTheVersionOrLetsAdminsReset() throws Exception {
		fresh();
		run("join alice", "join bob", "join admin kc.admin kc.see.other", "death alice bob");
		// A player without kc.admin gets the version text even when asking for a reset.
		run("cmd alice kc reset bob", "cmd admin kc");
		List<String> version = asList("V2.0.1 by PluginSmith (This plugin is public)",
				"For additional licensing information and general support please visit:", "http://www.plugin-support.example");
		assertEquals(version, said("alice"));
		assertEquals(version, said("admin"));
		run("cmd admin kc reset bob", "cmd admin kc reset", "cmd admin kc reset nobody", "cmd admin kc other");
		assertEquals(asList("Reset for stats of player 'bob' successful, invoking re-sorting of scoreboard ...", "Done",
				"Usage: /kc reset <name>", "ERROR:  No player with name 'nobody' found", "Usage: /kc <params> | see doc.txt"),
				said("admin"));
		assertEquals(asList("You now have 1 kills", "Your stats were reset"), said("bob"));
		run("cmd admin score bob");
		List<String> card = said("admin");
		assertEquals("Kills : 0", card.get(2));
		// A single reset re-sorts the board at once, so the player is ranked again.
		assertNotEquals("ranked again", "Rank : -1", card.get(1));
		// Resetting everything does not re-rank, so the card shows Rank -1.
		run("cmd admin kc resetall", "cmd admin score alice");
		assertEquals(asList("All stats were reset", "### Stats for alice ###", "Rank : -1", "Kills : 0", "Deaths : 0"),
				said("admin").subList(0, 5));
	}

	@Test
	public void recomputerRanksThroughTheMainThreadWhenSynced() throws Exception {
		// Synced by default: the recompute after 1000 ms takes effect only when runTasks runs the
		// queued work on this thread. get(2) is used because the kill message comes first.
		fresh("RANKING_COMPUTE_DELAY=1000");
		run("join alice kc.see.self", "join bob", "death bob alice");
		Thread.sleep(2200);
		run("cmd alice score");
		assertEquals("Rank : -1", said("alice").get(2));
		server.runTasks();
		run("cmd alice score");
		assertEquals("Rank : 1", said("alice").get(1));
	}

	@Test
	public void recomputerRanksOnItsOwnThreadUnsyncedAndEndsOnStop() throws Exception {
		// Unsynced, the rank is in place without runTasks, and stop must end the thread named
		// ranking-recomputer.
		fresh("RANKING_COMPUTE_DELAY=1000", "SYNC_SCHEDULER=false");
		run("join alice kc.see.self", "join bob", "death bob alice");
		Thread.sleep(2200);
		run("cmd alice score", "stop");
		assertEquals("Rank : 1", said("alice").get(2));
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("ranking-recomputer")) {
				t.join(1000);
				assertFalse(t.isAlive());
			}
	}

	@Test
	public void unsyncedRecomputerLosesNoEntryWhileDeathsComeIn() throws Exception {
		// A 1 ms delay keeps recomputing while 500 deaths arrive in a ring of 50 players, each
		// killed by the next; all 50 entries must still be saved with no error.
		fresh("RANKING_COMPUTE_DELAY=1", "SYNC_SCHEDULER=false");
		for (int i = 0; i < 50; i++)
			run("join p" + i);
		for (int i = 0; i < 500; i++)
			run("death p" + i % 50 + " p" + (i + 1) % 50);
		run("stop");
		assertLogged("[KillCounter] Saved 50 entries");
		assertFalse(server.log.toString().contains("Error"));
	}

	@Test
	public void errorDisableLogsAndDisablesThroughTheServer() throws Exception {
		fresh();
		run("join alice", "join bob", "death alice bob");
		// Called by reflection on the plug-in's own class, because this test's loader holds other
		// copies of the classes. The log must show the stats saved before the plug-in leaves the
		// manager.
		plugin.getClass().getMethod("errorDisable", String.class).invoke(null, "disk full");
		assertLogged("[KillCounter] [FATAL-ERROR] disk full", "[KillCounter] Saved 2 entries");
		assertFalse(Bukkit.getPluginManager().plugins.contains(plugin));
	}
}
