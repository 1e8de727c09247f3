/*
 * Keeps one in-memory record of kills, deaths and their PvP subsets per player, all held in a
 * shared static pool that is filled from per-player serialized files at load, grown on demand by
 * get(Player), and written back by saveAll. Ranks are not stored; recomputeRanks sorts a copy of
 * the pool through Sort, numbers the entries from zero and swaps the sorted list in as the new
 * pool, so list index and rank match right after each recompute.
 */
package de.drarerio.kc;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Stats extends Sort.SortItem implements Serializable {

	private static final long serialVersionUID = -9077543211268597795L;
	/**
	 * Lower-cased name used for lookups and for the data file name; rname keeps the original
	 * spelling for display.
	 */
	private final String name;
	private final String rname;
	private int kills = 0;
	private int deaths = 0;
	private int pvpkills = 0;
	private int pvpdeaths = 0;
	/**
	 * Transient, so it is not saved; -2 marks an entry not yet ranked, which prints as rank -1.
	 */
	private transient int rank = -2;

	private Stats(String pname) {
		this.rname = pname;
		this.name = pname.toLowerCase();
	}

	public String getName() {
		return rname;
	}

	public Player getPlayer() {
		return Bukkit.getPlayerExact(name);
	}

	public void reset() {
		this.kills = 0;
		this.deaths = 0;
		this.pvpkills = 0;
		this.pvpdeaths = 0;
		this.rank = -2;
	}

	public int[] getKills() {
		return new int[] { kills, pvpkills };
	}

	public int[] getDeaths() {
		return new int[] { deaths, pvpdeaths };
	}

	public float getKDR() {
		// With no deaths the kill count itself is the ratio, e.g. 5 kills and 0 deaths give 5.0,
		// while 6 kills and 4 deaths give 1.5.
		if (deaths == 0)
			return kills;
		float d = deaths;
		float k = kills;
		return k / d;
	}

	public float getPvPKDR() {
		if (pvpdeaths == 0)
			return pvpkills;
		float d = pvpdeaths;
		float k = pvpkills;
		return k / d;
	}

	/**
	 * Every kill counts in the total; pvp additionally bumps the PvP counter, so the PvP value
	 * never exceeds the total.
	 */
	public void addKill(boolean pvp) {
		kills++;
		if (pvp)
			pvpkills++;
	}

	public void addDeath(boolean pvp) {
		deaths++;
		if (pvp)
			pvpdeaths++;
	}

	private void save() {
		try {
			// Errors are logged rather than thrown, so saveAll keeps going with the remaining
			// entries.
			SER.save(this, client.DATAPATH + name + ".dat");
		} catch (Exception e) {
			client.error("Failed saving stats for player: " + name);
			client.debug(e);
		}
	}

	public void printToPlayer(Player p) {
		String[] lines = new String[] {
				util.replaceArgs(configHandler.HEADER_MSG,
						new String[] { "%PLAYER%" }, new String[] { rname }),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[] {
						"%KEY%", "%VAL%" },
						new String[] { "Rank", String.valueOf(rank + 1) }),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[] {
						"%KEY%", "%VAL%" },
						new String[] { "Kills", String.valueOf(kills) }),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[] {
						"%KEY%", "%VAL%" },
						new String[] { "Deaths", String.valueOf(deaths) }),
				util.replaceArgs(configHandler.ENTRY_MSG,
						new String[] { "%KEY%", "%VAL%" }, new String[] {
								"KDR", String.valueOf(getKDR()) }),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[] {
						"%KEY%", "%VAL%" },
						new String[] { "PvP-Kills", String.valueOf(pvpkills) }),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[] {
						"%KEY%", "%VAL%" },
						new String[] { "PvP-Deaths",
								String.valueOf(pvpdeaths) }),
				util.replaceArgs(configHandler.ENTRY_MSG,
						new String[] { "%KEY%", "%VAL%" }, new String[] {
								"PvP-KDR", String.valueOf(getPvPKDR()) }) };
		for (String s : lines)
			util.sendMsg(p, s);
	}

	@Override
	public double getRelatedValue() {
		return this.getKDR();
	}

	public int getRank() {
		return this.rank;
	}

	public String getTopEntryString() {
		return util.replaceArgs(configHandler.TOP_ENTRY,
				new String[] { "%PLAYER%", "%RANK%", "%KDR%" }, new String[] {
						rname, String.valueOf(rank + 1),
						String.valueOf(this.getKDR()) });
	}

	private static Serilizer<Stats> SER = new Serilizer<Stats>();
	private static volatile ArrayList<Stats> POOL = new ArrayList<Stats>();

	/**
	 * Sorts all stats by KDR and assigns each its rank
	 */
	public static synchronized void recomputeRanks() {
		client.debug("Recomputing ranking ...");
		if (POOL.isEmpty()) {
			client.debug("No entries available, recompute cancelled");
			return;
		}
		// Sorts a copy, leaving the old list unchanged for anyone still holding it, then replaces
		// the pool reference.
		ArrayList<Stats> ranks = Sort.sort(new ArrayList<Stats>(POOL), Sort.SortMode.DESCENDING);
		int i = 0;
		for (Stats s : ranks) {
			s.rank = i;
			i++;
		}
		POOL = ranks;
		client.debug("Ranking was successfully recomputed");
	}

	public static ArrayList<Stats> getAll() {
		return POOL;
	}

	/**
	 * Loads all stored stats from the data directory
	 */
	public static void loadAll() {
		client.p("Loading entries ...");
		File dir = new File(client.DATAPATH);
		// Files that fail to deserialize are logged and skipped; the ranking is computed at the
		// end so ranks are ready before any scheduled recompute.
		for (File f : dir.listFiles()) {
			try {
				POOL.add(SER.load(f.getAbsolutePath()));
			} catch (Serilizer.SerializeException e) {
				client.error("Failed loading stats from file: "
						+ f.getAbsolutePath());
				client.debug(e);
			}
		}
		client.p("Loaded " + POOL.size() + " entries");
		recomputeRanks();
	}

	/**
	 * @return The corresponding stats or new one if no one was found
	 */
	public static Stats get(Player p) {
		// Looks up by lower-cased name and, if absent, creates and pools a fresh zeroed record.
		Stats s = get(p.getName().toLowerCase());
		if (s != null)
			return s;
		return add(p);
	}

	/**
	 * @return null if no stats fitting the name was found
	 */
	public static Stats get(String name) {
		// Linear scan with a case-insensitive match; returns the first hit.
		for (Stats s : POOL)
			if (s.name.equalsIgnoreCase(name))
				return s;
		return null;
	}

	/**
	 * Creates a new stats and adds it to the list
	 * 
	 * @return The newly generated stats
	 */
	public static synchronized Stats add(Player p) {
		Stats s = new Stats(p.getName());
		POOL.add(s);
		return s;
	}

	/**
	 * Saves all loaded stats
	 */
	public static void saveAll() {
		client.p("Saving all entries to harddrive ...");
		for (Stats s : POOL)
			s.save();
		client.p("Saved " + POOL.size() + " entries");
	}
}
