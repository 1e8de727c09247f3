/*
 * Acts as the plugin entry point: onEnable loads configuration, derives whether rewards are on,
 * registers the death listener and permissions, loads all stored stats and starts a repeating task
 * that recomputes ranks, and onDisable unloads schedulers and saves all stats. onCommand serves
 * three commands: kc for version info and admin resets, score for one player's stats, and top for
 * the ranking. Static helpers log through the logger set in onEnable, so they must not run before
 * it.
 */
package de.drarerio.kc;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class client extends JavaPlugin {

	public static final String NAME = "KillCounter";
	public static final String VERSION = "2.0.1";
	public static final String HEADER = "[" + NAME + "]";
	public static final String HEADERC = ChatColor.GOLD + HEADER
			+ ChatColor.WHITE;
	public static final String HEADERCE = HEADERC + ChatColor.RED + " ERROR: "
			+ ChatColor.GRAY + ChatColor.ITALIC;

	/**
	 * Paths use the platform file separator; DATAPATH holds one .dat file per player, named by the
	 * lower-cased player name.
	 */
	public static final String S = System.getProperty("file.separator");
	public static final String MAINPATH = "plugins" + S + NAME + S;
	public static final String CPATH = MAINPATH + "config.properties";
	public static final String LICENSE_PATH = MAINPATH + "license";
	public static final String DATAPATH = MAINPATH + "data" + S;

	private static Logger logger;
	private static client inst;

	protected static PlayerListener pl;
	protected static Scheduler RANKING_SORTER;

	/** Permissions **/
	public static final Permission perm_admin = new Permission("kc.admin");
	public static final Permission perm_see_self = new Permission("kc.see.self");
	public static final Permission perm_see_other = new Permission(
			"kc.see.other");

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel,
			String[] args) {
		try {
			// Non-player senders only get a console error, since every branch below needs a
			// Player.
			if (!(sender instanceof Player)) {
				error("Command can only be used ingame");
				return true;
			}
			Player p = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("kc")) {
				// Without arguments or without kc.admin the sender just gets version and support
				// info, so admin subcommands are only reachable with the permission.
				if (args.length == 0 || !p.hasPermission(perm_admin)) {
					util.sendMsg(p, "v" + VERSION + " by " + ChatColor.RED
							+ "PluginSmith" + ChatColor.WHITE + ChatColor.ITALIC
							+ " (This plugin is public)");
					util.sendMsg(p,
							"For additional licensing information and general support please visit:");
					return util.sendMsg(p, ChatColor.DARK_GREEN
							+ "http://www.plugin-support.example");
				} else {
					if (args[0].equalsIgnoreCase("reset")) {
						if (args.length == 2) {
							Stats s = Stats.get(args[1]);
							if (s == null)
								return util.sendErrorMsg(p,
										"No player with name '" + args[1]
												+ "' found");
							s.reset();
							util.sendMsg(p,
									"Reset for stats of player '"
											+ s.getName()
											+ "' successful, invoking re-sorting of scoreboard ...");
							Player r = s.getPlayer();
							if (r != null)
								util.sendMsg(r, "$cYour stats were reset");
							// Ranks are recomputed at once so the reset player's position changes
							// without waiting for the scheduled run.
							Stats.recomputeRanks();
							return util.sendMsg(p, "Done");
						} else
							return util.sendMsg(p, "Usage: /kc reset <name>");
					} else if (args[0].equalsIgnoreCase("resetall")) {
						ArrayList<Stats> stats = Stats.getAll();
						for (Stats s : stats)
							s.reset();
						return util.sendMsg(p, "All stats were reset");
					} else
						return util.sendMsg(p,
								"Usage: /kc <params> | see doc.txt");
				}
			} else if (cmd.getName().equalsIgnoreCase("score")) {
				if (args.length == 0) {
					if (!p.hasPermission(perm_see_self))
						return util.insufPerms(p);
					Stats s = Stats.get(p);
					s.printToPlayer(p);
					return true;
				}
				if (!p.hasPermission(perm_see_other))
					return util.insufPerms(p);
				Stats s = Stats.get(args[0]);
				if (s == null)
					return util.sendErrorMsg(p,
							"No player with name '" + args[0] + "' found");
				s.printToPlayer(p);
				return true;
			} else if (cmd.getName().equalsIgnoreCase("top")) {
				// Shows the caller with the entries directly above and below, e.g. rank 3 in a
				// pool of 10 adds indexes 2 and 4; an unranked caller (rank -2) sees only itself.
				// This relies on pool index equalling rank.
				if (args.length >= 1 && args[0].equalsIgnoreCase("me")) {
					ArrayList<Stats> list = Stats.getAll();
					ArrayList<Stats> top = new ArrayList<Stats>();
					Stats mid = Stats.get(p);
					int rank = mid.getRank();
					top.add(mid);
					if (rank > 0)
						top.add(0, list.get(rank - 1));
					if (rank >= 0 && list.size() >= (rank + 2))
						top.add(list.get(rank + 1));
					util.sendMsg(
							p,
							util.replaceArgs(configHandler.TOP_HEADER,
									new String[] { "%AMOUNT%" },
									new String[] { "" }));
					for (int i = 0; i < top.size(); i++) {
						Stats c = top.get(i);
						// Identity comparison marks the caller's own line; neighbours are grayed
						// after util.escapeColors.
						if (c == mid)
							util.sendMsg(p, c.getTopEntryString());
						else
							util.sendMsg(p,
									ChatColor.GRAY
											+ util.escapeColors(c
													.getTopEntryString()));
					}
					return true;
				} else {
					int am = configHandler.DEFAULT_TOP_AMOUNT;
					if (args.length >= 1) {
						try {
							am = Integer.parseInt(args[0]);
						} catch (NumberFormatException e) {
							return util.sendErrorMsg(p,
									"Error while parsing command");
						}
					}
					if (Stats.getAll().isEmpty())
						return util.sendErrorMsg(p, "No stats data available yet");
					// Clamps to the pool size, e.g. /top 10 with 3 entries lists 3; zero or a
					// negative amount prints only the header.
					if (am >= Stats.getAll().size())
						am = Stats.getAll().size();
					util.sendMsg(p,
							util.replaceArgs(configHandler.TOP_HEADER,
									new String[] { "%AMOUNT%" },
									new String[] { String.valueOf(am) }));
					for (int i = 0; i < am; i++) {
						Stats c = Stats.getAll().get(i);
						util.sendMsg(p, c.getTopEntryString());
					}
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception is reported through util.brMsg and the stack trace, and true is
			// returned so no usage text is shown.
			util.brMsg(ChatColor.DARK_RED
					+ "An unexpected error occured. Please see log for details and restart server.");
			util.brMsg(ChatColor.DARK_RED + "Caused by: Thread 'CommandHandler' E:'"
					+ e.getMessage() + "'");
			e.printStackTrace();
			return true;
		}
		// Reached for an unmatched command name; returning false lets Bukkit show the command's
		// usage.
		return false;
	}

	public void onEnable() {
		inst = this;
		logger = Logger.getLogger("Minecraft");
		PluginManager pm = Bukkit.getPluginManager();
		// Configuration must load first because the reward switch and scheduler settings below
		// read it.
		configHandler.onStatup();
		// REWARD_ENABLED is derived here, and only a positive REWARD_KILLS enables it, which keeps
		// the reward modulo away from zero.
		if(configHandler.REWARD_KILLS > 0) {
			p("Reward system enabled");
			configHandler.REWARD_ENABLED = true;
		}
		else{
			p("Reward system disabled");
			configHandler.REWARD_ENABLED = false;
		}
		pl = new PlayerListener();
		pm.registerEvents(pl, this);
		pm.addPermission(perm_admin);
		pm.addPermission(perm_see_other);
		pm.addPermission(perm_see_self);
		// Stats are loaded and ranked before the recompute task is created.
		Stats.loadAll();
		// SYNC_SCHEDULER picks between a task given this plugin and one that is not; both call
		// recomputeRanks every RANKING_COMPUTE_DELAY.
		if (configHandler.SYNC_SCHEDULER)
			RANKING_SORTER = new SyncedRepeatingScheduler(
					configHandler.RANKING_COMPUTE_DELAY, "ranking-recomputer",
					this) {
				@Override
				public void onSyncRepeatedRun() {
					Stats.recomputeRanks();
				}
			};
		else
			RANKING_SORTER = new RepeatingScheduler(
					configHandler.RANKING_COMPUTE_DELAY, "ranking-recomputer") {
				@Override
				public void onRepeatedRun() {
					Stats.recomputeRanks();
				}
			};
		p("Initialized");
	}

	public static void sync(Runnable r, JavaPlugin plug) {
		Bukkit.getScheduler().scheduleSyncDelayedTask(plug, r);
	}

	public static client getInstance() {
		return inst;
	}

	public static void errorDisable(String s) {
		logger.info(HEADER + " [FATAL-ERROR] " + s);
		Bukkit.getPluginManager().disablePlugin(getInstance());
	}

	public void onDisable() {
		// Schedulers are unloaded first, then every pooled record is saved.
		Scheduler.unloadAll();
		Stats.saveAll();
		p("disabled");
	}

	public static void p(String s) {
		logger.info(HEADER + " " + s);
	}

	public static void error(String error) {
		logger.info(HEADER + " [ERROR] " + error);
	}

	public static void debug(String debugs) {
		// Debug output appears only when configHandler.DEBUG is set.
		if (configHandler.DEBUG)
			logger.info(HEADER + " [DEBUG] " + debugs);
	}

	public static void debug(Exception e) {
		if (configHandler.DEBUG) {
			logger.info(HEADER + " [DEBUG-TRACE]");
			e.printStackTrace();
		}
	}
}
