// Stand-in for the Bukkit server: a stack of items of one id and data value.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class ItemStack {
	private final int typeId;
	int amount;
	private final MaterialData data = new MaterialData();

	public ItemStack(int typeId, int amount) {
		this.typeId = typeId;
		this.amount = amount;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getAmount() {
		return amount;
	}

	public Material getType() {
		return typeId == 0 ? Material.AIR : Material.NOT_AIR;
	}

	public MaterialData getData() {
		return data;
	}
}
