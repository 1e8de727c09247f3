/*
 * Looks up values by exact key in a list of pairs, returning the first match or null.
 */
package de.drarerio.kc;

import java.util.ArrayList;

public class PropertyHelper
{	
	private ArrayList<PhantomProperty> list;

	public PropertyHelper(ArrayList<PhantomProperty> list)
	{
		this.list = list;
	}
	
	public String get(String key)
	{
		for(PhantomProperty p : list)
			if(p.key.equals(key))
				return p.value;
		
		return null;
	}
}
