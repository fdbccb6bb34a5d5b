// Stand-in of the Bukkit API, not the real one: an inventory that is not a player's, such as a chest.
package org.bukkit.inventory;

public class Inventory {
}
