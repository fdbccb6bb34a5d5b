// Stand-in of the Bukkit API, not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerSwapHandItemsEvent extends PlayerEvent {

	public PlayerSwapHandItemsEvent(Player player) {
		super(player);
	}
}
