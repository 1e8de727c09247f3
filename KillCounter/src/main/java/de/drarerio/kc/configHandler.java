/*
 * Keeps the plugin's settings in public static fields and moves them between those fields and a
 * key=value properties file at client.CPATH. onStatup creates the main and data directories, then
 * either loads the existing file into the fields or writes the current field values out as a fresh
 * file. readFile and putProperty work on any properties file path: the first returns its entries
 * as a PhantomProperty list, the second rewrites the file with one key replaced or dropped. Every
 * line written goes through writeLine, which appends the platform line separator.
 */
package de.drarerio.kc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.bukkit.inventory.ItemStack;

public class configHandler {

	public static boolean DEBUG = false;
	/**
	 * The message templates are stored and written as plain text; any $ prefixes and %NAME%
	 * placeholders are left as they are by this class.
	 */
	public static String HEADER_MSG = "$a### Stats for %PLAYER% ###";
	public static String ENTRY_MSG = "$6%KEY% : %VAL%";
	public static String TOP_HEADER = "$a### Top %AMOUNT% players ###";
	public static String TOP_ENTRY = "$6#%RANK% %PLAYER% | KDR=%KDR%";
	/**
	 * Parsed with Long.parseLong in loadConfig, so a value such as 10m in the file takes the
	 * NumberFormatException path there.
	 */
	public static long RANKING_COMPUTE_DELAY = 600000;
	public static boolean SYNC_SCHEDULER = true;
	public static int DEFAULT_TOP_AMOUNT = 10;
	public static int REWARD_KILLS = 5;
	/**
	 * Comma-separated list handed to util.parseItemList; this default string is also what
	 * generateDefault writes under REWARD_ITEMS.
	 */
	public static String REWARD_ITEMS = "264.20,57.3";
	public static String REWARD_MSG = "$cYou received your rewards";
	public static boolean RESET_ON_DEATH = false;
	public static String ANNOUNCE_MSG = "$aYou now have $c%KILLS% $akills";
	public static boolean ANNOUNCE_ON_KILL = true;
	public static boolean REWARD_ENABLED = false;
	/**
	 * Set from the default string when the class is initialized, so it holds the default items
	 * even if no config is ever loaded.
	 */
	public static ArrayList<ItemStack> REWARD_ITEMS_PARSED = util.parseItemList(REWARD_ITEMS);
	
	public static void onStatup()
	{
		File f = new File(client.CPATH);
		File mainDir = new File(client.MAINPATH);
		File dataDir = new File(client.DATAPATH);
		
		// mkdirs does not fail when the directories already exist, so this runs on every startup
		// without harm.
		mainDir.mkdirs();
		dataDir.mkdirs();
		
		// On first run the field initializers become the file's contents, and loadConfig is not
		// called, so the fields keep those same values.
		if(f.exists())
		loadConfig();else
		generateDefault();
	}
	
	public static void generateDefault()
	{
		File f = new File(client.CPATH);
		try {
			// FileWriter creates or truncates the file, so an existing config is replaced by the
			// current field values.
			FileWriter writer = new FileWriter(f);
			writeLine(writer,"### Config for " + client.HEADER + " ###");
			// Lines starting with # are comments to Properties.load, so these headers and section
			// markers are skipped when the file is loaded.
			writeLine(writer,"### @v" + client.VERSION + " ###");											//---------- GENERAL SETTINGS ----------
			writeLine(writer,"# <-- General settings --> #");
			writeLine(writer,"DEBUG=" + DEBUG);
			writeLine(writer,"RANKING_COMPUTE_DELAY=" + RANKING_COMPUTE_DELAY);
			writeLine(writer,"SYNC_SCHEDULER=" + SYNC_SCHEDULER);
			writeLine(writer,"DEFAULT_TOP_AMOUNT=" + DEFAULT_TOP_AMOUNT);
			writeLine(writer,"RESET_ON_DEATH=" + RESET_ON_DEATH);
			
			writeLine(writer,	   "# <-- Message settings --> #");					//---------- MESSAGE SETTINGS ----------
			writeLine(writer,"HEADER_MSG=" + HEADER_MSG);
			writeLine(writer,"ENTRY_MSG=" + ENTRY_MSG);
			writeLine(writer,"TOP_ENTRY=" + TOP_ENTRY);
			writeLine(writer,"TOP_HEADER=" + TOP_HEADER);
			writeLine(writer,"REWARD_MSG=" + REWARD_MSG);
			writeLine(writer,"ANNOUNCE_ON_KILL=" + ANNOUNCE_ON_KILL);
			writeLine(writer,"ANNOUNCE_MSG=" + ANNOUNCE_MSG);						//---------- REWARD SETTINGS ----------		
			writeLine(writer,"# <-- Reward settings --> #");
			writeLine(writer,"REWARD_KILLS=" + REWARD_KILLS);
			writeLine(writer,"REWARD_ITEMS=" + REWARD_ITEMS);
			
			writer.flush();
			writer.close();
			client.p("Generated new config");
			
		} catch (IOException e) {e.printStackTrace();}
	}
	
	/**
	 * Returns null after logging through client.error when the file is missing or unreadable, so
	 * callers must check for it. The list follows the Properties key enumeration order, not the
	 * line order of the file.
	 */
	public static synchronized ArrayList<PhantomProperty> readFile(String filepath)
	{
		File f = new File(filepath);
		if(f.exists())
		{
		Properties prop = new Properties();
		
		try {
			FileInputStream s = new FileInputStream(f);
			prop.load(s);
			
			ArrayList<PhantomProperty> ps = new ArrayList<PhantomProperty>();
			
			Enumeration<Object> props = prop.keys();
			while(props.hasMoreElements())
			{
				// The cast holds because Properties.load stores only String keys.
				String k = (String) props.nextElement();
				String v = prop.getProperty(k);
				ps.add(new PhantomProperty(k,v));
			}
			
			s.close();
			return ps;
			
		} catch (IOException e) {
			client.error("Failed reading file '" + filepath + "': " + e.getMessage());
			return null;
		}
		
		}else
		{
			client.error("Failed reading file '" + filepath + "': file does not exist");
			return null;
		}
		
	}
	
	/**
	 * Entries whose key differs from p.key, compared case-insensitively, are written back, then p
	 * is appended unless remove is true. Example: a file with kills=3 and deaths=1 and p=(KILLS,5)
	 * becomes deaths=1, KILLS=5; with remove=true only deaths=1 remains. Comment lines other than
	 * the new version header are not kept.
	 */
	public static void putProperty(PhantomProperty p,String filepath,boolean remove)
	{
		File f = new File(filepath);
		if(f.exists())
		{
		Properties prop = new Properties();
		
		try {
			
			FileInputStream s = new FileInputStream(f);
			prop.load(s);
			
			ArrayList<PhantomProperty> ps = new ArrayList<PhantomProperty>();				
			Enumeration<Object> props = prop.keys();
			while(props.hasMoreElements())
			{
				String k = (String) props.nextElement();
				String v = prop.getProperty(k);
				ps.add(new PhantomProperty(k,v));
			}
			s.close();
			
			f.delete();
			FileWriter writer = new FileWriter(f);	
			writeLine(writer,"### @v" + client.VERSION + " ###");
			for(int i = 0;i < ps.size(); i++)
			{
				if(!ps.get(i).key.equalsIgnoreCase(p.key)) 
				{
					// Values are written raw, and Properties.load will treat any backslash in them
					// as an escape on the next read.
					writeLine(writer,ps.get(i).key + "=" + ps.get(i).value);
				}
			}
			if(!remove)
			{
				writeLine(writer,p.key + "=" + p.value);
			}
			
			writer.flush();
			writer.close();
			client.p("Changes saved to file : " + filepath);
			
		} catch (IOException e) {client.p("Error while putting/editing/saving " + filepath);}
		
		}else
		{
			// A missing file is created with just the header and p, whatever remove says.
			try {
				FileWriter writer = new FileWriter(f);	
				writeLine(writer,"### @v" + client.VERSION + " ###");
				writeLine(writer,p.key + "=" + p.value);
				writer.flush();
				writer.close();
			} catch (IOException e) {client.p("error while creating " + filepath);}
		}
	}
	
	/**
	 * Fields are assigned one by one in this order; a missing key keeps the field's current value.
	 * A malformed number ends the loading there, so the later fields keep theirs too.
	 * loadConfig fills REWARD_ITEMS_PARSED from the file, but never the REWARD_ITEMS string.
	 */
	public static void loadConfig()
	{
		Properties prop = new Properties();
		
		try (FileInputStream s = new FileInputStream(client.CPATH)) {
			
			prop.load(s);
			
			DEBUG = util.toBoolean(prop.getProperty("DEBUG", String.valueOf(DEBUG)));
			ENTRY_MSG = prop.getProperty("ENTRY_MSG", ENTRY_MSG);
			HEADER_MSG = prop.getProperty("HEADER_MSG", HEADER_MSG);
			RANKING_COMPUTE_DELAY = Long.parseLong(prop.getProperty("RANKING_COMPUTE_DELAY", String.valueOf(RANKING_COMPUTE_DELAY)));
			SYNC_SCHEDULER = util.toBoolean(prop.getProperty("SYNC_SCHEDULER", String.valueOf(SYNC_SCHEDULER)));
			DEFAULT_TOP_AMOUNT = Integer.parseInt(prop.getProperty("DEFAULT_TOP_AMOUNT", String.valueOf(DEFAULT_TOP_AMOUNT)));
			TOP_ENTRY = prop.getProperty("TOP_ENTRY", TOP_ENTRY);
			TOP_HEADER = prop.getProperty("TOP_HEADER", TOP_HEADER);
			REWARD_KILLS = Integer.parseInt(prop.getProperty("REWARD_KILLS", String.valueOf(REWARD_KILLS)));
			REWARD_ITEMS_PARSED = util.parseItemList(prop.getProperty("REWARD_ITEMS", REWARD_ITEMS));
			REWARD_MSG = prop.getProperty("REWARD_MSG", REWARD_MSG);
			RESET_ON_DEATH = util.toBoolean(prop.getProperty("RESET_ON_DEATH", String.valueOf(RESET_ON_DEATH)));
			ANNOUNCE_ON_KILL = util.toBoolean(prop.getProperty("ANNOUNCE_ON_KILL", String.valueOf(ANNOUNCE_ON_KILL)));	
			ANNOUNCE_MSG = prop.getProperty("ANNOUNCE_MSG", ANNOUNCE_MSG);
			
			client.p("Config loaded");
			
			
		} catch (IOException | NumberFormatException e) {
			// DEBUG is assigned first in the try block, so the value tested here may already be
			// the one read from the file.
			if(DEBUG)e.printStackTrace();
			client.p("An error occured while reading config. Please check syntax.");
		}
	}
	
	/**
	 * Write errors only print a stack trace, so callers keep writing the remaining lines and still
	 * report success.
	 */
	public static void writeLine(FileWriter w,String line)
	{
		try {
			w.write(line + System.getProperty("line.separator"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
