package de.drarerio.kc;

import java.util.ArrayList;

public class Sort
{
	public static enum SortMode {ASCENDING, DESCENDING};
	
	/**
	 * Sorts the given list according to the given enum mode
	 * using a natural merge sort. Note: the given list is
	 * emptied by calling that method.
	 * 
	 * @param <T> must be assignable from Sort.SortItem
	 * @param list the list to be sorted. will be emptied!
	 * 
	 * @param mode {@link Sort.SortMode}
	 * 
	 * @return sorted list
	 */
	public static <T extends SortItem> ArrayList<T> sort(ArrayList<T> list, SortMode mode)
	{
		// Descending order is the ascending result reversed, so equal values also come out
		// reversed.
		ArrayList<T> r = nmsort(list);
		
		if(mode == SortMode.ASCENDING)
			return r;
		else
			return invert(r);
	}
	
	/**
	 * Sorts the given list using a natural merge sort
	 * 
	 * @param <T> must be assignable from Sort.SortItem
	 * @param list the list to be sorted. will be emptied!
	 * 
	 * @return sorted list
	 */
	private static <T extends SortItem> ArrayList<T> nmsort(ArrayList<T> list)
	{
		// The list must not be empty: with no runs, get(0) below throws.
		ArrayList<ArrayList<T>> r = solveRuns(list);
		
		while(r.size() > 1)
		{
			// Merges the first two runs and appends the result, until one run remains.
			ArrayList<T> 
				left = r.get(0),
				right = r.get(1),
				
				merged = merge(right, left)
				;
			
			r.add(merged);
			// merge empties both runs, so remove(Object) matches the two empty lists at the front,
			// never the merged one.
			r.remove(left);
			r.remove(right);
		}
		
		return r.get(0);
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends SortItem> ArrayList<ArrayList<T>> solveRuns(ArrayList<T> l)
	{
		ArrayList<ArrayList<T>> r = new ArrayList<ArrayList<T>>();
		
		ArrayList<T> c = new ArrayList<T>();
		
		while(!l.isEmpty())
		{
			if(l.size() < 2 || !l.get(1).isBiggerEqual(l.get(0)))
			{
				if(!l.isEmpty())
				{
					c.add(l.get(0));
					l.remove(0);
				}
				
				r.add((ArrayList<T>) c .clone());
				c.clear();
			}
			else
			{
				c.add(l.get(0));
				l.remove(0);
			}
		}
		
		return r;
	}
	
	/**
	 * Consumes both inputs. On a tie the element from the first argument goes first.
	 */
	private static <T extends SortItem> ArrayList<T> merge(ArrayList<T> left, ArrayList<T> right)
	{
		ArrayList<T> ret = new ArrayList<T>();
		
		while(!left.isEmpty() && !right.isEmpty())
		{
			if(left.get(0).isSmallerEqual(right.get(0)))
			{
				ret.add(left.get(0));
				left.remove(0);
			}
			else
			{
				ret.add(right.get(0));
				right.remove(0);
			}
		}
		
		while(!left.isEmpty())
		{
			ret.add(left.get(0));
			left.remove(0);
		}
		while(!right.isEmpty())
		{
			ret.add(right.get(0));
			right.remove(0);
		}
			
		return ret;
	}
	
	/**
	 * invert given list
	 * @return inverted list
	 */
	public static <T extends SortItem> ArrayList<T> invert(ArrayList<T> list)
	{
		ArrayList<T> r = new ArrayList<T>(list.size());
		
		for(int i = 0; i < list.size(); i++)
			r.add(list.get(list.size()-1-i));
		
		return r;
	}
	
	/**
	 * Items are compared by getRelatedValue alone.
	 */
	public static abstract class SortItem
	{
		public abstract double getRelatedValue();
		
		public final int compareTo(SortItem i)
		{
			if(this.getRelatedValue() < i.getRelatedValue())
				return -1;
			else if(this.getRelatedValue() > i.getRelatedValue())
				return 1;
			
			else
				return 0;
		}
		
		public final boolean isSmallerEqual(SortItem i)
		{
			int c = this.compareTo(i);
			
			if(c == 0 || c == -1)
				return true;
			else
				return false;
		}

		public final boolean isBiggerEqual(SortItem i)
		{
			int c = this.compareTo(i);
			
			if(c == 0 || c == 1)
				return true;
			else
				return false;
		}
	}
}
