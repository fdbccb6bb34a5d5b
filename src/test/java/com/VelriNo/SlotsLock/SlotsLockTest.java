package com.VelriNo.SlotsLock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Each test starts the stand-in server in a new folder on the built plug-in, as the start command does.
class SlotsLockTest {

	@TempDir
	File folder;
	File dataFolder;
	Server server;

	// Starts with the given config.yml (none when null) and typed lines; returns what the console shows
	String start(String config, String... lines) throws Exception {
		dataFolder = new File(folder, "plugins/SlotsLock");
		if (config != null) {
			dataFolder.mkdirs();
			Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		server.run(new File("target/classes"),
				new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
		return out.toString(StandardCharsets.UTF_8);
	}

	String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	File[] backups() {
		return new File(dataFolder, "backup").listFiles();
	}

	void assertShown(String console, String... texts) {
		for (String text : texts) {
			assertTrue(console.contains(text), text + " not in:\n" + console);
		}
	}

	@Test
	void firstStartCreatesConfigAndBackup() throws Exception {
		String console = start(null);
		assertShown(console, "Backup directory created!", "Config.yml not found, creating!", "Backing up!",
				"Backup Completed!");
		assertFalse(console.contains("Old Version"));
		String bundled = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(),
				StandardCharsets.UTF_8);
		assertEquals(bundled, read(new File(dataFolder, "config.yml")));
		assertEquals(1, backups().length);
		assertTrue(backups()[0].getName().matches("configBackup-\\d\\d\\.\\d\\d\\.\\d{4}-\\d\\d\\.\\d\\d\\.\\d\\d\\.yml"));
		assertEquals(bundled, read(backups()[0]));

		Player player = new Player(System.out);
		player.getInventory().setHeldItemSlot(8);
		PlayerDropItemEvent drop = new PlayerDropItemEvent(player);
		server.getPluginManager().callEvent(drop);
		assertTrue(drop.isCancelled(), "listeners are registered");
	}

	@Test
	void oldConfigIsBackedUpThenUpdated() throws Exception {
		String old = "Slots-Locked:\n- 8\nSound: ENTITY_VILLAGER_NO\nActivateDiffrentWorlds: true\n"
				+ "LockedSlotsWorlds:\n- lobby\n";
		String console = start(old);
		assertShown(console, "Found Old Version Of Config File", "Updated Config File");
		assertEquals(old, read(backups()[0]));
		Map<String, Object> updated = new Yaml().load(read(new File(dataFolder, "config.yml")));
		assertEquals(1.1, updated.get("ConfigVersion"));
		assertEquals(List.of("world", "world_nether", "world_the_end"), updated.get("LockedSlotsWorlds"));
		assertEquals(true, updated.get("Backup"));
		assertEquals(true, updated.get("ActivateDiffrentWorlds"), "an existing value stays");
		assertEquals(List.of(8), updated.get("Slots-Locked"));
	}

	@Test
	void backupFalseMakesNoCopy() throws Exception {
		String console = start("ConfigVersion: 1.1\nBackup: false\n");
		assertShown(console, "We recommend you to set Backup to true!");
		assertEquals(0, backups().length);
	}
}
