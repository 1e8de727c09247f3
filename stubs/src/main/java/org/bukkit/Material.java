// Stand-in for the Bukkit server: an item's kind, told apart only as air or not.
package org.bukkit;

public enum Material {
	AIR, NOT_AIR
}
