// Stand-in of the Bukkit API, not the real one.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {

	private int heldItemSlot;

	public int getHeldItemSlot() {
		return heldItemSlot;
	}

	public void setHeldItemSlot(int slot) {
		heldItemSlot = slot;
	}
}
