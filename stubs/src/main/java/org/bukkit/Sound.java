// Stand-in of the Bukkit API, not the real one: only the sounds that config.yml and its tries name.
package org.bukkit;

public enum Sound {
	ENTITY_VILLAGER_NO, BLOCK_ANVIL_LAND
}
