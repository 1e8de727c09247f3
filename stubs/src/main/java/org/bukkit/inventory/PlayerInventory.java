// Stand-in for the Bukkit server: 36 slots and 4 armour slots; a stack holds up to 64 items.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
	private static final int MAX_STACK = 64;
	private final ItemStack[] contents = new ItemStack[36];
	private final ItemStack[] armor = new ItemStack[4];

	public ItemStack[] getContents() {
		return contents.clone();
	}

	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	/** Fills stacks of the same kind first, then empty slots; returns what did not fit, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i];
			int rest = item.getAmount();
			for (int pass = 0; pass < 2; pass++)
				for (int s = 0; s < contents.length && rest > 0; s++) {
					if (pass == 1 && contents[s] == null) {
						contents[s] = new ItemStack(item.getTypeId(), 0);
						contents[s].getData().setData(item.getData().getData());
					}
					if (contents[s] != null && same(contents[s], item.getTypeId(), item.getData().getData())) {
						int n = Math.min(rest, MAX_STACK - contents[s].amount);
						contents[s].amount += n;
						rest -= n;
					}
				}
			if (rest > 0) {
				ItemStack l = new ItemStack(item.getTypeId(), rest);
				l.getData().setData(item.getData().getData());
				left.put(i, l);
			}
		}
		return left;
	}

	/** Removes every stack of that id and data; returns how many items it removed. */
	public int clear(int id, int data) {
		int removed = 0;
		for (int s = 0; s < contents.length; s++)
			if (contents[s] != null && same(contents[s], id, data)) {
				removed += contents[s].amount;
				contents[s] = null;
			}
		return removed;
	}

	private static boolean same(ItemStack stack, int id, int data) {
		return stack.getTypeId() == id && stack.getData().getData() == data;
	}
}
