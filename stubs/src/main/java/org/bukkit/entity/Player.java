// Stand-in of the Bukkit API, not the real one: the one typed-in player of the stand-in server, who has
// only the permission nodes granted to them and sees what they are sent on the console.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

	public final Set<String> permissions = new HashSet<>();
	public World world = new World("world");
	private final PlayerInventory inventory = new PlayerInventory();
	private final PrintStream out;

	public Player(PrintStream out) {
		this.out = out;
	}

	@Override
	public void sendMessage(String message) {
		out.println(message);
	}

	@Override
	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return new Location();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		out.println("Sound " + sound + " volume " + volume + " pitch " + pitch);
	}
}
