// Stand-in of the Bukkit API, not the real one.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {

	private final Player whoClicked;
	private final Inventory clickedInventory;
	private final int slot;
	private final int hotbarButton;

	// hotbarButton is the number key 0-8 pressed with the click, or -1
	public InventoryClickEvent(Player whoClicked, Inventory clickedInventory, int slot, int hotbarButton) {
		this.whoClicked = whoClicked;
		this.clickedInventory = clickedInventory;
		this.slot = slot;
		this.hotbarButton = hotbarButton;
	}

	public Player getWhoClicked() {
		return whoClicked;
	}

	public Inventory getClickedInventory() {
		return clickedInventory;
	}

	public int getSlot() {
		return slot;
	}

	public int getHotbarButton() {
		return hotbarButton;
	}
}
