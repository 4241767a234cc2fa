/*
 * Runs the plug-in end to end through the stub Server and checks what it prints and saves. Before
 * each test a new Server is built over a new temporary plugins folder, and building it enables the
 * plug-in and writes PWPromote/config.yml. run passes lines to Server.dispatch and returns the
 * standard output they cause. saved and save read and overwrite that file directly, and tests that
 * edit it then run applyreload.
 */
package me.lanlalix.pWPromote;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PWPromoteTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private Server server;
	private Path config;

	@Before
	public void start() throws Exception {
		// Swapped before the Server is built so enable-time output also lands in out; restore puts
		// the original stream back.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		server = new Server(folder.getRoot());
		config = folder.getRoot().toPath().resolve("PWPromote/config.yml");
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.dispatch(line);
		}
		// Decoded as UTF-8 to match the PrintStream, as colour codes use the non-ASCII § sign.
		return out.toString("UTF-8");
	}

	private String saved() throws Exception {
		return new String(Files.readAllBytes(config), UTF_8);
	}

	private void save(String text) throws Exception {
		Files.write(config, text.getBytes(UTF_8));
	}

	@Test
	public void enablingWritesConfigWithHeaderAndDefaults() throws Exception {
		String text = saved();
		assertTrue(text.startsWith("# Usable variables: $player , $group , $password; newline for a new line\n"));
		// Each check spans several keys, so it also fixes their dumped order.
		assertTrue(text.contains("\nPassword: changeme\nDefaultgroup: default\nGroup: member\n"));
		assertTrue(text.endsWith("\nFreeze: false\nMute: false\n"));
	}

	@Test
	public void applyPromotesOnTheRightPasswordOnly() throws Exception {
		// A line with no player name runs from the console, which apply refuses.
		assertEquals("You have to be a Player!\n", run("apply changeme"));
		assertEquals("[bob] /apply <password>\n", run("bob /apply"));
		assertEquals("[bob] §cWrong Password\n", run("bob /apply wrong"));
		assertTrue(run("bob /apply changeme").startsWith("[bob] §aYou have been succsesfully promoted to member"));
		// Promotion left bob's primary group other than default, so the same password now fails.
		assertEquals("[bob] §cYou have to be in group default to use this command!\n", run("bob /apply changeme"));
	}

	@Test
	public void applyReloadNeedsPermissionAndRereadsTheFile() throws Exception {
		assertEquals("[alice] §cYou don't have permissions to use this command!\n", run("alice /applyreload"));
		save(saved().replace("changeme", "secret"));
		run("alice perm pwpromote.reload", "alice /applyreload");
		// Wrong Password for changeme shows the reload reread the edited file.
		assertEquals("[alice] §cWrong Password\n", run("alice /apply changeme"));
		save(saved().replace("secret", "other"));
		assertEquals("[PWPromote]Config succsesfully reloaded!\n", run("applyreload"));
		assertTrue(run("alice /apply other").contains("promoted"));
	}

	@Test
	public void tokenPromotesUntilItsUsageIsSpent() throws Exception {
		assertEquals("[alice] §cYou do not have permissions to create a token!\n", run("alice /createtoken vip 2"));
		assertEquals("Usage has to be a number!\n", run("createtoken vip x"));
		// The greedy (?s) pattern keeps the word after the last 'token ' followed by a space
		// anywhere in the output.
		String token = run("alice perm pwpromote.token.create", "alice /createtoken vip 2")
				.replaceAll("(?s).*token (\\w+) .*", "$1");
		assertEquals("[carl] §cYou have no permissions to use this token!\n", run("carl /token " + token));
		run("carl perm pwpromote.token.use." + token, "erin perm pwpromote.token.use." + token);
		assertTrue(run("carl /token " + token).contains("promoted to vip"));
		// Usage 2 drops to 1 after one use and is saved as a quoted string.
		assertTrue(saved().contains("usage: '1'"));
		// Once promoted, carl gets no greeting on join.
		assertEquals("", run("carl join"));
		assertTrue(run("erin /token " + token).contains("promoted to vip"));
		assertEquals("[erin] §cThis Token does not exist!\n", run("erin /token " + token));
	}

	@Test
	public void defaultGroupIsGreetedFrozenAndMutedUntilPromoted() throws Exception {
		save(saved().replace("Freeze: false", "Freeze: true").replace("Mute: false", "Mute: true"));
		run("applyreload");
		assertEquals("[dave] §eWelcome dave!\n[dave] §eType §a/apply changeme §eto join member.\n", run("dave join"));
		assertEquals("dave stays\n", run("dave move"));
		assertEquals("[dave] §cYou can not chat until you are in the member group, dave.\n", run("dave chat hi"));
		run("dave /apply changeme");
		assertEquals("dave moves\n<dave> hi\n", run("dave join", "dave move", "dave chat hi"));
	}
}
