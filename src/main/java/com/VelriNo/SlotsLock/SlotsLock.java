/*
 * A Bukkit plugin that locks configured player inventory slots, so their items cannot be clicked,
 * dropped or swapped into the off hand unless the player has a bypass permission. On enable it
 * makes the backup folder and config, copies the config to a timestamped backup, adds newer keys
 * to an old config, registers itself as the listener and caches the world-filter flag. Each
 * handler reads the slot list, world list, sound and message texts from the in-memory config on
 * every event. The cached isWorldEnabled flag changes only in onEnable and the reload command;
 * when true, locks apply only in worlds named in LockedSlotsWorlds.
 */
package com.VelriNo.SlotsLock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("unused")
public class SlotsLock extends JavaPlugin implements Listener {

	/**
	 * Set in onLoad, which Bukkit calls before onEnable, so createDirs and backup can build paths
	 * from it.
	 */
	public static String pluginPath;
	/**
	 * ANSI escape codes wrap console log lines; RESET ends the colour so later console output is
	 * not tinted.
	 */
	public static final String ANSI_RESET = "\u001B[0m";
	public static final String ANSI_BLACK = "\u001B[30m";
	public static final String ANSI_RED = "\u001B[31m";
	public static final String ANSI_CYAN = "\u001B[36m";
	public static final String ANSI_YELLOW = "\u001B[33m";
	public static final String ANSI_BLUE = "\u001B[34m";
	public static final String ANSI_PURPLE = "\u001B[35m";
	public static final String ANSI_WHITE = "\u001B[37m";
	/**
	 * Holds ActivateDiffrentWorlds and picks which branch each handler uses. It stays null until
	 * onEnable assigns it.
	 */
	Boolean isWorldEnabled;

	@Override
	public void onLoad() {
		// Absolute path of the plugin's data folder, kept in a static field for the path-building
		// helpers.
		pluginPath = this.getDataFolder().getAbsolutePath();
	}

	@Override
	public void onEnable() {
		// Order matters: createConfig writes config.yml if absent, backup then copies it, and
		// changeVersion runs last so the backup holds the file as it was before any update.
		this.createDirs();
		this.createConfig();
		this.backup();
		this.changeVersion();
		// Registers this object for its three @EventHandler methods.
		getServer().getPluginManager().registerEvents(this, this);
		// The in-memory config was first loaded in backup, before changeVersion wrote the file, so
		// keys changeVersion adds reach getConfig only after a reload.
		isWorldEnabled = getConfig().getBoolean("ActivateDiffrentWorlds");

	}

	@Override
	public void onDisable() {

	}

	private void createDirs() {
		try {
			// mkdirs also creates the missing data folder above backup. Errors are printed, not
			// rethrown, so enabling carries on.
			File dir = new File(pluginPath + File.separator + "/backup/");
			if (!dir.exists()) {
				dir.mkdirs();
				getLogger().info(ANSI_CYAN + "Backup directory created!" + ANSI_RESET);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createConfig() {
		try {
			if (!getDataFolder().exists()) {
				getDataFolder().mkdirs();
			}
			// saveDefaultConfig copies the config.yml bundled with the plugin only when no file
			// exists; the check here also picks the log message.
			File file = new File(getDataFolder(), "config.yml");
			if (!file.exists()) {
				getLogger().info(ANSI_CYAN + "Config.yml not found, creating!" + ANSI_RESET);
				saveDefaultConfig();
			} else {
				getLogger().info(ANSI_CYAN + "Config.yml found, loading!" + ANSI_RESET);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Adds the newer keys to a config file that has no ConfigVersion yet
	private void changeVersion() {
		// Works on the file on disk, not on getConfig, so Bukkit's cached copy is not changed by
		// this update.
		File configFile = new File(this.getDataFolder() + File.separator + "/config.yml");
		YamlConfiguration yamlConfigFile = YamlConfiguration.loadConfiguration(configFile);
		// A file that already has ConfigVersion is left alone, so the update runs once per config
		// file.
		if (!yamlConfigFile.contains("ConfigVersion")) {
			getLogger().info(ANSI_CYAN + "Found Old Version Of Config File" + ANSI_RESET);
			getLogger().info(ANSI_CYAN + "Updating Config File" + ANSI_RESET);
			// addDefault plus copyDefaults(true) writes Backup and ActivateDiffrentWorlds only
			// where they are missing, keeping the values an admin set. ConfigVersion and
			// LockedSlotsWorlds are set outright, so the saved file holds 1.1, not the 1.0
			// default, and any existing world list is replaced.
			yamlConfigFile.addDefault("ConfigVersion", 1.0);
			yamlConfigFile.addDefault("Backup", true);
			yamlConfigFile.addDefault("ActivateDiffrentWorlds", false);
			yamlConfigFile.set("ConfigVersion", 1.1);
			List<String> worlds = Arrays.asList("world", "world_nether", "world_the_end");
			yamlConfigFile.set("LockedSlotsWorlds", worlds);

			// Without copyDefaults the added defaults would not be written by save.
			yamlConfigFile.options().copyDefaults(true);
			getLogger().info(ANSI_CYAN + "Updated Config File" + ANSI_RESET);
			try {
				yamlConfigFile.save(configFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void backup() {
		// Day.month.year-hour.minute.second with dots, so the name carries no colons and stays a
		// valid file name. Backups made in different seconds get different names.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
		String date = df.format(new Date());
		if (getConfig().getBoolean("Backup")) {
			getLogger().info(ANSI_CYAN + "Backing up!" + ANSI_RESET);
			File configFile = new File(pluginPath, "config.yml");
			File backupFile = new File(
					pluginPath + File.separator + "/backup/configBackup-" + date + ".yml");
			try {
				// Files.copy without options fails with an IOException if the target exists, for
				// example when two enables fall in the same second; the error is printed and
				// startup continues.
				Files.copy(configFile.toPath(), backupFile.toPath());
				getLogger().info(ANSI_CYAN + "Backup Completed!" + ANSI_RESET);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			// Backup is off: looks for a backup named for the current second and logs either that
			// it exists or the advice to enable backups.
			File file = new File(getDataFolder(), "/backup/configBackup-" + date + ".yml");
			if (file.exists()) {
				getLogger().info(ANSI_CYAN + "Could not backup! File allready backed up!" + ANSI_RESET);
			} else {
				if (!(getConfig().getBoolean("Backup"))) {
					getLogger().info(ANSI_RED + "We recommend you to set Backup to true!" + ANSI_RESET);
				}
			}
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Access needs slotslock.help or slotslock.*, as the help page says. Any other sender, and
		// any other command name, gets the NoPerm text.
		if ((cmd.getName().equalsIgnoreCase("slotslock"))
				&& ((sender.hasPermission("slotslock.help")) || (sender.hasPermission("slotslock.*")))) {
			// With no arguments the help page is shown. The § codes are Minecraft colour codes
			// sent as they are.
			if (args.length == 0) {
				sender.sendMessage("§b§m--------§r§2[§aSlots§bLock§2]§b§m----------");
				sender.sendMessage("§aConfigure config.yml!");
				sender.sendMessage("§aYou can change messages and set Slots!");
				sender.sendMessage("§aDont worry there is info!");
				sender.sendMessage("§b§m--------§r§2[§aCommands§2]§b§m---------");
				sender.sendMessage("§a/SlotsLock, shows this.");
				sender.sendMessage("§a/SlotsLock Reload, Reloads the config.");
				sender.sendMessage("§b§m--------§r§2[§aPermissions§2]§b§m-------");
				sender.sendMessage("§aslotslock.* has all permissions.");
				sender.sendMessage("§aslotslock.bypass.* bypasses all slot locks.");
				sender.sendMessage("§aslotslock.bypass.(slot) bypasses the slot.");
				sender.sendMessage("§aslotslock.help gives access to /slotslock");
				sender.sendMessage("§aslotslock.reload gives access to /slotslock reload.");
				sender.sendMessage("§b§m--------------------------");
				sender.sendMessage("§2" + "  Author: " + "§a" + "Example" + "§2" + "Dev");
				sender.sendMessage("§b§m--------------------------");
				return true;
			}
			// Reload also needs slotslock.reload or slotslock.*. Returning false for any other
			// argument makes Bukkit show the command's usage text.
			if ((args[0].equalsIgnoreCase("reload"))
					&& ((sender.hasPermission("slotslock.reload")) || (sender.hasPermission("slotslock.*")))) {
				// reloadConfig rereads config.yml. The handlers read isWorldEnabled from the
				// field, not the config, so it has to be refreshed here as well.
				reloadConfig();
				isWorldEnabled = getConfig().getBoolean("ActivateDiffrentWorlds");
				sender.sendMessage("§b§m--------§r§2[§aSlots§bLock§2]§b§m----------");
				sender.sendMessage("        §aConfig Reloaded!");
				sender.sendMessage("§b§m--------------------------");
				sender.sendMessage("§2" + "Author: " + "§a" + "Example" + "§2" + "Dev");
				return true;
			} else {
				return false;
			}
		} else {
			// Turns & codes into § codes, so "&cNo" is shown as a red "No".
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPerm")));
			return true;
		}
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// There are four branches: a direct click on a locked slot (getSlot) and a number-key swap
		// into a locked hotbar slot (getHotbarButton) from either open inventory, each with and
		// without the world filter.
		// getHotbarButton is -1 when no number key was used, so that check matches only if -1 is
		// listed. The bypass node uses the slot number, for example slot 8 becomes
		// "slotslock.bypass.8".
		if ((event.getClickedInventory() instanceof PlayerInventory) && (isWorldEnabled)
				&& (getConfig().getList("LockedSlotsWorlds").contains(event.getWhoClicked().getWorld().getName()))
				&& (getConfig().getIntegerList("Slots-Locked").contains(event.getSlot()))
				&& (!event.getWhoClicked().hasPermission("slotslock.bypass." + event.getSlot()))
				&& (!event.getWhoClicked().hasPermission("slotslock.*"))) {
			// Cancelling keeps the item in its slot. The Sound value must name a Sound enum
			// constant, or valueOf throws IllegalArgumentException and the rest of this branch
			// does not run. Volume and pitch are both 10.0.
			event.setCancelled(true);
			((Player) event.getWhoClicked()).playSound(event.getWhoClicked().getLocation(),
					Sound.valueOf(getConfig().getString("Sound")), 10.0F, 10.0F);
			// The message is Prefix, then FirstColor and an arrow, then SecondColor and an arrow,
			// then the Inventory text, each with & codes translated; FirstColor "&a" turns the
			// first arrow green.
			event.getWhoClicked()
					.sendMessage(
							ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"))
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("FirstColor"))
									+ " ➤"
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("SecondColor"))
									+ "➤ "
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("Inventory")));
		} else if ((event.getClickedInventory() instanceof PlayerInventory) && (!isWorldEnabled)
				&& (getConfig().getIntegerList("Slots-Locked").contains(event.getSlot()))
				&& (!event.getWhoClicked().hasPermission("slotslock.bypass." + event.getSlot()))
				&& (!event.getWhoClicked().hasPermission("slotslock.*"))) {
			// The same lock when the world filter is off, so it applies in every world.
			event.setCancelled(true);
			((Player) event.getWhoClicked()).playSound(event.getWhoClicked().getLocation(),
					Sound.valueOf(getConfig().getString("Sound")), 10.0F, 10.0F);
			event.getWhoClicked()
					.sendMessage(
							ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"))
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("FirstColor"))
									+ " ➤"
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("SecondColor"))
									+ "➤ "
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("Inventory")));

		} else if ((event.getClickedInventory() != null) && (!isWorldEnabled)
				&& (getConfig().getIntegerList("Slots-Locked").contains(event.getHotbarButton()))
				&& (!event.getWhoClicked().hasPermission("slotslock.bypass." + event.getHotbarButton()))
				&& (!event.getWhoClicked().hasPermission("slotslock.*"))) {
			// This branch needs any non-null clicked inventory, not just the player's, so a
			// number-key swap into a locked hotbar slot is blocked while a chest is open. Clicks
			// outside the window have no clicked inventory and match no branch.
			event.setCancelled(true);
			((Player) event.getWhoClicked()).playSound(event.getWhoClicked().getLocation(),
					Sound.valueOf(getConfig().getString("Sound")), 10.0F, 10.0F);
			event.getWhoClicked()
					.sendMessage(
							ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"))
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("FirstColor"))
									+ " ➤"
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("SecondColor"))
									+ "➤ "
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("Inventory")));

		} else if ((event.getClickedInventory() != null) && (isWorldEnabled)
				&& (getConfig().getList("LockedSlotsWorlds").contains(event.getWhoClicked().getWorld().getName()))
				&& (getConfig().getIntegerList("Slots-Locked").contains(event.getHotbarButton()))
				&& (!event.getWhoClicked().hasPermission("slotslock.bypass." + event.getHotbarButton()))
				&& (!event.getWhoClicked().hasPermission("slotslock.*"))) {
			// Number-key branch with the world filter on: the player's current world name must be
			// in LockedSlotsWorlds.
			event.setCancelled(true);
			((Player) event.getWhoClicked()).playSound(event.getWhoClicked().getLocation(),
					Sound.valueOf(getConfig().getString("Sound")), 10.0F, 10.0F);
			event.getWhoClicked()
					.sendMessage(
							ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"))
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("FirstColor"))
									+ " ➤"
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("SecondColor"))
									+ "➤ "
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("Inventory")));

		}
	}

	@EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent event) {
		// A drop is matched by the selected hotbar slot (0 to 8), not by where the item came from.
		// With Slots-Locked [8] and slot 8 held, the drop is cancelled unless the player has
		// slotslock.bypass.8 or slotslock.*.
		if ((isWorldEnabled)
				&& (getConfig().getList("LockedSlotsWorlds").contains(event.getPlayer().getWorld().getName()))
				&& (getConfig().getIntegerList("Slots-Locked")
						.contains(event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission(
						"slotslock.bypass." + event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission("slotslock.*"))) {
			// Cancelling leaves the item in the player's hand. The message ends with the Drop
			// text.
			event.setCancelled(true);
			event.getPlayer().playSound(event.getPlayer().getLocation(),
					Sound.valueOf(getConfig().getString("Sound")), 10.0F, 10.0F);
			event.getPlayer()
					.sendMessage(
							ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"))
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("FirstColor"))
									+ " ➤"
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("SecondColor"))
									+ "➤ "
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("Drop")));
		} else if ((!isWorldEnabled) && (getConfig().getIntegerList("Slots-Locked").contains(
				event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission(
						"slotslock.bypass." + event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission("slotslock.*"))) {
			// Drop lock with the world filter off, so it applies in every world.
			event.setCancelled(true);
			event.getPlayer().playSound(event.getPlayer().getLocation(),
					Sound.valueOf(getConfig().getString("Sound")), 10.0F, 10.0F);
			event.getPlayer()
					.sendMessage(
							ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"))
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("FirstColor"))
									+ " ➤"
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("SecondColor"))
									+ "➤ "
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("Drop")));
		}
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
		// Pressing the swap key is matched against the selected hotbar slot, as for drops, so a
		// locked slot's item cannot move to the off hand.
		if ((isWorldEnabled)
				&& (getConfig().getList("LockedSlotsWorlds").contains(event.getPlayer().getWorld().getName()))
				&& (getConfig().getIntegerList("Slots-Locked")
						.contains(event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission(
						"slotslock.bypass." + event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission("slotslock.bypass."
						+ event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission("slotslock.*"))) {
			// The cancelled swap leaves both hands unchanged. The message ends with the Offhand
			// text.
			event.setCancelled(true);
			event.getPlayer().playSound(event.getPlayer().getLocation(),
					Sound.valueOf(getConfig().getString("Sound")), 10.0F, 10.0F);
			event.getPlayer()
					.sendMessage(
							ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"))
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("FirstColor"))
									+ " ➤"
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("SecondColor"))
									+ "➤ "
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("Offhand")));

		} else if ((!isWorldEnabled) && (getConfig().getIntegerList("Slots-Locked").contains(
				event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission(
						"slotslock.bypass." + event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission("slotslock.bypass."
						+ event.getPlayer().getInventory().getHeldItemSlot()))
				&& (!event.getPlayer().hasPermission("slotslock.*"))) {
			// Swap lock with the world filter off, so it applies in every world.
			event.setCancelled(true);
			event.getPlayer().playSound(event.getPlayer().getLocation(),
					Sound.valueOf(getConfig().getString("Sound")), 10.0F, 10.0F);
			event.getPlayer()
					.sendMessage(
							ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"))
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("FirstColor"))
									+ " ➤"
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("SecondColor"))
									+ "➤ "
									+ ChatColor.translateAlternateColorCodes('&',
											getConfig().getString("Offhand")));

		}
	}

}
