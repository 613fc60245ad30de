/*
 * Runs org.bukkit.StandInServer in a second JVM with this test's class path, writes console
 * actions to its standard input and reads everything it prints. Each test starts from a dropped
 * MySQL table and a deleted config file. It then checks the chat lines filtered by receiver, the
 * printed access results and the TRUSTED column. run() closes the input so the server's loop ends
 * and every line can be collected. send() leaves the input open, for a test that must change the
 * database between actions.
 */
package com.seldafen.lwcxtrust;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each test starts the stand-in server under target/ with the plug-in as plugin.yml names it, from an empty
 * table in the lwcxtrust database that .ci/run creates, and types console lines.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class JobsTest {
	/**
	 * The server process runs in DIR, so CONFIG is the file that the plug-in's saveDefaultConfig
	 * writes beneath it.
	 */
	private static final File DIR = new File("target/server");
	private static final Path CONFIG = DIR.toPath().resolve("plugins/LWCxTrust/config.yml");
	/**
	 * The notice a trusted player is expected to get; §7 is Minecraft's grey colour code, and
	 * lwcReloadReadsChangedConfig edits the word shares in the config to change it.
	 */
	private static final String SHARE = "§7alice shares this protection with you.";
	private Process server;
	private Writer in;
	private BufferedReader out;

	@BeforeEach
	void start() throws Exception {
		// The table must be dropped before the server starts, since onEnable runs
		// mysqlSetup(true), which recreates it empty.
		sql("DROP TABLE IF EXISTS lwcxtrust");
		DIR.mkdirs();
		// Deleting the file makes saveDefaultConfig write fresh defaults, which undoes edits a
		// test made to it.
		Files.deleteIfExists(CONFIG);
		// The child JVM uses this JVM's java binary and class path, so it sees the plug-in, the
		// stubs and plugin.yml. Merging standard error keeps printed stack traces in the output
		// that the tests read.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-cp",
				System.getProperty("java.class.path"), "org.bukkit.StandInServer").directory(DIR).redirectErrorStream(true).start();
		in = new OutputStreamWriter(server.getOutputStream(), UTF_8);
		out = new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8));
		// This reads the Enabled banner, which is printed only after onEnable returns, so the
		// config file and table exist once start() is done.
		out.readLine();
	}

	@AfterEach
	void stop() {
		// Tests that only call send() leave the server waiting on input, so it is killed rather
		// than waited for.
		server.destroyForcibly();
	}

	private void send(String... lines) throws Exception {
		in.write(String.join("\n", lines) + "\n");
		in.flush();
	}

	/**
	 * Closing the input ends the server's read loop and the process, so out.lines() reaches its
	 * end and returns every line after the banner.
	 */
	private String run(String... lines) throws Exception {
		send(lines);
		in.close();
		return out.lines().collect(Collectors.joining("\n"));
	}

	/**
	 * The prefix is the name plus three characters, for the brackets and the space: with name bob,
	 * "[bob] hi" drops 6 characters and leaves "hi".
	 */
	private static List<String> told(String output, String name) {
		return output.lines().filter(line -> line.startsWith("[" + name + "] ")).map(line -> line.substring(name.length() + 3)).toList();
	}

	/**
	 * This is the same formula as Bukkit.offlineUuid, so the test can predict the UUID keys the
	 * plug-in stores.
	 */
	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString();
	}

	/**
	 * Each call opens its own connection and returns the first column of the first row, or null
	 * when there is no row or the statement is an update.
	 */
	private static String sql(String sql, String... values) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/lwcxtrust", "root", "");
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setString(i + 1, values[i]);
			}
			if (!statement.execute()) {
				return null;
			}
			ResultSet results = statement.getResultSet();
			return results.next() ? results.getString(1) : null;
		}
	}

	private static String trusted(String name) throws Exception {
		return sql("SELECT TRUSTED FROM lwcxtrust WHERE UUID=?", uuid(name));
	}

	@Test
	void startWritesConfigAndCreatesTable() throws Exception {
		run();
		assertTrue(Files.exists(CONFIG));
		assertEquals("lwcxtrust", sql("SHOW TABLES LIKE 'lwcxtrust'"));
	}

	/**
	 * Alice's row, trusting bob, exists before she joins. Bob has no row, so his join is expected
	 * to insert one with an empty TRUSTED.
	 */
	@Test
	void joinCreatesRowAndLoadsTrustList() throws Exception {
		sql("INSERT INTO lwcxtrust VALUES (?, ?)", uuid("alice"), uuid("bob"));
		send("join alice", "join bob", "lock alice 1 2 3");
		// Waiting for lock's output guarantees both joins were handled before the row is changed
		// below.
		while (!out.readLine().equals("Protection #1")) {
		}
		// The list loaded at alice's join still answers after the table changes.
		sql("UPDATE lwcxtrust SET TRUSTED='' WHERE UUID=?", uuid("alice"));
		assertTrue(run("open bob 1").contains("access PLAYER"));
		assertEquals("", trusted("bob"));
	}

	@Test
	void addTrustsOnlineAndOfflinePlayersAndRefuses() throws Exception {
		// Carol joins and quits, so she has played before but is offline. Nobody never joined.
		// ALICE and Bob check that names match regardless of case.
		String output = run("join carol", "quit carol", "join alice lwcxtrust.use", "join bob", "cmd alice ctrust add bob",
				"cmd alice ctrust add carol", "cmd alice ctrust add", "cmd alice ctrust add bob carol", "cmd alice ctrust add ALICE",
				"cmd alice ctrust add Bob", "cmd alice ctrust add nobody");
		assertEquals(List.of("§abob is now trusted.", "§acarol is now trusted.", "§cName the player to trust: /ctrust add <Player>",
				"§cUsage: /ctrust add <Player>", "§cYou cannot add yourself.", "§cBob is already trusted.", "§cThat player has never joined."),
				told(output, "alice"));
		// TRUSTED holds the UUIDs in the order they were added, joined by commas with no spaces.
		assertEquals(uuid("bob") + "," + uuid("carol"), trusted("alice"));
	}

	@Test
	void removeUntrustsAndRefuses() throws Exception {
		String output = run("join alice lwcxtrust.use", "join bob", "join carol", "cmd alice ctrust add bob", "cmd alice ctrust add carol",
				"cmd alice ctrust remove bob", "cmd alice ctrust remove bob", "cmd alice ctrust remove", "cmd alice ctrust remove bob carol",
				"cmd alice ctrust remove Alice", "cmd alice ctrust remove carol");
		// subList(2, 8) skips the two add confirmations.
		assertEquals(List.of("§abob is no longer trusted.", "§cbob is not trusted.", "§cName the player to remove: /ctrust remove <Player>",
				"§cUsage: /ctrust remove <Player>", "§cYou cannot remove yourself.", "§acarol is no longer trusted."),
				told(output, "alice").subList(2, 8));
		// Removing the last trusted player leaves an empty string; the row stays.
		assertEquals("", trusted("alice"));
	}

	@Test
	void clearEmptiesTheList() throws Exception {
		String output = run("join alice lwcxtrust.use", "join bob", "cmd alice ctrust add bob", "lock alice 1 2 3", "cmd alice ctrust clear x",
				"cmd alice ctrust clear", "open bob 1");
		// subList(1, 3) skips the add confirmation. The final open must give NONE, so clear has to
		// update the cached list as well as the table.
		assertEquals(List.of("§cUsage: /ctrust clear", "§aYou trust no one now."), told(output, "alice").subList(1, 3));
		assertTrue(output.endsWith("access NONE"));
		assertEquals("", trusted("alice"));
	}

	@Test
	void listNamesTrustedPlayers() throws Exception {
		// Carol is offline when listed, so her name must come from the players the server has
		// seen.
		String output = run("join alice lwcxtrust.use", "join bob", "join carol", "quit carol", "cmd alice ctrust list", "cmd alice ctrust add bob",
				"cmd alice ctrust add carol", "cmd alice ctrust list", "cmd alice ctrust list x");
		// The §a lines filtered out are the add confirmations.
		assertEquals(List.of("§7You trust no one.", "§7You trust: bob,carol", "§cUsage: /ctrust list"),
				told(output, "alice").stream().filter(line -> !line.startsWith("§a")).toList());
	}

	@Test
	void refusesEmptyConsoleUnpermittedAndUnknown() throws Exception {
		String output = run("join alice lwcxtrust.use", "join dave", "cmd alice ctrust", "cmd console ctrust list", "cmd dave ctrust list",
				"cmd alice ctrust foo");
		String description = "§6/ctrust <add/remove/clear/list> §7lets players you trust open your LWC protections.";
		// A bare /ctrust gets the description, and an unknown subcommand gets the usage line.
		assertEquals(List.of(description, "§cUsage: /ctrust <add/remove/clear/list>"), told(output, "alice"));
		// The console and dave, who lacks lwcxtrust.use, get only the description, even for a
		// valid subcommand.
		assertEquals(List.of(description), told(output, "console"));
		assertEquals(List.of(description), told(output, "dave"));
	}

	@Test
	void trustedPlayerOpensOnceNotifiedButNotPasswordProtections() throws Exception {
		// The extra word secret makes protection 2 a PASSWORD one. Bob opens protection 1 twice,
		// but the default 30-second cooldown allows him only one notice.
		String output = run("join alice lwcxtrust.use", "join bob", "join carol", "cmd alice ctrust add bob", "lock alice 1 2 3",
				"lock alice 4 5 6 secret", "open bob 1", "open bob 1", "open bob 2", "open carol 1");
		assertEquals(List.of("access PLAYER", "access PLAYER", "access NONE", "access NONE"),
				output.lines().filter(line -> line.startsWith("access")).toList());
		assertEquals(List.of(SHARE), told(output, "bob"));
		assertEquals(List.of(), told(output, "carol"));
	}

	@Test
	void trustedPlayerIsToldWhyTheyCannotDestroy() throws Exception {
		String output = run("join alice lwcxtrust.use", "join bob", "join carol", "cmd alice ctrust add bob", "lock alice 1 2 3",
				"lock alice entity horse", "break bob 1", "break bob 2", "break carol 1", "break alice 1");
		// Bob's single share notice comes from the access check on his first break; the cooldown
		// suppresses the second. Protection 2 is the horse, hence the entity wording.
		assertEquals(List.of(SHARE, "§cOnly alice can break this protection.", "§cOnly alice can kill this protected entity."), told(output, "bob"));
		assertEquals(List.of(), told(output, "carol"));
		// Only alice, the owner, gets an uncancelled event, so her break is the one that removes
		// it.
		assertTrue(output.endsWith("Protection #1 removed"));
	}

	@Test
	void lwcReloadReadsChangedConfig() throws Exception {
		// The edited file is not read until lwc reload, so the first open still gets the old text
		// and the 30-second cooldown.
		Files.writeString(CONFIG, Files.readString(CONFIG).replace("cooldownSeconds: 30", "cooldownSeconds: 0").replace("shares", "now shares"));
		String output = run("join alice lwcxtrust.use", "join bob", "cmd alice ctrust add bob", "lock alice 1 2 3", "open bob 1", "lwc reload",
				"open bob 1", "open bob 1");
		String shared = "§7alice now shares this protection with you.";
		// After the reload the cooldown is 0, so both later opens notify with the new text.
		assertEquals(List.of(SHARE, shared, shared), told(output, "bob"));
	}

	@Test
	void entityDeathRemovesItsProtection() throws Exception {
		// Alice needs no permission here, because no command is run. Killing the horse must remove
		// only protection #1, not the cow's #2.
		String output = run("join alice", "lock alice entity horse", "lock alice entity cow", "kill horse");
		assertTrue(output.endsWith("Protection #1 removed"));
	}
}
