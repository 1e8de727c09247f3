/*
 * Static helpers for a Bukkit plugin: they parse config text (booleans, '$' color codes, item
 * lists), compute an XP table, move items in and out of player inventories, send chat messages,
 * and handle location math and serialization. The messaging helpers all end in toNormalizedMsg,
 * and most prepend a header from client. The class keeps no state of its own, and both brMsg
 * overloads synchronize on the class.
 */
package de.drarerio.kc;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class util {

	public static boolean toBoolean(String s) {
		// Only "true" or "on" count as true, in any letter case; any other text gives false.
		return (s.equalsIgnoreCase("true")||s.equalsIgnoreCase("on"));
	}

	public static String parseColors(String raw) {
		// '$' stands in for the usual color marker, so "$cHi" becomes red "Hi".
		return ChatColor.translateAlternateColorCodes('$', raw);
	}

	public static String escapeColors(String raw) {
		return ChatColor.stripColor(parseColors(raw));
	}
	
	public static ArrayList<ItemStack> parseItemList(String list) {
		ArrayList<ItemStack> temp = new ArrayList<ItemStack>();
		// The list is comma-separated "id.amount" pairs, so "1.64,4.3" yields two stacks; entries
		// without exactly one dot are skipped, and non-numeric parts throw NumberFormatException.
		String[] elements = list.split("\\,");
		for (int i = 0; i < elements.length; i++) {
			String[] parts = elements[i].split("\\.");
			if(parts.length == 2) {
				ItemStack stack = new ItemStack(Integer.parseInt(parts[0]),Integer.parseInt(parts[1]));
				temp.add(stack);
			}
		}
		return temp;
	}

	// 15 -> 255
	public static int getXPforLevel(int i) {
		// Any level below 1 is rejected, negatives included.
		if(i < 1) throw new IllegalArgumentException("Level to reach can't be 0");
		if (i <= 16) {
			// Each of the first 16 levels costs 17, so level 16 is the 272 base used below.
			return (i * 17);
		} else if (i > 16 && i <= 30) {
			int base = 272;
			int up = 17;
			// Level 17 runs once: up 20, base 292.
			for (int k = 0; k < (i - 16); k++) {
				up += 3;
				base += up;
			}
			return base;
		} else if (i > 30) {
			int base = 272;
			int up = 17;
			// The +3 steps stop at level 30, then each level past 30 adds a further +7 step.
			// Level 31 gives 825+66 = 891.
			for (int k = 0; k < (i - 16); k++) {
				if (k < (30 - 16)) {
					up += 3;
					base += up;
				} else {
					break;
				}
			}
			for (int k = 0; k < (i - 30); k++) {
				up += 7;
				base += up;
			}
			return base;
		}
		return -1;
	}

	public static String replaceArgs(String raw, String[] args, String[] val) {
		int i = 0;
		for (String arg : args) {
			raw = raw.replace(arg, val[i]);
			i++;
		}
		return raw;
	}

	public static boolean transferOutside(Player p, int id, int meta,
			int amount) {
		PlayerInventory inv = p.getInventory();
		int found = 0;
		// The totals are taken across every matching stack, so the required amount may be spread
		// over several slots.
		for (ItemStack s : inv.getContents()) {
			if (s != null && s.getTypeId() == id
					&& s.getData().getData() == meta) {
				found += s.getAmount();
			}
		}
		client.debug("Found " + found + " items");
		if (found >= amount) {
			// Every matching item is removed, and the surplus is then put back one item at a time;
			// with 10 found and 3 requested, 7 single items are added back.
			int c = inv.clear(id, meta);
			for (int i = 0; i < c - amount; i++) {
				ItemStack s = new ItemStack(id, 1);
				s.getData().setData((byte) meta);
				inv.addItem(s);
			}
			p.updateInventory();
			return true;
		} else
			return false;
	}

	// returns 0 if successfull
	public static int transferInside(Player p, int id, int meta, int amount) {
		ItemStack s = new ItemStack(id, amount);
		s.getData().setData((byte) meta);
		p.updateInventory();
		// addItem returns a map of the stacks that did not fit, so its size is 0 only when the
		// whole amount was placed.
		return p.getInventory().addItem(s).size();
	}

	public static synchronized void brMsg(String msg) {
		Player[] online = Bukkit.getOnlinePlayers();
		for (int i = 0; i < online.length; i++) {
			sendMsg(online[i], msg);
		}
	}
	
	public static ArrayList<Entity> getEntitiesInRange(double radius,
			Location loc) {
		ArrayList<Entity> ret = new ArrayList<Entity>();
		// Comparing squared distances avoids a square root, and the strict check leaves out
		// entities lying exactly on the radius.
		double radiusSquared = radius * radius;
		List<Entity> entities = loc.getWorld().getEntities();
		for (Entity entity : entities) {
			if (entity.getLocation().distanceSquared(loc) < radiusSquared)
				ret.add(entity);
		}
		return ret;
	}

	public static String normalize(String msg) {
		char[] c = msg.toCharArray();
		String ret = "";
		boolean needtoadd = false;
		if (c.length > 0) {
			ret += String.valueOf(c[0]).toUpperCase();
			String last = String.valueOf(c[c.length - 1]);
			// A message already ending in "." gets no second period; "hi" becomes "Hi.".
			if (!last.equalsIgnoreCase(".")) {
				needtoadd = true;
			}
		} else {
			// An empty message is returned unchanged.
			return msg;
		}
		for (int i = 1; i < c.length; i++) {
			ret += String.valueOf(c[i]);
		}
		if (needtoadd) {
			ret += ".";
		}
		return ret;
	}

	public static int myRandom(int low, int high) {
		// Raising high makes it inclusive: myRandom(0, 1) scales Math.random() to [0, 2), and the
		// int cast yields 0 or 1.
		high += 1;
		return (int) (Math.random() * (high - low) + low);
	}
	
	public static float getRandom(float low, float high) {
		return (float) (Math.random() * (high - low) + low);
	}

	public static boolean getRandom() {
		if (myRandom(0, 1) == 1)
			return true;
		return false;
	}

	public static boolean playerInvIsEmpty(Player p) {
		for (ItemStack item : p.getInventory().getContents()) {
			if (item != null && item.getType() != Material.AIR) {
				return false;
			}
		}

		for (ItemStack item : p.getInventory().getArmorContents()) {
			if (item != null && item.getType() != Material.AIR) {
				return false;
			}
		}
		return true;
	}

	public static int getNumberOfCapslocked(String raw) {
		char[] c = raw.toCharArray();
		int counter = 0;
		for (int i = 0; i < c.length; i++) {
			if (Character.isLetter(c[i])) {
				if (Character.isUpperCase(c[i])) {
					counter++;
				}
			}
		}
		return counter;
	}

	public static float getPercCaps(String raw) {
		float length = raw.length();
		float abs = getNumberOfCapslocked(raw);
		// An empty string gives 0/0, which is NaN in float arithmetic, not an exception.
		return (abs / length) * 100;
	}

	public static double cut(double in, double max, double min) {
		if (in > max) {
			return max;
		} else if (in < min) {
			return min;
		} else {
			return in;
		}
	}

	public static boolean insideBounds(double in, double max, double min) {
		if (in <= max && in >= min)
			return true;
		else
			return false;
	}

	// directions: 0 = z++, 1 = x--, 2 = z--, 3 = x++

	public static int calcDirection(Location from, Location to) {
		double shiftx = to.getX() - from.getX();
		double shiftz = to.getZ() - from.getZ();
		// On a tie, or when both shifts are zero, the x branch wins, so identical locations give
		// direction 1.
		if (Math.abs(shiftz) > Math.abs(shiftx)) {
			if (shiftz > 0) {
				return 0; // camera on north side and looks to south
			} else {
				return 2; // camera on south side and looks to north
			}
		} else {
			if (shiftx > 0) {
				return 3; // camera on west side and looks to east
			} else {
				return 1; // camera on east side and looks to west
			}
		}
	}

	public static Location translate(Location or, int dir, int steps) {
		// The direction codes match calcDirection; any other code returns the original location
		// itself, not a copy.
		if (dir == 0) {
			Location s = or.clone();
			s.setZ(or.getZ() + steps);
			return s;
		} else if (dir == 2) {
			Location s = or.clone();
			s.setZ(or.getZ() - steps);
			return s;
		} else if (dir == 3) {
			Location s = or.clone();
			s.setX(or.getX() + steps);
			return s;
		} else if (dir == 1) {
			Location s = or.clone();
			s.setX(or.getX() - steps);
			return s;
		}
		return or;
	}

	public static String merge(ArrayList<String> list) {
		String r = "";
		for (String s : list) {
			// Every element gets a trailing ";", so ["a","b"] becomes "a;b;".
			r += s + ";";
		}
		return r;
	}

	public static ArrayList<String> unmerge(String raw) {
		// split drops trailing empty strings, so "a;b;" becomes [a, b], but an empty input gives a
		// list holding one empty string.
		String[] parts = raw.split(";");
		ArrayList<String> r = new ArrayList<String>();
		for (String element : parts) {
			r.add(element);
		}
		return r;
	}

	public static String locToString(Location l) {
		if (l == null) {
			return "null";
		}
		// Only block coordinates are written, so fractional positions and yaw/pitch are lost when
		// this is read back by stringToLoc.
		return l.getWorld().getName() + "," + l.getBlockX() + ","
				+ l.getBlockY() + "," + l.getBlockZ();
	}

	public static Location stringToLoc(String s) {
		String[] parts = s.split("\\,");
		// Expects the "world,x,y,z" layout that locToString produces.
		World w = Bukkit.getServer().getWorld(parts[0]);
		float x = Float.parseFloat(parts[1]);
		float y = Float.parseFloat(parts[2]);
		float z = Float.parseFloat(parts[3]);
		return new Location(w, x, y, z);
	}

	public static boolean insufPerms(Player p) {
		p.sendMessage(client.HEADERCE + " Insufficient Permissions :/");
		return true;
	}

	public static boolean sendMsg(Player p, String line) {
		p.sendMessage(client.HEADERC + " "
				+ toNormalizedMsg(line));
		return true;
	}

	public static boolean sendMsg(Player p, String line, boolean nat) {
		// When nat is false nothing is sent, yet true is still returned.
		if (nat)
			p.sendMessage(toNormalizedMsg(line));
		return true;
	}

	public static boolean same(Location l1, Location l2) {
		// Coordinates are compared exactly, and the worlds are not compared.
		if (l1.getX() == l2.getX() && l1.getY() == l2.getY()
				&& l1.getZ() == l2.getZ()) {
			return true;
		}
		return false;
	}

	public static String getDedicatedString(String playername) {
		boolean isonline = false;
		Player[] on = Bukkit.getOnlinePlayers();
		for (int i = 0; i < on.length; i++) {
			// The loop keeps scanning after a match; a name matching in any letter case counts as
			// online.
			if (on[i].getName().equalsIgnoreCase(playername)) {
				isonline = true;
			}
		}
		if (isonline) {
			return ChatColor.YELLOW + playername;
		} else {
			return ChatColor.DARK_GRAY + playername;
		}
	}

	public static int[] getAlternative(int id, int meta) {
		if (id == 18) {
			// Only id 18 is remapped, to 6; the meta value is always passed through unchanged.
			return new int[] { 6, meta };
		}
		return new int[] { id, meta };
	}

	public static Block getFirstBlockDown(Location l) {
		boolean ok = false;
		// The search starts one block below l and moves the caller's Location object itself, so l
		// ends at the block found.
		l.setY(l.getY() - 1);
		// Scanning stops once y reaches 0, so that layer is never checked and null is returned
		// when every block above it is type 0.
		while (!ok && l.getY() > 0) {
			if (l.getBlock().getTypeId() != 0) {
				ok = true;
				return l.getBlock();
			} else {
				l.setY(l.getY() - 1);
			}
		}
		return null;
	}

	public static boolean sendErrorMsg(Player p, String line) {
		p.sendMessage(client.HEADERCE + " "
				+ toNormalizedMsg(line));
		return true;
	}

	public static synchronized void brMsg(String msg, ArrayList<Player> l,
			boolean nat, boolean exclude) {
		Player[] online = Bukkit.getOnlinePlayers();
		for (int i = 0; i < online.length; i++) {
			// With exclude true, players in l are skipped; with exclude false, only players in l
			// get the message.
			if (l.contains(online[i]) == exclude)
				continue;
			sendMsg(online[i], msg, nat);
		}
	}

	public static String toNormalizedMsg(String raw) {
		// Colors are translated before capitalizing, so a message starting with a color code keeps
		// its first letter as written.
		raw = parseColors(raw);
		char[] c = raw.toCharArray();
		String ret = new String();
		// The message must be non-empty because c[0] is read without a length check.
		ret += String.valueOf(c[0]).toUpperCase();
		for (int i = 1; i < c.length; i++) {
			ret += c[i];
		}
		return ret;
	}

}
