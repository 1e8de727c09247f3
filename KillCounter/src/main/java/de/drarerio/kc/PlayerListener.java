/*
 * Turns each player death into stat changes: the victim gains a death, counted as PvP when a
 * killing player exists, and that killer gains a PvP kill, an optional announcement and a reward
 * check; reset-on-death then clears the victim.
 */
package de.drarerio.kc;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {

	public PlayerListener() {
		client.p("Listener registered");
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		Player p = e.getEntity();
		Player killer = p.getKiller();
		Stats stats = Stats.get(p);
		if (killer != null) {
			stats.addDeath(true);
			Stats kstats = Stats.get(killer);
			kstats.addKill(true);
			if (configHandler.ANNOUNCE_ON_KILL)
				util.sendMsg(killer,
						util.replaceArgs(configHandler.ANNOUNCE_MSG,
								new String[] { "%KILLS%" },
								new String[] { String
										.valueOf(kstats.getKills()[0]) }));
			if (configHandler.REWARD_ENABLED)
				proceedWithRewards(killer, kstats);
		} else
			stats.addDeath(false);
		if (configHandler.RESET_ON_DEATH)
			stats.reset();
	}

	private void proceedWithRewards(Player p, Stats s) {
		// Rewards every REWARD_KILLS-th total kill, e.g. with 5, kills 5 and 10 qualify but 7 does
		// not.
		if (s.getKills()[0] % configHandler.REWARD_KILLS == 0) {
			util.sendMsg(p, configHandler.REWARD_MSG);
			for (ItemStack st : configHandler.REWARD_ITEMS_PARSED)
				p.getInventory().addItem(st);
		}
	}

}
