package de.drarerio.kc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The public helper classes, with the plug-in enabled by the stand-in server from this class path. */
public class HelpersTest {
	/**
	 * Created once per class, so every test's files share one temporary root; the tests therefore
	 * use distinct file names.
	 */
	@ClassRule
	public static final TemporaryFolder tmp = new TemporaryFolder();
	private static Server server;

	@BeforeClass
	public static void enable() throws Exception {
		// Removes any plugins folder left by an earlier run, so this run does not begin with its
		// files.
		PluginTest.delete(new File("plugins"));
		server = new Server();
		// The test's own class loader is passed instead of a URL, so the plug-in runs on the same
		// classes this test calls statically, such as util, Sort and configHandler.
		server.load(HelpersTest.class.getClassLoader());
	}

	@AfterClass
	public static void disable() {
		// "stop" disables every enabled plug-in through the plugin manager.
		server.execute("stop");
	}

	private static Player join(String name) {
		server.execute("join " + name);
		return Bukkit.getPlayerExact(name);
	}

	private static List<String> stripped(List<String> messages) {
		List<String> text = new ArrayList<String>();
		for (String m : messages)
			text.add(ChatColor.stripColor(m));
		return text;
	}

	/**
	 * Minimal sort entry; the tests expect Sort to order items by the number getRelatedValue
	 * returns.
	 */
	static class Item extends Sort.SortItem {
		final double value;

		Item(double value) {
			this.value = value;
		}

		public double getRelatedValue() {
			return value;
		}
	}

	private static ArrayList<Item> items(double... values) {
		ArrayList<Item> list = new ArrayList<Item>();
		for (double v : values)
			list.add(new Item(v));
		return list;
	}

	private static List<Double> values(List<Item> list) {
		List<Double> v = new ArrayList<Double>();
		for (Item i : list)
			v.add(i.value);
		return v;
	}

	@Test
	public void schedulersRunAfterTheirDelayRepeatAndHandSyncedWorkToTheMainThread() throws Exception {
		// Synchronized because scheduler callbacks may add to it from threads other than the test
		// thread.
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		final Thread main = Thread.currentThread();
		// Runs for 2000 ms; the final assertion expects syncedTick to be seen once, with 1 left,
		// and onSyncRun once, both on the thread that calls runTasks.
		new SyncedTickScheduler(2000, client.getInstance()) {
			public void syncedTick(long left) {
				seen.add("tick " + left + " " + (Thread.currentThread() == main));
			}

			public void onSyncRun() {
				seen.add("run " + (Thread.currentThread() == main));
			}
		};
		SyncedRepeatingScheduler repeating = new SyncedRepeatingScheduler(300, client.getInstance()) {
			public void onSyncRepeatedRun() {
				seen.add("repeat " + (Thread.currentThread() == main));
			}
		};
		// Killed before its 500 ms delay passes, so its line must never appear; the final list
		// check proves this.
		Scheduler killed = new Scheduler(500) {
			public void onRun() {
				seen.add("killed ran");
			}
		};
		killed.kill();
		// Cannot finish by its own delay during the test, so it can only become done through
		// unloadAll.
		Scheduler unloaded = new Scheduler(60000) {
			public void onRun() {
			}
		};
		// Synced work waits until runTasks is called, so after 1.2 s the list must still be empty,
		// although the 300 ms period has passed several times.
		Thread.sleep(1200);
		assertTrue(seen.isEmpty());
		// 26 pumps of 50 ms add 1.3 s, for 2.5 s in total; that is past the 2000 ms scheduler's
		// end and long enough for at least six 300 ms repeats.
		for (int i = 0; i < 26; i++) {
			Thread.sleep(50);
			server.runTasks();
		}
		// After unloadAll the repeat count must freeze. It is read after 100 ms and again after
		// 400 ms plus a pump, which is more than one period.
		Scheduler.unloadAll();
		Thread.sleep(100);
		int runs = repeating.getRuns();
		assertTrue(runs >= 6);
		Thread.sleep(400);
		server.runTasks();
		assertEquals(runs, repeating.getRuns());
		assertTrue(killed.isDone() && unloaded.isDone());
		// With the "repeat true" lines removed, only the tick and the run remain, in that order;
		// the size check then shows that every other line was a main-thread repeat.
		List<String> once = new ArrayList<String>(seen);
		once.removeAll(Collections.singleton("repeat true"));
		assertEquals(asList("tick 1 true", "run true"), once);
		assertEquals(runs, seen.size() - 2);
	}

	@Test
	public void sortOrdersByValueAndEmptiesItsInput() {
		// Duplicates are kept. The empty list asserted afterwards shows that sort drains its
		// input, so later calls pass fresh lists.
		ArrayList<Item> list = items(3, 1, 2, 2, 5, 4);
		assertEquals(asList(1.0, 2.0, 2.0, 3.0, 4.0, 5.0), values(Sort.sort(list, Sort.SortMode.ASCENDING)));
		assertTrue(list.isEmpty());
		assertEquals(asList(5.0, 4.0, 3.0, 2.0, 2.0, 1.0), values(Sort.sort(items(3, 1, 2, 2, 5, 4), Sort.SortMode.DESCENDING)));
		assertEquals(asList(1.0, 2.0, 3.0), values(Sort.sort(items(1, 2, 3), Sort.SortMode.ASCENDING)));
		// invert reverses the given order: 2, 1, 3 becomes 3, 1, 2.
		assertEquals(asList(3.0, 1.0, 2.0), values(Sort.invert(items(2, 1, 3))));
	}

	@Test
	public void serilizerLoadsWhatItSavedAndReportsBadFiles() throws Exception {
		Serilizer<ArrayList<String>> ser = new Serilizer<ArrayList<String>>();
		// save and load take a path string, not a File.
		String path = tmp.getRoot() + "/list.dat";
		ser.save(new ArrayList<String>(asList("a", "b")), path);
		assertEquals(asList("a", "b"), ser.load(path));
		// The two failures and their messages: a path that does not exist, and an empty file that
		// does exist.
		for (String[] bad : new String[][] { { tmp.getRoot() + "/missing.dat", "Outputfile corrupted/not found" },
				{ tmp.newFile().getPath(), "Failed reading outputfile" } })
			try {
				ser.load(bad[0]);
				fail();
			} catch (Serilizer.SerializeException e) {
				assertEquals(bad[1], e.getMessage());
			}
	}

	@Test
	public void propertyFilesAreReadAndEditedByKey() {
		String path = tmp.getRoot() + "/edit.properties";
		// A missing file gives null and an error line in the server log rather than an exception.
		assertNull(configHandler.readFile(path));
		assertTrue(server.log.contains("[KillCounter] [ERROR] Failed reading file '" + path + "': file does not exist"));
		configHandler.putProperty(new PhantomProperty("A", "1"), path, false);
		configHandler.putProperty(new PhantomProperty("B", "2"), path, false);
		assertEquals(2, configHandler.readFile(path).size());
		// Keys match regardless of case. Writing a replaces A's line, and writing b with true
		// removes B's line, which leaves one entry.
		configHandler.putProperty(new PhantomProperty("a", "3"), path, false);
		configHandler.putProperty(new PhantomProperty("b", ""), path, true);
		ArrayList<PhantomProperty> read = configHandler.readFile(path);
		assertEquals(1, read.size());
		PropertyHelper props = new PropertyHelper(read);
		assertEquals("3", props.get("a"));
		// The key is stored as last written, "a", and get is case-sensitive here, so "A" finds
		// nothing.
		assertNull(props.get("A"));
	}

	@Test
	public void utilTextHelpers() {
		assertTrue(util.toBoolean("ON") && util.toBoolean("true"));
		assertFalse(util.toBoolean("yes"));
		// "$" followed by a color code becomes that color's format mark; escapeColors drops both
		// the "$" codes and real marks.
		assertEquals(ChatColor.RED + "X " + ChatColor.GOLD + "y", util.parseColors("$cX $6y"));
		assertEquals("X y", util.escapeColors("$cX " + ChatColor.GOLD + "y"));
		assertEquals("1 and 2", util.replaceArgs("%A% and %B%", new String[] { "%A%", "%B%" }, new String[] { "1", "2" }));
		// normalize capitalises the first letter and appends a period only when the text does not
		// already end with one.
		assertEquals("Hello.", util.normalize("hello"));
		assertEquals("Done.", util.normalize("done."));
		assertEquals("Hi " + ChatColor.RED + "all", util.toNormalizedMsg("hi $call"));
		// Only letters count: "AB-c" has 2 upper-case letters, and "AbCd" has 2 of 4, which gives
		// 50 percent.
		assertEquals(2, util.getNumberOfCapslocked("AB-c"));
		assertEquals(50f, util.getPercCaps("AbCd"), 0.01f);
		ArrayList<String> parts = new ArrayList<String>(asList("a", "b"));
		// merge puts a ';' after every part, including the last, and unmerge reverses it.
		assertEquals("a;b;", util.merge(parts));
		assertEquals(parts, util.unmerge("a;b;"));
	}

	@Test
	public void utilMessagesReachTheRightPlayers() {
		Player ann = join("ann"), ben = join("ben");
		util.sendMsg(ann, "hi");
		util.sendMsg(ann, "plain", true);
		util.sendErrorMsg(ann, "bad");
		util.insufPerms(ann);
		util.brMsg("all");
		// The last flag picks the audience: false sends only to the listed players, true to
		// everyone except them.
		util.brMsg("only ben", new ArrayList<Player>(asList(ben)), true, false);
		util.brMsg("not ben", new ArrayList<Player>(asList(ben)), true, true);
		// The header is added unless the extra true argument is given, and error lines carry
		// "ERROR:" followed by two spaces.
		assertEquals(asList("[KillCounter] Hi", "Plain", "[KillCounter] ERROR:  Bad",
				"[KillCounter] ERROR:  Insufficient Permissions :/", "[KillCounter] All", "Not ben"), stripped(ann.messages));
		assertEquals(asList("[KillCounter] All", "Only ben"), stripped(ben.messages));
		// An online player's name comes back yellow; a name with no online player comes back dark
		// gray.
		assertEquals(ChatColor.YELLOW + "ann", util.getDedicatedString("ann"));
		assertEquals(ChatColor.DARK_GRAY + "zed", util.getDedicatedString("zed"));
	}

	@Test
	public void utilItemsMoveInAndOutOfInventories() {
		Player p = join("cid");
		// Entries are id.amount separated by commas; the entry that cannot be parsed is skipped,
		// so two stacks remain.
		ArrayList<ItemStack> parsed = util.parseItemList("264.20,bad,57.3");
		assertEquals("264 20 57 3", parsed.get(0).getTypeId() + " " + parsed.get(0).getAmount() + " "
				+ parsed.get(1).getTypeId() + " " + parsed.get(1).getAmount());
		assertEquals(2, parsed.size());
		assertTrue(util.playerInvIsEmpty(p));
		// Putting in 10 leaves nothing over. Asking to take 11 fails without taking any, since 7
		// remain after 3 are taken.
		assertEquals(0, util.transferInside(p, 35, 4, 10));
		assertFalse(util.playerInvIsEmpty(p));
		assertFalse(util.transferOutside(p, 35, 4, 11));
		assertTrue(util.transferOutside(p, 35, 4, 3));
		int left = 0;
		for (ItemStack s : p.getInventory().getContents())
			left += s == null ? 0 : s.getAmount();
		assertEquals(7, left);
		// With one slot already in use, 64 * 36 cannot all fit, and the result is 1 instead of 0.
		assertEquals(1, util.transferInside(p, 1, 0, 64 * 36));
		assertArrayEquals(new int[] { 6, 2 }, util.getAlternative(18, 2));
		assertArrayEquals(new int[] { 5, 2 }, util.getAlternative(5, 2));
	}

	@Test
	public void utilPlacesUseTheServersWorld() {
		World w = Bukkit.getServer().getWorld("world");
		// Coordinates are floored to block values: 1.7 gives 1 and -2.2 gives -3.
		assertEquals("world,1,64,-3", util.locToString(new Location(w, 1.7, 64, -2.2)));
		Location back = util.stringToLoc("world,1,64,-3");
		assertSame(w, back.getWorld());
		assertTrue(util.same(back, new Location(w, 1, 64, -3)));
		Location o = new Location(w, 0, 64, 0);
		// Moving 5 blocks in each of the four directions, calcDirection must return the same
		// direction number.
		for (int dir = 0; dir < 4; dir++)
			assertEquals(dir, util.calcDirection(o, util.translate(o, dir, 5)));
		Player dee = join("dee");
		// Joined players stand at 0.5, 64, 0.5, about 0.7 from 1, 64, 1 and so within range 2; at
		// 9, 64, 9 nobody is within range.
		assertTrue(util.getEntitiesInRange(2, new Location(w, 1, 64, 1)).contains(dee));
		assertTrue(util.getEntitiesInRange(2, new Location(w, 9, 64, 9)).isEmpty());
		// Only this block is set. Searching down from y 70 must stop at it, while a search from y
		// 5 in an untouched column finds nothing and gives null.
		Block ground = w.getBlockAt(3, 60, 3);
		ground.setTypeId(1);
		assertSame(ground, util.getFirstBlockDown(new Location(w, 3.5, 70, 3.5)));
		assertNull(util.getFirstBlockDown(new Location(w, 9, 5, 9)));
	}

	@Test
	public void utilNumbers() {
		assertEquals(255, util.getXPforLevel(15));
		assertEquals(292, util.getXPforLevel(17));
		assertEquals(891, util.getXPforLevel(31));
		// Level 0 must be refused with IllegalArgumentException.
		try {
			util.getXPforLevel(0);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// cut clamps to a range given as upper bound then lower bound: 5 gives 3 and 0 gives 1.
		// insideBounds takes its bounds in the same order and includes the ends.
		assertEquals(3, util.cut(5, 3, 1), 0);
		assertEquals(1, util.cut(0, 3, 1), 0);
		assertTrue(util.insideBounds(3, 3, 1));
		assertFalse(util.insideBounds(0.5, 3, 1));
		for (int i = 0; i < 100; i++)
			assertTrue(util.insideBounds(util.myRandom(2, 4), 4, 2));
	}

	@Test
	public void stopWatchMeasuresAndFormats() throws Exception {
		StopWatch w = new StopWatch();
		Thread.sleep(30);
		assertTrue(w.getEllapsedTime() >= 30);
		w.reset();
		assertTrue(w.getEllapsedTime() < 30);
		// 119999 ms is 1 minute and 59.999 s, and the seconds are truncated to 59. 5400000 ms is
		// 1.5 hours, giving 1, and 47 hours gives 1 day.
		assertEquals("1 minutes, 59 seconds", w.toString(119999));
		assertEquals(1, StopWatch.toHours(5400000));
		assertEquals(1, StopWatch.toDays(47 * 3600000L));
	}

	@Test
	public void selectionFillsCornerByCorner() {
		World w = Bukkit.getServer().getWorld("world");
		Location a = new Location(w, 0, 0, 0), b = new Location(w, 5, 5, 5);
		Selection s = new Selection();
		assertFalse(s.isHalf());
		// Corners are numbered 1 and 2; one corner makes a selection half but not full.
		s.setLocation(1, a);
		assertTrue(s.isHalf() && !s.isFull());
		s.setLocation(2, b);
		assertTrue(s.isFull());
		assertArrayEquals(new Location[] { a, b }, s.getLocations());
		assertTrue(s.isInWorld(w));
		assertFalse(s.isInWorld(new World("nether")));
	}

	@Test
	public void websiteReaderReadsEveryLine() throws Exception {
		File page = tmp.newFile();
		Files.write(page.toPath(), "first\nsecond\n".getBytes());
		// A file: URI is read like a page, so no network is needed; the lines come back without
		// their line breaks.
		assertEquals(asList("first", "second"), new WebsiteReader(page.toURI().toString()).read());
	}
}
