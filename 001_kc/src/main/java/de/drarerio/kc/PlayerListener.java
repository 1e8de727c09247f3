/*
 * Updates kill and death counts on each player death and hands out configured reward items. A
 * death with a killer counts as PvP for both players; any other death counts only toward the
 * victim's total deaths.
 */
package de.drarerio.kc;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener
{

	public PlayerListener()
	{
		client.p("Listener registered");
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent e)
	{
		Player p = e.getEntity();
		
		Player killer = p.getKiller();
		
		Stats 
			stats = Stats.get(p),
			kstats
			;
		
		if(killer != null) {
			stats.addDeath(true);
			
			kstats = Stats.get(killer);
			kstats.addKill(true);
			
			if(configHandler.REWARD_ENABLED)
				proceedWithRewards(killer, kstats);
		}
		
		else
			stats.addDeath(false);
	}

	private void proceedWithRewards(Player p, Stats s)
	{
		// Rewards come on every REWARD_KILLS-th total kill, checked after the kill is counted;
		// with 10, kills 10 and 20 qualify. REWARD_KILLS must not be zero.
		if(s.getKills()[0] % configHandler.REWARD_KILLS == 0) 
		{
			util.sendMsg(p, configHandler.REWARD_MSG);
			
			for(ItemStack st : configHandler.REWARD_ITEMS_PARSED)
				p.getInventory().addItem(st);
		}
	}
}
