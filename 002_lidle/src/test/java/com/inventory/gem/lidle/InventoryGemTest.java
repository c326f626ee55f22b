package com.inventory.gem.lidle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the stand-in server in target/work on this part's classes and plugin.yml, as it loads a
 * jar, and plays the players line by line.
 */
public class InventoryGemTest {
	/**
	 * The display name as show prints it: quoted, after the gold and bold codes.
	 */
	static final String GEM = "\"\u00a76\u00a7lInventory Gem\"";
	static final String USAGE = "/invgem [buy <iron|gold|diamond|emerald>]";
	/**
	 * Nine materials, row by row. The ingot is the centre, at index 4.
	 */
	static final String IRON_CRAFT = "craft IRON_BLOCK IRON_BLOCK IRON_BLOCK IRON_BLOCK IRON_INGOT IRON_BLOCK IRON_BLOCK IRON_BLOCK IRON_BLOCK";
	static final String GOLD_CRAFT = "craft GOLD_BLOCK GOLD_BLOCK GOLD_BLOCK GOLD_BLOCK GOLD_INGOT GOLD_BLOCK GOLD_BLOCK GOLD_BLOCK GOLD_BLOCK";

	@Before
	public void newFolder() throws IOException {
		// Each test starts with no config, inventory files or joined players. The reversed walk
		// order deletes a folder's contents before the folder.
		for (String name : new String[] {"plugins", "players.txt"}) {
			if (new File(name).exists()) {
				try (Stream<Path> files = Files.walk(new File(name).toPath())) {
					files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
		}
	}

	/**
	 * Each call is one whole run, from enable to disable. Only plugins and players.txt carry over.
	 */
	static String play(String... lines) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedReader console = new BufferedReader(new StringReader(String.join("\n", lines)));
		new Server(new PrintStream(out, true, StandardCharsets.UTF_8)).run(List.of(new File("../classes")), console);
		return out.toString(StandardCharsets.UTF_8);
	}

	static File inventoryFile(String type, String player) {
		return new File("plugins/InventoryGem/inventories/" + type + "/" + Bukkit.getOfflinePlayer(player).getUniqueId() + ".yml");
	}

	@Test
	public void startWritesConfigHooksEconomyAndStops() throws IOException {
		String out = play();
		assertTrue(out, out.startsWith("[InventoryGem] InventoryGem v3.1 by Gemsmith enabled!\n[InventoryGem] [Debug] Economy enabled\n"));
		assertTrue(out, out.endsWith("[InventoryGem] InventoryGem v3.1 by Gemsmith disabled!\n"));
		assertTrue(new File("plugins/InventoryGem/config.yml").exists());
	}

	@Test
	public void opGetsOneGemOfEachKindOthersTheUsage() throws IOException {
		String out = play("op alice", "alice /invgem", "alice show", "bob /invgem", "bob show");
		assertTrue(out, out.contains("alice inventory:\n  0=IRON_INGOT x1 " + GEM + "\n  1=GOLD_INGOT x1 " + GEM
				+ "\n  2=DIAMOND x1 " + GEM + "\n  3=EMERALD x1 " + GEM + "\n"));
		assertTrue(out, out.contains("[bob] " + USAGE + "\nbob inventory:\nbob open: none\n"));
	}

	@Test
	public void buyTakesTheKindsPriceAndGivesAGem() throws IOException {
		// Iron costs 100, so 150 leaves 50, which is too little for gold.
		String out = play("money bob 150", "perm bob invgem.command.buy", "bob /invgem buy iron", "bob /invgem buy gold", "bob show");
		assertTrue(out, out.contains("[bob] \u00a7aBought one inventory gem for\u00a7c $100\n[bob] \u00a7cNot enough money!\n"
				+ "bob inventory:\n  0=IRON_INGOT x1 " + GEM + "\nbob open: none\n"));
	}

	@Test
	public void buyRefusesWithoutPermissionAndWithAnInvalidOrNoKind() throws IOException {
		String out = play("money bob 500", "bob /invgem buy iron", "perm bob invgem.command.buy", "bob /invgem buy ruby",
				"bob /invgem buy", "bob show");
		assertTrue(out, out.contains("[bob] \u00a7cYou do not have permission!\n[bob] \u00a7cInvalid parameter 'ruby'\n[bob] "
				+ USAGE + "\nbob inventory:\nbob open: none\n"));

		// These are 37 iron buys against 3700. After 36 the inventory is full and 100 is left. The
		// 37th is refused with no charge, as the closing deposit of 0 shows.
		String[] lines = new String[40];
		Arrays.fill(lines, "bob /invgem buy iron");
		lines[0] = "money bob 3700";
		lines[1] = "perm bob invgem.command.buy";
		lines[39] = "money bob 0";
		out = play(lines);
		assertTrue(out, out.contains("[bob] \u00a7cYour inventory is full!\nbob has 100.0\n"));
	}

	@Test
	public void buyWithoutAnEconomySaysSo() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Server server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
		// readLine runs before each line, so this clears the economy after onEnable hooked it. The
		// economy must stay a public static field of the main class.
		server.run(List.of(new File("../classes")), new BufferedReader(new StringReader("op bob\nbob /invgem buy iron")) {
			// as with no economy plugin: the enabled plugin's economy is cleared
			@Override
			public String readLine() throws IOException {
				try {
					server.getPluginManager().getPlugin("InventoryGem").getClass().getField("economy").set(null, null);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				return super.readLine();
			}
		});
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("[bob] \u00a7cNo economy plugin detected!\n"));
	}

	@Test
	public void rightClickOpensTheKindsInventory() throws IOException {
		String out = play("op alice", "alice /invgem", "alice hold 0", "alice use", "alice show", "alice close", "alice hold 1",
				"alice use", "alice show", "alice close", "alice hold 2", "alice use", "alice show", "alice close", "alice hold 3",
				"alice use", "alice show");
		assertTrue(out, out.contains("alice open \"\u00a76alice IRON_INGOT\" 9:"));
		assertTrue(out, out.contains("alice open \"\u00a76alice GOLD_INGOT\" 18:"));
		assertTrue(out, out.contains("alice open \"\u00a76alice DIAMOND\" 27:"));
		assertTrue(out, out.contains("alice open \"\u00a76alice EMERALD\" 36:"));
	}

	@Test
	public void rightClickAndFrameNeedTheirOwnPermissions() throws IOException {
		// Carol has the iron kind's permission but neither invgem.rightclick.use nor
		// invgem.itemframe.use. Both actions are refused, and this refusal keeps the frame from
		// turning.
		String out = play("perm carol invgem.use.iron", "carol " + IRON_CRAFT, "carol use", "carol frame", "carol show");
		assertTrue(out, out.contains("[carol] \u00a7cYou do not have permission!\n[carol] \u00a7cYou do not have permission!\n"
				+ "the frame stays\ncarol inventory:\n  0=IRON_INGOT x1 " + GEM + "\ncarol open: none\n"));
	}

	@Test
	public void aGemNeedsItsKindsPermissionAndOtherItemsDoNothing() throws IOException {
		// Here the right-click and frame permissions are held but not the kind's, and that refusal
		// lets the frame turn.
		String out = play("perm carol invgem.rightclick.use", "perm carol invgem.itemframe.use", "carol " + IRON_CRAFT, "carol use",
				"carol frame", "carol show", "carol hold 1", "carol use", "carol show", "perm carol invgem.use.iron", "carol hold 0",
				"carol use", "carol show");
		assertTrue(out, out.contains("[carol] \u00a7cYou do not have permission!\n[carol] \u00a7cYou do not have permission!\n"
				+ "the frame turns\ncarol inventory:\n  0=IRON_INGOT x1 " + GEM + "\ncarol open: none\n"));
		assertTrue(out, out.contains("carol inventory:\n  0=IRON_INGOT x1 " + GEM + "\ncarol open: none\ncarol inventory:"));
		assertTrue(out, out.contains("carol open \"\u00a76carol IRON_INGOT\" 9:"));
	}

	@Test
	public void aGemInAFrameOpensItsInventoryAndTheFrameStays() throws IOException {
		String out = play("op alice", "alice /invgem", "alice hold 3", "alice frame", "alice show");
		assertTrue(out, out.contains("the frame stays\n"));
		assertTrue(out, out.contains("alice open \"\u00a76alice EMERALD\" 36:"));
	}

	@Test
	public void contentsAreKeptPerPlayerAndKindAcrossARestart() throws IOException {
		// Slot 4, not 0, so the test shows that positions survive.
		play("op alice", "alice /invgem", "alice hold 2", "alice use", "alice put 4 DIAMOND_BLOCK 5", "alice close");
		// The file holds one base64 string covering all 27 slots, empty ones included.
		List<?> saved = YamlConfiguration.loadConfiguration(inventoryFile("DIAMOND", "alice")).getList("Inventory");
		assertEquals(1, saved.size());
		ItemStack[] contents = BukkitSerialization.itemStackArrayFromBase64((String) saved.get(0));
		assertEquals(27, contents.length);
		assertEquals(Material.DIAMOND_BLOCK, contents[4].getType());

		String out = play("op alice", "alice /invgem", "alice hold 2", "alice use", "alice show", "alice close", "alice hold 1",
				"alice use", "alice show", "op bob", "bob /invgem", "bob hold 2", "bob use", "bob show");
		assertTrue(out, out.contains("alice open \"\u00a76alice DIAMOND\" 27:\n  4=DIAMOND_BLOCK x5\n"));
		assertTrue(out, out.contains("alice open \"\u00a76alice GOLD_INGOT\" 18:\nbob inventory:"));
		assertTrue(out, out.contains("bob open \"\u00a76bob DIAMOND\" 27:\n[InventoryGem]"));

		// An unreadable file is kept, its text unchanged, at the same path plus .bak.
		Files.writeString(inventoryFile("DIAMOND", "alice").toPath(), "Inventory:\n- not base64!\n");
		play("op alice", "alice /invgem", "alice hold 2", "alice use", "alice close");
		assertEquals("Inventory:\n- not base64!\n", Files.readString(Path.of(inventoryFile("DIAMOND", "alice") + ".bak")));
	}

	@Test
	public void craftingMakesTheKindsGem() throws IOException {
		String out = play("alice " + GOLD_CRAFT, "alice craft IRON_BLOCK IRON_BLOCK IRON_BLOCK IRON_BLOCK GOLD_INGOT IRON_BLOCK IRON_BLOCK IRON_BLOCK IRON_BLOCK");
		assertTrue(out, out.contains("alice crafted GOLD_INGOT " + GEM + "\nalice crafted nothing\n"));
	}

	@Test
	public void aKindTurnedOffHasNoRecipeAndOpensNothing() throws IOException {
		new File("plugins/InventoryGem").mkdirs();
		Files.writeString(Path.of("plugins/InventoryGem/config.yml"), "iron-inv-gem: false\n");
		String out = play("op alice", "alice /invgem", "alice use", "alice show", "alice " + IRON_CRAFT, "alice " + GOLD_CRAFT);
		assertTrue(out, out.contains("alice open: none\nalice crafted nothing\nalice crafted GOLD_INGOT " + GEM + "\n"));
	}

	@Test
	public void withCraftingOffNothingIsCraftedButGemsStillOpen() throws IOException {
		new File("plugins/InventoryGem").mkdirs();
		Files.writeString(Path.of("plugins/InventoryGem/config.yml"), "allow-crafting: false\n");
		String out = play("op alice", "alice " + GOLD_CRAFT, "alice /invgem", "alice hold 1", "alice use", "alice show");
		assertTrue(out, out.contains("alice crafted nothing\n"));
		assertTrue(out, out.contains("alice open \"\u00a76alice GOLD_INGOT\" 18:"));
		assertFalse(out, out.contains("crafted GOLD_INGOT"));
	}

	@Test
	public void startConvertsTheV30FilesOfKnownPlayers() throws IOException {
		// This run only makes Alice join, so players.txt lists her and the next start finds her
		// files.
		play("alice show");
		YamlConfiguration converted = new YamlConfiguration();
		// This file is already in the base64 form, so one start sees both forms.
		converted.set("Inventory", List.of(BukkitSerialization.itemStackArrayToBase64(new ItemStack[9])));
		converted.save(inventoryFile("IRON_INGOT", "alice"));
		YamlConfiguration old = new YamlConfiguration();
		ItemStack gem = new ItemStack(Material.EMERALD, 2);
		ItemMeta meta = gem.getItemMeta();
		meta.setDisplayName("Shiny");
		meta.setLore(List.of("kept"));
		gem.setItemMeta(meta);
		// The old form is a list of items with null for an empty slot. Arrays.asList takes the
		// null, which List.of would refuse.
		old.set("Inventory", Arrays.asList(new ItemStack(Material.DIAMOND_BLOCK, 5), null, gem));
		old.save(inventoryFile("DIAMOND", "alice"));

		String out = play("op alice", "alice /invgem", "alice hold 2", "alice use", "alice show");
		// List positions become slots, so the null leaves slot 1 empty, and the emerald keeps its
		// name and lore at slot 2.
		assertTrue(out, out.contains("alice open \"\u00a76alice DIAMOND\" 27:\n  0=DIAMOND_BLOCK x5\n  2=EMERALD x2 \"Shiny\"\n"));
		List<?> saved = YamlConfiguration.loadConfiguration(inventoryFile("DIAMOND", "alice")).getList("Inventory");
		assertEquals(1, saved.size());
		assertTrue(BukkitSerialization.itemStackArrayFromBase64((String) saved.get(0))[2].isSimilar(gem));
	}

	@Test
	public void serializationKeepsEverySlotAndRefusesUnreadableText() throws IOException {
		ItemStack[] items = {null, new ItemStack(Material.GOLD_BLOCK, 3), null};
		ItemStack[] back = BukkitSerialization.itemStackArrayFromBase64(BukkitSerialization.itemStackArrayToBase64(items));
		assertEquals(3, back.length);
		assertEquals(null, back[0]);
		assertEquals(3, back[1].getAmount());
		assertTrue(back[1].isSimilar(items[1]));
		assertEquals(null, back[2]);
		// Each must come out as IOException, whether the decoder or the object stream refuses it.
		for (String text : new String[] {"not base64!", "bm90IGFuIG9iamVjdCBzdHJlYW0="}) {
			try {
				BukkitSerialization.itemStackArrayFromBase64(text);
				fail(text);
			} catch (IOException expected) {
			}
		}
	}
}
