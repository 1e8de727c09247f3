/*
 * Holds two corner locations chosen by id: id 1 sets the first corner and any other id sets the
 * second.
 */
package de.drarerio.kc;

import org.bukkit.Location;
import org.bukkit.World;

public class Selection
{
	private Location l1, l2;
	
	public boolean isInWorld(World w)
	{
		return l1.getWorld() == w && l2.getWorld() == w;
	}
	
	public void setLocation(int id, Location l)
	{
		if(id == 1)
			l1 = l;
		else
			l2 = l;
	}
	
	public Location[] getLocations()
	{
		return new Location[] {l1,l2};
	}
	
	public boolean isFull()
	{
		if(l1 == null || l2 == null)
			return false;
		
		return true;
	}
	
	/**
	 * Only the first corner is checked.
	 */
	public boolean isHalf()
	{
		if(l1 != null)
			return true;
		return false;
	}
}
