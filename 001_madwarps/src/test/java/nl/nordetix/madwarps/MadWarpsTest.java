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

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Server(folder.getRoot(), new PrintStream(out, true, "UTF-8"))
				.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return out.toString("UTF-8");
	}

	private File file(String name) {
		return new File(folder.getRoot(), "plugins/MadWarps/" + name);
	}

	private void write(String name, String... lines) throws Exception {
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A line of the built-in grey text sent to a player
	 */
	private static String said(String player, String text) {
		return "[" + player + "] \u00A77" + text + "\n";
	}

	@Test
	public void enableWritesConfigAndEveryMessage() throws Exception {
		run();
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
		assertEquals("STOP, WARMUP", config.getString("warp delay.methodList"));
		assertEquals("STOP", config.getString("warp delay.method"));
		assertEquals(10, config.getInt("warp delay.time"));
		assertFalse(config.getBoolean("permissions.enabled"));
		YamlConfiguration language = YamlConfiguration.loadConfiguration(file("lang.yml"));
		for(Field field : Lang.class.getFields()) {
			assertTrue(field.getName(), language.contains(field.getName()));
		}
	}

	@Test
	public void setStoresLowercasedNameAtThePlayersPlace() throws Exception {
		String out = run("join Alice", "move Alice 30.7 70 -5", "Alice /madwarps set Home", "Alice /madwarps set",
				"move Alice 0 64 0", "Alice /madwarps home");
		assertTrue(out, out.contains(said("Alice", "Your warp is created")));
		assertTrue(out, out.contains(said("Alice", "You need to give an name to delete or set!")));
		assertTrue(out, out.endsWith("Alice teleported to world 30 70 -5\n"));
	}

	@Test
	public void listShowsCountsAndNames() throws Exception {
		String out = run("join Alice", "Alice /madwarps list", "Alice /madwarps set home", "Alice /madwarps list");
		assertTrue(out, out.startsWith(said("Alice", "You dont have any warps")));
		assertTrue(out, out.endsWith(said("Alice", "You currently used 1 of your maximum of 5 warps")
				+ said("Alice", "Your warps are home, ")));
	}

	@Test
	public void deleteRemovesTheWarp() throws Exception {
		String out = run("join Alice", "Alice /madwarps set home", "Alice /madwarps delete nowhere",
				"Alice /madwarps delete", "Alice /madwarps delete HOME", "Alice /madwarps list");
		assertTrue(out, out.endsWith(said("Alice", "You dont have an warp with this name")
				+ said("Alice", "You need to give an name to delete or set!")
				+ said("Alice", "Your warp is removed, if it was already there") + said("Alice", "You dont have any warps")));
	}

	@Test
	public void helpUsesTheTypedLabel() throws Exception {
		String out = run("join Alice", "Alice /MadWarps help");
		assertEquals(said("Alice", "MadWarps help page") + said("Alice", "MadWarps set <warpname> = Will set a warp")
				+ said("Alice", "MadWarps list = Will list all of your warps")
				+ said("Alice", "MadWarps delete <warpname> = Will delete the warp")
				+ said("Alice", "MadWarps help = Will show this message")
				+ said("Alice", "MadWarps <warpname> = Will warp, if the warp exists"), out);
	}

	@Test
	public void warpTeleportsAtOnceWhenNobodyIsNear() throws Exception {
		String out = run("join Alice", "Alice /madwarps home", "Alice /madwarps set home", "move Alice 30 70 -5",
				"Alice /madwarps away", "Alice /madwarps home");
		assertEquals(said("Alice", "You dont have any warps") + said("Alice", "Your warp is created")
				+ said("Alice", "You dont have an warp with this name") + "Alice teleported to world 0 64 0\n", out);
	}

	@Test
	public void wrongUseIsAnswered() throws Exception {
		String out = run("join Alice", "Alice /madwarps", "/madwarps list");
		assertEquals(said("Alice", "Please enter an valid command or warpname")
				+ "[console] You need to be an player to do this!\n", out);
	}
}
