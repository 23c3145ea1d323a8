/*
 * Each test builds a server in a fresh temporary folder, loads the plug-in from target/classes and
 * drives it with text lines: server.line runs a command or a host action and returns the output
 * lines, and server.tick advances the clock and returns what was sent meanwhile. Output meant for
 * a player starts with that player's name and a colon. The last tests call EntityWatchTPS,
 * EntityWatchUpdateChecker and getOnlyNumerics directly, reading update feeds from files written
 * into the test folder.
 */
package com.hm.ew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Tests of EntityWatch loaded as the stand-in server loads it, from target/classes through
 * plugin.yml and onEnable, in a fresh server folder: one a job, then the rules they rest on.
 */
public class EntityWatchTest
{
	// Server folder of the test
	@TempDir
	File folder;

	// Server of the test
	private StandInServer server;

	// Starts a server whose config.yml is the shipped one, no update check and the given lines
	private EntityWatch start(String... settings) throws Exception
	{
		this.server = new StandInServer(this.folder);
		// Files.writeString fails when the parent folder is missing, so the plug-in's data folder
		// is made first; saveDefaultConfig then finds this file and leaves it alone.
		this.config().getParent().toFile().mkdirs();
		// The extra settings follow the shipped lines and the update-check line, joined by line
		// breaks.
		Files.writeString(this.config(), Files.readString(Path.of("target/classes/config.yml")) + "checkForUpdate: false\n" + String.join("\n", settings));
		return (EntityWatch) this.server.loadPlugin(new File("target/classes"));
	}

	// The plug-in's config.yml
	private Path config()
	{
		// The data folder sits under the server folder's plugins folder, named after the plug-in.
		return this.folder.toPath().resolve("plugins/EntityWatch/config.yml");
	}

	// Writes a files feed whose newest file is the given version, and gives its address
	private String feed(String version) throws Exception
	{
		Path feed = this.folder.toPath().resolve("files.rss");
		// The first item is the one read; its title's last word "v1.2" becomes version "1.2", and
		// the older second item must be ignored.
		Files.writeString(feed, "<rss><channel><title>EntityWatch files</title><item><title>EntityWatch v" + version + "</title><link>https://example.org/" + version + "</link></item><item><title>EntityWatch v0.1</title><link>old</link></item></channel></rss>");
		// A file URI lets URL.openStream read the feed without a network.
		return feed.toUri().toString();
	}

	@Test
	public void enableWritesTheShippedLevelsAndTheKeysItFillsIn() throws Exception
	{
		// No config.yml is written here, so whatever the file holds after loading comes from the
		// plug-in itself, including checkForUpdate: true.
		this.server = new StandInServer(this.folder);
		this.server.loadPlugin(new File("target/classes"));
		String config = Files.readString(this.config());
		for (String setting : List.of("entityItemsAlertLevel: 1000", "entityItemframeAlertLevel: 200", "entityOtherAlertLevel: 500", "checkForUpdate: true", "entityGolemAlertLevel: 200", "entityVillagerAlertLevel: 500", "entityEnderdragonAlertLevel: 5", "entitySquidAlertLevel: 200", "- your_world_1", "autoCommands: []", "tpsMeter: true", "autoDelay: 900"))
		{
			assertTrue(config.contains(setting), setting);
		}
	}

	@Test
	public void helpAndInvalidSubcommand() throws Exception
	{
		this.start();
		List<String> help = this.server.line("ew");
		assertTrue(help.get(0).contains("EntityWatch §lv1.0"));
		assertTrue(help.get(10).contains("Types: "));
		List<String> invalid = this.server.line("ew foo");
		assertTrue(invalid.get(0).endsWith("Invalid command. Please use:"));
		// An unknown subcommand gets another header, the same nine command lines and no types
		// line, hence ten lines in all.
		assertEquals(help.subList(1, 10), invalid.subList(1, 10));
		assertEquals(10, invalid.size());
	}

	@Test
	public void playerWithoutPermissionIsRefusedThenShownTheUsage() throws Exception
	{
		this.start();
		// Joined without op, so bob lacks entitywatch.use.
		this.server.line("join bob");
		assertEquals(List.of("bob: §cYou do not have permission to use EntityWatch (permission entitywatch.use).", "bob: /ew [lag|reload|autostop|list|clear|trim|tp|exclude|include]"), this.server.line("bob: ew list"));
	}

	@Test
	public void listShowsChunksAtTheCountAndEachWorldNotExcluded() throws Exception
	{
		// Block x and z are shifted right by 4 to give the chunk: 5,5 is chunk 0,0 and 40,40 is
		// chunk 2,2.
		this.start("excludedWorlds: [world_nether]");
		this.server.line("spawn world Item 5 10 5 4");
		this.server.line("spawn world Item 40 70 40 2");
		this.server.line("spawn world_nether Item 5 70 5 4");
		this.server.line("spawn world_the_end Slime 1 70 1 3");
		List<String> lines = this.server.line("ew list 3 item");
		assertEquals("§7[§c•EntityWatch•§7] §fScanning loaded chunks for §63+ item§f entities:", lines.get(0));
		assertEquals("§7[§c•§7] §f§a--( §aworld )--", lines.get(1));
		// Only the chunk with 4 items reaches the count of 3; the nether is excluded and the end's
		// slimes are not items.
		assertEquals("§7[§c1§7] §fFound §64 item§f entities. Chunk: x=5, y=10, z=5", lines.get(2));
		// The world summary still counts all 6 items, the listed 4 and the unlisted 2.
		assertTrue(lines.get(3).startsWith("§7[§c•§7] §f§76 items | §70 item frames | "));
		assertEquals("§7[§c•§7] §f§a--( §aworld_the_end )--", lines.get(4));
		// The 3 slimes are counted as monsters, and the end gets only its header and summary,
		// making six lines.
		assertTrue(lines.get(5).contains(" | §73 monsters | "));
		assertEquals(6, lines.size());
	}

	@Test
	public void clearRemovesTheTypeFromChunksAtTheCount() throws Exception
	{
		this.start();
		this.server.line("spawn world Item 5 10 5 4");
		this.server.line("spawn world Monster 5 70 5");
		this.server.line("spawn world Item 40 70 40 2");
		List<String> lines = this.server.line("ew clear 3 item");
		// The reported y is the mean over the chunk's five entities: (4 × 10 + 70) / 5 = 22.
		assertEquals("§7[§c•§7] §fCleared §64 item§f entities. Chunk: x=5, y=22, z=5", lines.get(2));
		// The 2 items of chunk 2,2 stay below the count, and the monster is not an item.
		assertTrue(lines.get(3).contains("§72 items | "));
		assertTrue(lines.get(3).contains("§71 monsters | "));
	}

	@Test
	public void trimLeavesExactlyTheLimit() throws Exception
	{
		this.start();
		this.server.line("spawn world Monster 5 70 5 6");
		this.server.line("spawn world Animals 5 70 5 2");
		List<String> lines = this.server.line("ew trim 2 monster");
		// Trimming to 2 of 6 monsters removes 4.
		assertEquals("§7[§c•§7] §fCleared §64 monster§f entities. Chunk: x=5, y=70, z=5", lines.get(2));
		assertTrue(this.server.line("ew list 0").get(3).contains("§72 animals | §70 golems | §70 villagers | §70 squids | §72 monsters"));
	}

	@Test
	public void tpMovesThePlayerToAListedChunkAboveTheStone() throws Exception
	{
		this.start();
		this.server.line("join alice op");
		// Teleport needs a list already made by this sender.
		assertEquals(List.of("alice: §7[§c•§7] §f§7Please use the list command first."), this.server.line("alice: ew tp 1"));
		this.server.line("spawn world Item 100 10 100 3");
		this.server.line("alice: ew list 3");
		assertEquals(List.of("alice: §7[§c•§7] §f§7No chunk 2 in the last list."), this.server.line("alice: ew tp 2"));
		// The item lies at y 10, inside the stone below y 64, so the player is raised.
		assertEquals(List.of("alice: §7[§c•§7] §f§7Not a safe location to teleport, moving upwards."), this.server.line("alice: ew tp 1"));
		// The first air block above the stone is y 64; x and z are kept.
		assertEquals(List.of("alice is in world at 100 64 100"), this.server.line("where alice"));
	}

	@Test
	public void excludeAndIncludeSaveTheListAndIncludeMatchesAsTheScans() throws Exception
	{
		this.start();
		this.server.line("spawn world_nether Item 5 70 5");
		// Excluded twice, and with other case: one include takes every entry
		this.server.line("ew exclude world_nether");
		this.server.line("ew exclude World_Nether");
		// The second entry is stored with the case it was given.
		assertTrue(Files.readString(this.config()).contains("- World_Nether"));
		// The nether is left out although only the other-case spelling was typed.
		assertFalse(String.join("\n", this.server.line("ew list 1")).contains("world_nether"));
		assertTrue(this.server.line("ew include world_nether").get(0).contains("World included successfully"));
		// Every entry matching while ignoring case is removed, both spellings here.
		assertFalse(Files.readString(this.config()).toLowerCase().contains("world_nether"));
		assertTrue(this.server.line("ew list 1").contains("§7[§c•§7] §f§a--( §aworld_nether )--"));
		assertTrue(this.server.line("ew include world_nether").get(0).contains("World not found"));
	}

	@Test
	public void reloadReadsChangedLevelsAndAutostopStopsTheTasks() throws Exception
	{
		this.start("autoCommands: [list 1]", "autoDelay: 1");
		this.server.line("spawn world Item 5 70 5 2");
		assertTrue(this.server.line("ew list").get(2).contains("§72 items"));
		// At level 1000 the 2 items show grey; at level 2 they show red, so a count equal to the
		// level alerts.
		Files.writeString(this.config(), Files.readString(this.config()).replace("entityItemsAlertLevel: 1000", "entityItemsAlertLevel: 2"));
		this.server.line("ew reload");
		assertTrue(this.server.line("ew list").get(2).contains("§c2 items"));
		// An autoDelay of 1 gives output within 20 ticks.
		assertFalse(this.server.tick(20).isEmpty());
		this.server.line("ew autostop");
		assertEquals(List.of(), this.server.tick(40));
	}

	@Test
	public void lagIsDisabledWithoutTheMeterAndShowsFiguresWithIt() throws Exception
	{
		this.start("tpsMeter: false");
		assertEquals(List.of("§7[§c•EntityWatch•§7] §f§7TPS meter disabled in §oEntityWatch/config.yml"), this.server.line("ew lag"));
		// A second server replaces the first and the config is rewritten without tpsMeter: false.
		this.start();
		this.server.tick(601);
		assertTrue(this.server.line("ew lag").get(0).startsWith("§7[§c•EntityWatch•§7] §f§7TPS (last 30s, 2m, 5m): §"));
	}

	@Test
	public void autoCommandsRunAfterTheDelayAndTellTheOperators() throws Exception
	{
		this.start("autoCommands: [list 1]", "autoDelay: 2");
		this.server.line("join alice op");
		this.server.line("join bob");
		// An autoDelay of 2 means 40 ticks: nothing after 39, the run on the 40th.
		assertEquals(List.of(), this.server.tick(39));
		List<String> lines = this.server.tick(1);
		assertEquals("§7[§c•EntityWatch•§7] §fScanning loaded chunks for §61+§f entities:", lines.get(0));
		assertEquals("alice: §7[§c•§7] §7Entity Watch auto commands processed.", lines.get(lines.size() - 1));
		// bob is not an operator, so he is not told.
		assertFalse(String.join("\n", lines).contains("bob: "));
	}

	@Test
	public void joinAlertsTellStaffOfCrowdedTypesAndANewerVersion() throws Exception
	{
		EntityWatch plugin = this.start("entityItemsAlertLevel: 3", "excludedWorlds: [world_the_end]");
		this.server.line("spawn world Item 5 70 5 3");
		this.server.line("spawn world_nether Item 5 70 5 2");
		this.server.line("spawn world_the_end Item 5 70 5 3");
		// world reaches the level of 3; the nether's 2 are below it and the end is excluded
		// despite its 3.
		assertEquals(List.of("alice joined the game", "alice: §7[§c•EntityWatch•§7] §f§cAlert: §fOver 3 dropped item entities have been detected in: world"), this.server.line("join alice op"));
		assertEquals(List.of("bob joined the game"), this.server.line("join bob"));
		// With a newer version in the feed, its version and link come first
		EntityWatchUpdateChecker checker = new EntityWatchUpdateChecker(plugin, this.feed("9.9"));
		plugin.setUpdateChecker(checker);
		// 9.9 differs from the plug-in's 1.0, so the update notice is turned on.
		plugin.setUpdateNeeded(checker.updateNeeded());
		List<String> lines = this.server.line("join carol op");
		assertEquals("carol: §7[§c•EntityWatch•§7] §f§fNew version available: v9.9 Download at: ", lines.get(1));
		assertEquals("carol: §fhttps://example.org/9.9", lines.get(2));
	}

	@Test
	public void tpsFiguresAreTheMeansOfTheLatestOneFourAndTenIntervals()
	{
		EntityWatchTPS meter = new EntityWatchTPS();
		long time = 0, second = 1000000000L;
		// The first measure only stores the start time.
		meter.measure(time);
		// Seven intervals of 40 TPS, three of 10, one of 20: the oldest falls out of the ten kept
		for (long seconds : new long[] { 15, 15, 15, 15, 15, 15, 15, 60, 60, 60, 30 })
		{
			// Each figure is 600 ticks over the interval: 15 s gives 40, 60 s gives 10, 30 s gives
			// 20.
			meter.measure(time += seconds * second);
		}
		// The ten kept, newest first, are 20, 10, 10, 10 and six of 40; the oldest 40 fell out,
		// replacing any figures earlier tests left in the shared list.
		assertEquals(20, EntityWatchTPS.get30sTPS(), 1e-9);
		// (20 + 10 + 10 + 10) / 4 = 12.5.
		assertEquals(12.5, EntityWatchTPS.get2mTPS(), 1e-9);
		// (20 + 30 + 6 × 40) / 10 = 29.
		assertEquals(29, EntityWatchTPS.get5mTPS(), 1e-9);
		// A new meter's first run only starts its own interval
		new EntityWatchTPS().measure(time + 999 * second);
		// The new instance had no previous run, so the shared figures are unchanged.
		assertEquals(20, EntityWatchTPS.get30sTPS(), 1e-9);
	}

	@Test
	public void updateCheckerReadsTheNewestFileOfTheFeed() throws Exception
	{
		EntityWatch plugin = this.start();
		EntityWatchUpdateChecker checker = new EntityWatchUpdateChecker(plugin, this.feed("1.2"));
		// 1.2 differs from the plug-in's version 1.0.
		assertTrue(checker.updateNeeded());
		assertEquals("1.2", checker.getVersion());
		assertEquals("https://example.org/1.2", checker.getUrl());
		// The plug-in's own version, and an address that cannot be read
		assertFalse(new EntityWatchUpdateChecker(plugin, this.feed("1.0")).updateNeeded());
		// Opening a missing file throws, which the checker logs and turns into false.
		assertFalse(new EntityWatchUpdateChecker(plugin, this.folder.toURI() + "missing.rss").updateNeeded());
	}

	@Test
	public void onlyNumericsDropsSignsAndLetters()
	{
		assertEquals("", EntityWatch.getOnlyNumerics("abc"));
		// The minus sign is dropped with the letters, so only the digit is left.
		assertEquals("3", EntityWatch.getOnlyNumerics("-3"));
	}
}
