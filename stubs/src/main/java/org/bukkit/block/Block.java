// Stand-in for the Bukkit server: one block of a world; id 0 is air.
package org.bukkit.block;

public class Block {
	private int typeId;

	public int getTypeId() {
		return typeId;
	}

	/** Host side: sets what the block is. */
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
