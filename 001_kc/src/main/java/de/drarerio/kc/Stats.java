/*
 * Holds one player's kill and death counts, keeps every loaded or newly seen player in a shared
 * static pool, and ranks that pool by kill/death ratio. loadAll fills the pool from each file in
 * the data directory and then ranks it; get(Player) finds an entry by case-insensitive name or
 * adds a new one; saveAll writes each entry to its own file named after the lowercased name. Rank
 * is not persisted, so ranks only hold after recomputeRanks has run, and entries added later stay
 * at rank 0 until the next recompute.
 */
package de.drarerio.kc;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Stats extends Sort.SortItem implements Serializable
{	
	private static final long serialVersionUID = -9077543211268597795L;
	
	/**
	 * rname keeps the name as given, for display; name is the lowercased form used for lookup, the
	 * data file name and the online-player lookup.
	 */
	private final String
		name,
		rname
		;
	
	private int
		// Persisted values
		kills = 0,
		deaths = 0,
		pvpkills = 0,
		pvpdeaths = 0
		;

	/**
	 * Transient, so it is 0 after loading; recomputeRanks sets it, with 0 as the best rank.
	 */
	private transient int
		rank = 0
		;
	
	private Stats(String pname)
	{
		this.rname = pname;
		
		this.name = pname.toLowerCase();
	}
	
	public String getName()
	{
		return rname;
	}
	
	public Player getPlayer()
	{
		return Bukkit.getPlayerExact(name);
	}

	public void reset()
	{
		this.kills = 0;
		this.deaths = 0;
		this.pvpkills = 0;
		this.pvpdeaths = 0;
	}
	
	/**
	 * 
	 * @return {total, pvp}
	 */
	public int[] getKills()
	{
		return new int[] {kills, pvpkills};
	}
	
	/**
	 * 
	 * @return {total, pvp}
	 */
	public int[] getDeaths()
	{
		return new int[] {deaths, pvpdeaths};
	}
	
	/**
	 * With no deaths the ratio is the kill count itself, so 5 kills and 0 deaths give 5.0, while 6
	 * kills and 4 deaths give 1.5.
	 */
	public float getKDR()
	{
		if(deaths == 0)
			return kills;
		
		float
			d = deaths,
			k = kills
			;
		
		return k / d;
	}
	
	public float getPvPKDR()
	{
		if(pvpdeaths == 0)
			return pvpkills;
		
		float
			d = pvpdeaths,
			k = pvpkills
			;
		
		return k/d;
	}
	
	/**
	 * Every kill adds to the total and PvP kills also add to their own count, so the total never
	 * falls below the PvP count.
	 */
	public void addKill(boolean pvp)
	{
		kills++;
		if(pvp)
			pvpkills++;
	}

	public void addDeath(boolean pvp)
	{
		deaths++;
		if(pvp)
			pvpdeaths++;
	}

	private void save()
	{
		try
		{
			SER.save(this, client.DATAPATH + name + ".dat");
		}
		catch(Exception e) 
		{
			client.error("Failed saving stats for player: " + name);
			client.debug(e);
		}
	}
	
	public void printToPlayer(Player p)
	{
		String[] lines = new String[] {
				util.replaceArgs(configHandler.HEADER_MSG, new String[]{"%PLAYER%"}, new String[]{rname}),
				
				util.replaceArgs(configHandler.ENTRY_MSG, new String[]{"%KEY%","%VAL%"}, new String[]{"Rank", String.valueOf(rank + 1)}),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[]{"%KEY%","%VAL%"}, new String[]{"Kills", String.valueOf(kills)}),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[]{"%KEY%","%VAL%"}, new String[]{"Deaths", String.valueOf(deaths)}),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[]{"%KEY%","%VAL%"}, new String[]{"KDR", String.valueOf(getKDR())}),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[]{"%KEY%","%VAL%"}, new String[]{"PvP-Kills", String.valueOf(pvpkills)}),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[]{"%KEY%","%VAL%"}, new String[]{"PvP-Deaths", String.valueOf(pvpdeaths)}),
				util.replaceArgs(configHandler.ENTRY_MSG, new String[]{"%KEY%","%VAL%"}, new String[]{"PvP-KDR", String.valueOf(getPvPKDR())})
				};
		
		for(String s : lines)
			util.sendMsg(p, s);
	}

	/**
	 * Sort orders entries by this value, so ranking uses the overall ratio, not the PvP one.
	 */
	@Override
	public double getRelatedValue()
	{
		return getKDR(); 
	}

	public int getRank()
	{
		return rank;
	}

	public String getTopEntryString()
	{
		return util.replaceArgs(configHandler.TOP_ENTRY, 
				new String[]{"%PLAYER%","%RANK%","%KDR%"}, 
				new String[]{rname, String.valueOf(rank + 1),String.valueOf(getKDR())});
	}
	
	
	
	
	
	private static Serilizer<Stats> SER = new Serilizer<Stats>();
	
	private static volatile ArrayList<Stats> POOL = new ArrayList<Stats>();
	
	
	public static synchronized void recomputeRanks()
	{
		client.debug("Recomputing ranking ...");
	
		if(POOL.isEmpty()) 
		{
			client.debug("No entries available, recompute cancelled");
			return;
		}
		
		// Sort empties the list it is given, so it sorts a copy and the pool is replaced by the
		// returned list. Ranks go from 0 for the highest KDR.
		ArrayList<Stats> ranks = Sort.sort(new ArrayList<Stats>(POOL), Sort.SortMode.DESCENDING);
		
		int i = 0;
		for(Stats s : ranks) {
			s.rank = i;
			i++;
		}
		
		POOL = ranks;
		
		client.debug("Ranking was successfully recomputed");
	}
	
	public static ArrayList<Stats> getAll()
	{
		return POOL;
	}
	
	public static void loadAll()
	{
		client.p("Loading entries ...");
		
		File dir = new File(client.DATAPATH);
		
		// Each file in the directory is read as a Stats object; a file that fails to load is
		// logged and skipped, and the other files still load.
		for(File f : dir.listFiles())
		{
			try
			{
				POOL.add(SER.load(f.getAbsolutePath()));
			}
			catch(Serilizer.SerializeException e)
			{
				client.error("Failed loading stats from file: " + f.getAbsolutePath());
				client.debug(e);
			}
		}
		
		client.p("Loaded " + POOL.size() + " entries");
		
		recomputeRanks();
	}
	
	/**
	 * Never returns null: when no name matches, a new zeroed entry is created and pooled.
	 */
	public static Stats get(Player p)
	{
		Stats s = get(p.getName().toLowerCase());
		
		if(s != null)
			return s;
		else
			return add(p);
	}
	
	public static Stats get(String name)
	{
		for(Stats s : POOL)
			if(s.name.equalsIgnoreCase(name))
				return s;
		
		return null;
	}
	
	public static synchronized Stats add(Player p)
	{
		Stats s = new Stats(p.getName());
		
		POOL.add(s);
		
		return s;
	}
	
	/**
	 * A file that fails to save is logged inside save and does not stop the other entries.
	 */
	public static void saveAll()
	{
		client.p("Saving all entries to harddrive ...");
		
		for(Stats s : POOL)
			s.save();
		
		client.p("Saved " + POOL.size() + " entries");
	}
}
