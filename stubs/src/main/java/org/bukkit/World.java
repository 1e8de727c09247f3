// Stand-in for the Bukkit server: a world of blocks, air unless the host sets one.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class World {
	private final String name;
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The online players in this world. */
	public List<Entity> getEntities() {
		List<Entity> in = new ArrayList<Entity>();
		for (Player p : Bukkit.getOnlinePlayers())
			if (p.getLocation().getWorld() == this)
				in.add(p);
		return in;
	}

	public synchronized Block getBlockAt(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		Block b = blocks.get(key);
		if (b == null)
			blocks.put(key, b = new Block());
		return b;
	}
}
