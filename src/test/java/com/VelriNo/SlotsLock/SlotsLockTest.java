/*
 * Drives the compiled plug-in end to end: start writes an optional config.yml, runs the stub
 * Server on target/classes with the given input, and returns everything it printed as one string.
 * Tests then check that text, the config.yml and backup files in the data folder, and the order of
 * cancelled events. The dataFolder field is set by start before the server runs, so editThenType,
 * read and backups only work during or after a start call.
 */
package com.VelriNo.SlotsLock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.yaml.snakeyaml.Yaml;

// Each test starts the stand-in server in a new folder on the built plug-in, as the start command does.
class SlotsLockTest {

	/**
	 * Texts as the plug-in sends them once colour codes have become a section sign plus code;
	 * LOCKED is only the prefix of lock messages, so tests append the message text.
	 */
	static final String HELP = "\u00A7aslotslock.help gives access to /slotslock";
	static final String NO_PERM = "\u00A7cYou do not have permission to do that!";
	static final String RELOADED = "\u00A7aConfig Reloaded!";
	static final String LOCKED = "\u00A72[\u00A7aSlots\u00A7bLock\u00A72]\u00A7a \u27A4\u00A7b\u27A4 \u00A7c";

	/**
	 * JUnit makes a fresh empty directory for each test, so no config or backup carries over
	 * between tests.
	 */
	@TempDir
	File folder;
	File dataFolder;

	// Starts with the given config.yml (none when null) and typed lines; returns what the console shows
	String start(String config, String... lines) throws Exception {
		return start(config, typed(lines));
	}

	String start(String config, InputStream input) throws Exception {
		// Must match the plugins/<name> folder that Server builds from the name in plugin.yml.
		dataFolder = new File(folder, "plugins/SlotsLock");
		if (config != null) {
			dataFolder.mkdirs();
			Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Returns only after the input runs out and onDisable has run; target/classes must already
		// hold the compiled plug-in and its plugin.yml.
		new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new File("target/classes"), input);
		return out.toString(StandardCharsets.UTF_8);
	}

	InputStream typed(String... lines) {
		return new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	// Writes config.yml when the server reads past the lines before, as if edited while it runs
	InputStream editThenType(String config, String... lines) {
		return new InputStream() {
			InputStream rest;

			@Override
			public int read() throws IOException {
				// rest is null only before the first read, so the file is written once, right when
				// the server first asks this stream for input; later reads come from the typed
				// lines.
				if (rest == null) {
					Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
					rest = typed(lines);
				}
				return rest.read();
			}
		};
	}

	String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	File[] backups() {
		return new File(dataFolder, "backup").listFiles();
	}

	// Whether each typed click, drop or swap was cancelled, in order
	List<Boolean> cancelled(String console) {
		// For example, "PlayerDropItemEvent cancelled" gives true; message and sound lines between
		// events are skipped.
		return console.lines().filter(line -> line.matches("\\w+Event (cancelled|went through)"))
				.map(line -> line.endsWith("cancelled")).toList();
	}

	void assertShown(String console, String... texts) {
		for (String text : texts) {
			assertTrue(console.contains(text), text + " not in:\n" + console);
		}
	}

	@Test
	void firstStartCreatesConfigAndBackup() throws Exception {
		String console = start(null, "hold 8", "drop");
		assertShown(console, "Backup directory created!", "Config.yml not found, creating!", "Backing up!",
				"Backup Completed!");
		assertFalse(console.contains("Old Version"));
		String bundled = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(),
				StandardCharsets.UTF_8);
		assertEquals(bundled, read(new File(dataFolder, "config.yml")));
		assertEquals(1, backups().length);
		assertTrue(backups()[0].getName().matches("configBackup-\\d\\d\\.\\d\\d\\.\\d{4}-\\d\\d\\.\\d\\d\\.\\d\\d\\.yml"));
		assertEquals(bundled, read(backups()[0]));
		assertEquals(List.of(true), cancelled(console), "listeners are registered");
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
		// The lobby list is replaced by the defaults, while ActivateDiffrentWorlds below keeps its
		// old value.
		assertEquals(List.of("world", "world_nether", "world_the_end"), updated.get("LockedSlotsWorlds"));
		assertEquals(true, updated.get("Backup"));
		assertEquals(true, updated.get("ActivateDiffrentWorlds"), "an existing value stays");
		assertEquals(List.of(8), updated.get("Slots-Locked"));
	}

	@Test
	void backupFalseMakesNoCopy() throws Exception {
		String console = start("ConfigVersion: 1.1\nBackup: false\n");
		assertShown(console, "We recommend you to set Backup to true!");
		// Zero rather than a null from listFiles means the backup folder is still created when
		// Backup is false.
		assertEquals(0, backups().length);
	}

	@ParameterizedTest
	@CsvSource({ "slotslock.help, true", "slotslock.*, true", "slotslock.reload, false" })
	void helpNeedsHelpOrStar(String node, boolean allowed) throws Exception {
		String console = start(null, "perm " + node, "/slotslock");
		assertEquals(allowed, console.contains(HELP));
		assertEquals(!allowed, console.contains(NO_PERM));
	}

	@Test
	void reloadReadsTheChangedFile() throws Exception {
		// Before the edit, click 8 in creative is cancelled; the edited file turns on the world
		// filter without listing worlds, so the bundled list applies: creative then goes through,
		// and world is cancelled again with the new sound.
		String console = start(null, new SequenceInputStream(
				typed("perm slotslock.help", "perm slotslock.reload", "world creative", "click 8"),
				editThenType("ConfigVersion: 1.1\nActivateDiffrentWorlds: true\nSound: BLOCK_ANVIL_LAND\n"
						+ "NoPerm: '&eChanged'\n", "/slotslock reload", "unperm slotslock.help", "/slotslock",
						"click 8", "world world", "click 8")));
		assertShown(console, RELOADED, "\u00A7eChanged", "Sound BLOCK_ANVIL_LAND");
		assertEquals(List.of(true, false, true), cancelled(console));
	}

	@Test
	void reloadNeedsItsNodeAndOtherWordsGetUsage() throws Exception {
		String console = start(null, "perm slotslock.help", "/slotslock reload", "/slotslock foo");
		assertFalse(console.contains(RELOADED));
		// Splitting with limit -1 and subtracting one counts the usage lines: one for reload
		// without its node, one for the unknown word.
		assertEquals(2, console.split("/slotslock \\[reload\\]", -1).length - 1);
	}

	@Test
	void clicksOnLockedSlotsAreCancelled() throws Exception {
		// click 3 8 presses hotbar key 8 on slot 3; a chest slot goes through unless key 8 is
		// pressed with it.
		String console = start(null, "click 8", "click 3 8", "click 3", "click chest 8",
				"click chest 3 8");
		assertEquals(List.of(true, true, false, false, true), cancelled(console));
		assertShown(console, "Sound ENTITY_VILLAGER_NO volume 10.0 pitch 10.0", LOCKED + "This slot is locked!");
	}

	@ParameterizedTest
	@CsvSource({ "drop, You can not drop items from this slot!",
			"swap, You can not move items from this slot to your off hand!" })
	void dropAndSwapFromHeldLockedSlotAreCancelled(String action, String text) throws Exception {
		String console = start(null, action, "hold 8", action);
		assertEquals(List.of(false, true), cancelled(console));
		assertShown(console, "Sound ENTITY_VILLAGER_NO", LOCKED + text);
	}

	@Test
	void bypassNodesLetThrough() throws Exception {
		// bypass.3 does not free slot 8, so the first click stays cancelled; bypass.8 and then
		// slotslock.* each let click, key move, drop and swap through.
		String console = start(null, "hold 8", "perm slotslock.bypass.3", "click 8", "perm slotslock.bypass.8",
				"click 8", "click 3 8", "drop", "swap", "unperm slotslock.bypass.8", "perm slotslock.*", "click 8",
				"click 3 8", "drop", "swap");
		assertEquals(List.of(true, false, false, false, false, false, false, false, false), cancelled(console));
	}

	@Test
	void worldFilterLocksOnlyListedWorlds() throws Exception {
		String console = start("ConfigVersion: 1.1\nActivateDiffrentWorlds: true\n", "hold 8", "click 8",
				"click 3 8", "drop", "swap", "world world_nether", "click 8", "world creative", "click 8", "click 3 8",
				"drop", "swap");
		assertEquals(List.of(true, true, true, true, true, false, false, false, false), cancelled(console));
	}

	@Test
	void unknownSoundStillCancels() throws Exception {
		String console = start("ConfigVersion: 1.1\nSound: NO_SUCH_SOUND\n", "click 8");
		assertEquals(List.of(true), cancelled(console));
		// The handler's failure is logged through the stub PluginManager, yet the event still ends
		// cancelled.
		assertShown(console, "Could not pass event InventoryClickEvent");
	}
}
