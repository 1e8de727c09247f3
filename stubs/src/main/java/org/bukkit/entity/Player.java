// Stand-in for the Bukkit server: an online player; what it is sent is printed and kept.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

public class Player implements Entity, CommandSender {
	private final String name;
	private final Location location;
	private final Set<String> permissions;
	private final PlayerInventory inventory = new PlayerInventory();
	private Player killer;
	/** Host side: every message this player received, as sent. */
	public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public Player(String name, Location location, Collection<String> permissions) {
		this.name = name;
		this.location = location;
		this.permissions = new HashSet<String>(permissions);
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location.clone();
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public boolean hasPermission(Permission perm) {
		return permissions.contains(perm.getName());
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** The stand-in has no game client to resend the inventory to. */
	public void updateInventory() {
	}

	/** The killer of this player's last death, or null. */
	public Player getKiller() {
		return killer;
	}

	/** Host side: set when the player dies. */
	public void setKiller(Player killer) {
		this.killer = killer;
	}
}
