/*
 * Runs the plug-in end to end through the stub Server. Each test gets a fresh temporary folder and
 * a server that has loaded the plug-in, with Steve made an operator. Console lines go in through
 * run and scheduler ticks through ticks, and both return only the output printed since they began.
 * Sending stop and then calling start again builds a new server on the same folder, so whatever
 * the plug-in left in config.yml carries over like a restart. lives rereads that file to report a
 * player's two life flags.
 */
package landelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VaroPluginTest
{
	@TempDir
	File folder;
	/**
	 * One buffer collects everything the server prints, and the PrintStream flushes on each
	 * println, so the text is there as soon as a call returns.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void start() throws Exception
	{
		// The Server constructor registers itself with Bukkit.setServer, so a second start
		// replaces the server that static calls reach.
		server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		server.load();
		// Steve needs to be an operator to pass the plug-in's permission checks, which the stub
		// grants to operators only; Alex stays a plain player.
		run("op Steve");
	}

	private String run(String... lines) throws Exception
	{
		// Resetting first makes the result hold only the output of these lines, not of setup or
		// earlier calls.
		output.reset();
		for (String line : lines)
		{
			server.console(line);
		}
		return output.toString(StandardCharsets.UTF_8);
	}

	private String ticks(int count)
	{
		// Each scheduler tick runs the tasks that are due and then advances the tick count, so
		// ticks(n) moves the game n ticks forward.
		output.reset();
		for (int i = 0; i < count; i++)
		{
			server.getScheduler().tick();
		}
		return output.toString(StandardCharsets.UTF_8);
	}

	private Path config()
	{
		return folder.toPath().resolve("plugins/VaroPlugin/config.yml");
	}

	private String lives(String player)
	{
		// The config is reloaded from disk so that values the plug-in saved show up instead of an
		// older cached copy; a missing key reads as false. For example, after one death the result
		// is "false true".
		VaroPlugin.plugin.reloadConfig();
		return VaroPlugin.plugin.getConfig().getBoolean("2Leben." + player) + " " + VaroPlugin.plugin.getConfig().getBoolean("1Leben." + player);
	}

	@Test
	void enablingWritesHeaderAndMessages() throws IOException
	{
		String text = Files.readString(config());
		assertTrue(text.startsWith("# VaroPlugin - Config.yml > Be careful when changing things!\n"));
		assertTrue(text.contains("    register: You have registered %player% successfully!\n"));
		assertTrue(text.contains("    start:\n      countdown: The game starts in\n      start: The game starts!\n"));
	}

	@Test
	void bareVaroGivesHint() throws Exception
	{
		assertEquals("[Steve] [Varo] Type /varo help!\n", run("sudo Steve varo"));
	}

	@Test
	void helpNeedsOperator() throws Exception
	{
		assertEquals("[Alex] /varo help\n", run("sudo Alex varo help"));
		String help = run("sudo Steve varo help");
		assertTrue(help.startsWith("[Steve] [Varo] Varo Help\n"));
		assertTrue(help.contains("[Steve]       /varo stats [player]\n[Steve]       /varo start\n"));
	}

	@Test
	void createFlagsWorldAndNeedsName() throws Exception
	{
		String create = run("sudo Steve varo create arena");
		// The stub server has no rg or region command, so it only echoes each console command the
		// plug-in dispatches, which lets the test read the world flags that are set.
		assertTrue(create.startsWith("[CONSOLE] /rg flag __global__ build -w arena deny\n[CONSOLE] /rg flag __global__ pvp -w arena deny\n[CONSOLE] /region flag __global__ invincible -w arena allow\n"));
		assertTrue(create.contains("[Steve] [Varo] The world has been configured for the Varo Event!"));
		assertEquals("[Steve] /varo help\n", run("sudo Steve varo create"));
	}

	@Test
	void registerGivesTwoLives() throws Exception
	{
		assertEquals("[Steve] [Varo] You have registered Alex successfully!\n", run("sudo Steve varo register Alex"));
		assertEquals("true false", lives("Alex"));
		// A line without sudo is sent by the console, so the reply is tagged CONSOLE.
		assertEquals("[CONSOLE] [Varo] You have registered Bob successfully!\n", run("varo register Bob"));
	}

	@Test
	void statsShowLivesOfNamedPlayerAndOneself() throws Exception
	{
		// The nickname differs from the name, which shows that stats report the plain player name.
		run("op Alex", "sudo Steve varo register Alex", "nick Alex [VIP] Alex");
		assertEquals("[Steve] [Varo] Show stats from Alex:\n[Steve] [Varo] The player Alex has two lives left!\n", run("sudo Steve varo stats Alex"));
		assertTrue(run("sudo Alex varo stats").endsWith("[Alex] [Varo] The player Alex has two lives left!\n"));
		run("kill Alex Steve");
		assertTrue(run("sudo Steve varo stats Alex").endsWith("[Steve] [Varo] The player Alex has one life left!\n"));
		assertTrue(run("sudo Alex varo stats").endsWith("[Alex] [Varo] The player Alex has one life left!\n"));
		// Bob was never registered, so he gets the same answer as a player with no lives left.
		assertTrue(run("sudo Steve varo stats Bob").endsWith("[Steve] [Varo] The player Bob has no lives left or didn't join the Varo game!\n"));
		assertEquals("[Steve] [Varo] Show stats from Steve:\n[Steve] [Varo] The player Steve has no lives left or didn't join the Varo game!\n", run("sudo Steve varo stats"));
	}

	@Test
	void startCountsDownThenOpensWorld() throws Exception
	{
		// The start then runs in a freshly loaded plug-in that sees only what create left in
		// config.yml.
		run("sudo Steve varo create arena", "stop");
		start();
		run("sudo Steve varo start");
		// The messages fall on ticks 0, 20, …, 180 and the start on tick 200. One tick runs tick 0
		// (10s), twenty more reach tick 20 (9s), 179 more reach tick 199 with 1s last, and one
		// more tick runs tick 200.
		assertEquals("[Broadcast] [Varo] The game starts in 10s!\n", ticks(1));
		assertEquals("[Broadcast] [Varo] The game starts in 9s!\n", ticks(20));
		assertTrue(ticks(179).endsWith("[Broadcast] [Varo] The game starts in 1s!\n"));
		assertEquals("[Broadcast] [Varo] The game starts!\n[CONSOLE] /rg flag __global__ build -w arena allow\n[CONSOLE] /rg flag __global__ pvp -w arena allow\n[CONSOLE] /region flag __global__ invincible -w arena deny\n", ticks(1));
	}

	@Test
	void deathsTakeLivesUntilBan() throws Exception
	{
		run("sudo Steve varo register Alex", "sudo Steve varo register Bob", "nick Alex [VIP] Alex");
		// The broadcasts use the display name, and the killer set by kill appears in the death
		// message.
		assertEquals("[Broadcast] [Varo] [VIP] Alex hat ein Leben weniger!\n[Broadcast] [Varo] [VIP] Alex wurde von Steve getötet!\n", run("kill Alex Steve"));
		assertEquals("false true", lives("Alex"));
		// The second death removes the last life, so the console ban replaces the lost-a-life
		// message.
		assertEquals("[CONSOLE] /ban Alex Du bist raus!\n[Broadcast] [Varo] Der Spieler [VIP] Alex ist raus!\n[Broadcast] [Varo] [VIP] Alex wurde von Steve getötet!\n", run("kill Alex Steve"));
		assertEquals("false false", lives("Alex"));
		// Bob dies with no killer, so the stub's default death message stays and his lives are
		// unchanged.
		assertEquals("[Broadcast] Bob died\n", run("kill Bob"));
		assertEquals("true false", lives("Bob"));
	}

	@Test
	void headerLivesAndChangedMessagesSurviveRestart() throws Exception
	{
		run("sudo Steve varo register Alex", "stop");
		// The registration message is edited in the stopped plug-in's file. After the restart, the
		// edited text is used, the header keeps its blank line, and Alex's lives survive.
		Files.writeString(config(), Files.readString(config()).replace("You have registered %player% successfully!", "Willkommen %player%!"));
		start();
		assertEquals("[Steve] [Varo] Willkommen Bob!\n", run("sudo Steve varo register Bob"));
		assertTrue(Files.readString(config()).startsWith("# VaroPlugin - Config.yml > Be careful when changing things!\n\n"));
		assertEquals("true false", lives("Alex"));
	}
}
