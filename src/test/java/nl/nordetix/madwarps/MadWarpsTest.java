/*
 * Each test starts the console Server from stubs in a fresh temporary folder, feeds it console
 * lines, and checks what it prints and what config.yml and lang.yml hold afterwards. A run() loads
 * the plug-in named by plugin.yml, enables it, replays the lines and disables it. Only files in
 * the folder carry state from one run to the next; players and their permissions do not. Lines use
 * the forms "join", "move", "perm", "wait" in seconds at 20 ticks each, "Name /command",
 * "/command" for the console, "debug" and "stop".
 */
package nl.nordetix.madwarps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs MadWarps on the stand-in server as the start does, feeding console lines and reading what
 * is printed.
 */
public class MadWarpsTest {

	/**
	 * Where config.yml keeps Alice's warps
	 */
	private static final String ALICE = "warps." + UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8)) + ".";

	/**
	 * A new empty root for each test, so the plug-in starts without config.yml or lang.yml unless
	 * write() puts one there before the first run.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Joins the lines with newlines so that the server reads them one by one until "stop" or the
	 * end of input. Server.run prints an exception from a line to standard error, not into this
	 * output, so a failing line shows only as missing text.
	 */
	private String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// UTF-8 on both sides keeps the section sign of colour codes as one character when the
		// output is read back.
		new Server(folder.getRoot(), new PrintStream(out, true, "UTF-8"))
				.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return out.toString("UTF-8");
	}

	/**
	 * The data folder is plugins/<name> under the root, with the name from plugin.yml; these paths
	 * expect MadWarps.
	 */
	private File file(String name) {
		return new File(folder.getRoot(), "plugins/MadWarps/" + name);
	}

	private void write(String name, String... lines) throws Exception {
		// The folder must exist first, because write() runs before any run() has made it.
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A line of the built-in grey text sent to a player
	 */
	private static String said(String player, String text) {
		// The section sign followed by 7 is grey, as the default texts of lang.yml start with &7,
		// so said("Alice", "Hi") gives "[Alice] §7Hi" and a newline.
		return "[" + player + "] \u00A77" + text + "\n";
	}

	@Test
	public void enableWritesConfigAndEveryMessage() throws Exception {
		// Even with no lines, the plug-in is enabled and disabled, which is enough to write both
		// files with their defaults.
		run();
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
		assertEquals("STOP, WARMUP", config.getString("warp delay.methodList"));
		assertEquals("STOP", config.getString("warp delay.method"));
		assertEquals(10, config.getInt("warp delay.time"));
		assertFalse(config.getBoolean("permissions.enabled"));
		YamlConfiguration language = YamlConfiguration.loadConfiguration(file("lang.yml"));
		// Each public field name of Lang must appear as a key of lang.yml.
		for(Field field : Lang.class.getFields()) {
			assertTrue(field.getName(), language.contains(field.getName()));
		}
	}

	@Test
	public void setStoresLowercasedNameAtThePlayersPlace() throws Exception {
		// Alice is alone, so she warps at once. "Home" is stored and found as "home", and the
		// teleport prints block coordinates, floored: 30.7 becomes 30.
		String out = run("join Alice", "move Alice 30.7 70 -5", "Alice /madwarps set Home", "Alice /madwarps set",
				"move Alice 0 64 0", "Alice /madwarps home");
		assertTrue(out, out.contains(said("Alice", "Your warp is created")));
		assertTrue(out, out.contains(said("Alice", "You need to give an name to delete or set!")));
		assertTrue(out, out.endsWith("Alice teleported to world 30 70 -5\n"));
	}

	@Test
	public void listShowsCountsAndNames() throws Exception {
		// Before any warp the list gives the no-warps line; after one, it counts 1 of the default
		// maximum of 5 and ends the names with ", ".
		String out = run("join Alice", "Alice /madwarps list", "Alice /madwarps set home", "Alice /madwarps list");
		assertTrue(out, out.startsWith(said("Alice", "You dont have any warps")));
		assertTrue(out, out.endsWith(said("Alice", "You currently used 1 of your maximum of 5 warps")
				+ said("Alice", "Your warps are home, ")));
	}

	@Test
	public void deleteRemovesTheWarp() throws Exception {
		// An unknown name, a missing name and "HOME" in capitals are tried in turn; the capitals
		// still remove "home", as the closing list shows.
		String out = run("join Alice", "Alice /madwarps set home", "Alice /madwarps delete nowhere",
				"Alice /madwarps delete", "Alice /madwarps delete HOME", "Alice /madwarps list");
		assertTrue(out, out.endsWith(said("Alice", "You dont have an warp with this name")
				+ said("Alice", "You need to give an name to delete or set!")
				+ said("Alice", "Your warp is removed, if it was already there") + said("Alice", "You dont have any warps")));
	}

	@Test
	public void helpUsesTheTypedLabel() throws Exception {
		// The label is typed as "MadWarps", and each help line repeats it as typed; the server
		// lowercases it only to find the command.
		String out = run("join Alice", "Alice /MadWarps help");
		assertEquals(said("Alice", "MadWarps help page") + said("Alice", "MadWarps set <warpname> = Will set a warp")
				+ said("Alice", "MadWarps list = Will list all of your warps")
				+ said("Alice", "MadWarps delete <warpname> = Will delete the warp")
				+ said("Alice", "MadWarps help = Will show this message")
				+ said("Alice", "MadWarps <warpname> = Will warp, if the warp exists"), out);
	}

	@Test
	public void warpTeleportsAtOnceWhenNobodyIsNear() throws Exception {
		// Warping with no warps gives the no-warps line, and an unknown name, once a warp exists,
		// gives another. Alice set home at the join place 0 64 0, so she returns there.
		String out = run("join Alice", "Alice /madwarps home", "Alice /madwarps set home", "move Alice 30 70 -5",
				"Alice /madwarps away", "Alice /madwarps home");
		assertEquals(said("Alice", "You dont have any warps") + said("Alice", "Your warp is created")
				+ said("Alice", "You dont have an warp with this name") + "Alice teleported to world 0 64 0\n", out);
	}

	@Test
	public void wrongUseIsAnswered() throws Exception {
		// A bare "/madwarps" from a player gets the wrong-command line. The same list from the
		// console is refused with a line that has no colour code.
		String out = run("join Alice", "Alice /madwarps", "/madwarps list");
		assertEquals(said("Alice", "Please enter an valid command or warpname")
				+ "[console] You need to be an player to do this!\n", out);
	}

	@Test
	public void stopRefusesWhileSomeoneIsNearUntilTheCooldownEnds() throws Exception {
		// Bob stays at 0 64 0, and Alice at 10 64 -10 is within 10 on each axis, so the first try
		// is refused and starts the cooldown. wait 9.95 is 199 ticks, still cooling; 0.05 more
		// makes 200 ticks, ten seconds. Bob then moves to z 11, which is 21 from Alice, so nobody
		// is near and she warps.
		String out = run("join Alice", "join Bob", "Alice /madwarps set home", "move Alice 10 64 -10",
				"Alice /madwarps home", "wait 9.95", "Alice /madwarps home", "wait 0.05", "move Bob 0 64 11",
				"Alice /madwarps home");
		assertTrue(out, out.endsWith(said("Alice", "There are players nearby, wait ten seconds before trying again")
				+ said("Alice", "You still got to wait for your cooldown") + "Alice teleported to world 0 64 0\n"));
	}

	@Test
	public void warmupTeleportsAfterTheDelayUnlessThePlayerMoves() throws Exception {
		write("config.yml", "warp delay:", "  method: WARMUP", "  time: 2");
		// With a time of 2, Alice at 3 and Bob at 0 are near, so a warmup starts and a second try
		// finds it running. After 39 + 1 = 40 ticks (Bob's moves don't count), she is teleported.
		// Bob returns to x 1, and a new warmup starts; after 1 s she moves and it aborts. A third
		// warmup starts at that moment. The aborted timer would end 1 s later, inside the 1.5 s
		// wait, yet nothing happens then. The third warmup ends 2 s after its start, during the
		// final wait.
		String out = run("join Alice", "join Bob", "Alice /madwarps set home", "move Alice 3 64 0",
				"Alice /madwarps home", "Alice /madwarps home", "wait 1.95", "move Bob 40 64 0", "wait 0.05",
				"move Bob 1 64 0", "Alice /madwarps home", "wait 1", "move Alice 4 64 0", "Alice /madwarps home",
				"move Alice 4 64 0", "wait 1.5", "Alice /madwarps home", "wait 1");
		String warmup = said("Alice", "There are players nearby, warping in 10 seconds, please stand still");
		String already = said("Alice", "You are already on warp warmup");
		// The aborted warmup's timer ends no newer one, and turning on the spot does not abort.
		assertTrue(out, out.endsWith(warmup + already + "Alice teleported to world 0 64 0\n" + warmup
				+ said("Alice", "Aborted the warp, don't move while warping!") + warmup + already
				+ "Alice teleported to world 0 64 0\n"));
	}

	@Test
	public void unknownMethodFallsBackToStop() throws Exception {
		// An unknown method is reported while enabling, before any line is served, and config.yml
		// is rewritten with STOP. Both players stand at the join place, so STOP refuses the warp
		// and then cites the cooldown.
		write("config.yml", "warp delay:", "  method: SLOW");
		String out = run("join Alice", "join Bob", "Alice /madwarps set home", "Alice /madwarps home",
				"Alice /madwarps home");
		assertTrue(out, out.startsWith("SEVERE [MadWarps] Warp delay method SLOW is invalid, defaulting to STOP\n"));
		assertTrue(out, out.endsWith(said("Alice", "There are players nearby, wait ten seconds before trying again")
				+ said("Alice", "You still got to wait for your cooldown")));
		assertEquals("STOP", YamlConfiguration.loadConfiguration(file("config.yml")).getString("warp delay.method"));
	}

	@Test
	public void withoutPermissionsEveryoneSharesTheConfiguredLimit() throws Exception {
		write("config.yml", "permissions:", "  maxwarpswhenfalse: 1");
		// Setting "home" a second time is refused once the limit of 1 is reached, so an existing
		// name still counts against the limit.
		String out = run("join Alice", "Alice /madwarps set home", "Alice /madwarps set home", "Alice /madwarps list");
		assertTrue(out, out.endsWith(said("Alice", "You reached your maximum number of warps!")
				+ said("Alice", "You currently used 1 of your maximum of 1 warps") + said("Alice", "Your warps are home, ")));
	}

	@Test
	public void permissionsAreCheckedAndTheHighestMultipleIsTheLimit() throws Exception {
		write("config.yml", "permissions:", "  enabled: true");
		String noPerm = said("Alice", "You dont have permission to do this!");
		// With permissions on and none granted, set, list, delete and warp are each refused.
		assertEquals(noPerm + noPerm + noPerm + noPerm, run("join Alice", "Alice /madwarps set a", "Alice /madwarps list",
				"Alice /madwarps delete a", "Alice /madwarps a"));
		// The first set is refused as full, so without a multiple permission not even one warp
		// fits. Among multiple.2, multiple.x and multiple.1, the highest number, 2, is the limit,
		// and the x is skipped. multiple.-1 then lifts the limit to Integer.MAX_VALUE, 2147483647.
		String out = run("join Alice", "perm Alice madwarps.warpset", "perm Alice madwarps.listwarps",
				"Alice /madwarps set a", "perm Alice madwarps.multiple.2", "perm Alice madwarps.multiple.x",
				"perm Alice madwarps.multiple.1", "Alice /madwarps set a", "Alice /madwarps set b",
				"Alice /madwarps set c", "Alice /madwarps list", "perm Alice madwarps.multiple.-1",
				"Alice /madwarps set c", "Alice /madwarps list");
		String full = said("Alice", "You reached your maximum number of warps!");
		String created = said("Alice", "Your warp is created");
		assertTrue(out, out.startsWith(full + created + created + full
				+ said("Alice", "You currently used 2 of your maximum of 2 warps")));
		assertTrue(out, out.contains(created + said("Alice", "You currently used 3 of your maximum of 2147483647 warps")));
	}

	@Test
	public void warpsSurviveARestart() throws Exception {
		// The warp is saved under Alice's UUID with her name beside it, and z -3.2 is stored as
		// the block -4. "stop" ends the run through onDisable, as the end of input also does.
		run("join Alice", "move Alice 12.5 70 -3.2", "Alice /madwarps set home", "stop");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
		assertEquals("Alice", config.getString(ALICE + "name"));
		assertEquals(-4, config.getInt(ALICE + "home.z"));
		assertEquals(said("Alice", "You currently used 1 of your maximum of 5 warps") + said("Alice", "Your warps are home, ")
				+ "Alice teleported to world 12 70 -4\n" + said("Alice", "Your warp is removed, if it was already there"),
				run("join Alice", "Alice /madwarps list", "Alice /madwarps home", "Alice /madwarps delete home"));
		assertFalse(YamlConfiguration.loadConfiguration(file("config.yml")).contains(ALICE + "name"));
		// A warp in a world that isn't loaded is saved with its world, beside the others.
		write("config.yml", "warps:", "  Alice:", "    old:", "      world: nether", "      x: 1", "      y: 2", "      z: 3");
		run("join Alice", "Alice /madwarps set home", "stop");
		config = YamlConfiguration.loadConfiguration(file("config.yml"));
		assertEquals("nether", config.getString(ALICE + "old.world"));
		assertEquals("world", config.getString(ALICE + "home.world"));
	}

	@Test
	public void warpsUnderANameMoveToTheUuidOnJoin() throws Exception {
		write("config.yml", "warps:", "  Alice:", "    home:", "      world: world", "      x: 5", "      y: 70", "      z: 6");
		// The warp stored under the name is usable in the same run in which the join moves it
		// under the UUID.
		assertEquals("Alice teleported to world 5 70 6\n", run("join Alice", "Alice /madwarps home"));
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
		assertFalse(config.contains("warps.Alice"));
		assertEquals("Alice", config.getString(ALICE + "name"));
		assertEquals(70, config.getInt(ALICE + "home.y"));
	}

	@Test
	public void oldConfigMessagesMoveIntoTheLanguageFile() throws Exception {
		// Old texts kept in config.yml: the cooldown line under warp delay, and the wrong-command
		// and delay lines under message.
		write("config.yml", "warp delay:", "  cooldownmessage: '&cOld cooldown'", "message:",
				"  wrongcommand: '&cOld wrong'", "  warpDelayMessage: '&cOld delay'");
		String old = "[Alice] \u00A7cOld wrong\n";
		// The create message is cut out so that only the moved texts remain. Bob is near, so the
		// warp is refused with the old delay text, and then the cooldown.
		assertEquals(old + "[Alice] \u00A7cOld delay\n[Alice] \u00A7cOld cooldown\n",
				run("join Alice", "join Bob", "Alice /madwarps", "Alice /madwarps set home", "Alice /madwarps home",
						"Alice /madwarps home").replace(said("Alice", "Your warp is created"), ""));
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
		assertFalse(config.contains("message"));
		assertFalse(config.contains("warp delay.cooldownmessage"));
		assertEquals("&cOld delay", YamlConfiguration.loadConfiguration(file("lang.yml")).getString("WARPDELAYMESSAGE"));
		// A second run still sends the old text, now read from lang.yml.
		assertEquals(old, run("join Alice", "Alice /madwarps"));
	}

	@Test
	public void editedLanguageFileIsSentAndCompleted() throws Exception {
		// lang.yml holds only CREATED, so its &a colour code is translated and sent, and the
		// missing keys are filled in with their defaults.
		write("lang.yml", "CREATED: '&aSaved!'");
		assertEquals("[Alice] \u00A7aSaved!\n", run("join Alice", "Alice /madwarps set home"));
		assertEquals("&7You dont have any warps", YamlConfiguration.loadConfiguration(file("lang.yml")).getString("NOWARPS"));
	}

	@Test
	public void debugEventIsAnswered() throws Exception {
		// A bare "debug" asks every plug-in, and the name Other is not answered. The split at
		// three words keeps "warp delay" as one path, whose keys are then listed with their
		// values.
		assertEquals("[console] MadWarps loaded and running\n[console] Debugging MadWarps\n[console] time - 10\n"
				+ "[console] distance - 10\n[console] method - STOP\n[console] methodList - STOP, WARMUP\n",
				run("debug", "debug Other", "debug MadWarps warp delay"));
	}
}
