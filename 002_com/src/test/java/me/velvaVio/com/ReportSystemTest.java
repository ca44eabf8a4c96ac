/*
 * Tests the report plug-in end to end: each test gets a ConsoleServer loaded from target/classes
 * over a fresh temporary server folder, types join and command lines, and compares all printed
 * text. run() drains the shared output buffer, so each assertion sees only the output of its own
 * lines; banner keeps what enabling printed.
 */
package me.velvaVio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.plugin.java.ConsoleServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loads the plug-in through the stand-in server and drives it by typed joins and commands. */
public class ReportSystemTest {
	/**
	 * A new empty server folder per test, so the plug-in's data folder starts empty each time.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private ConsoleServer server;
	private String banner;

	@Before
	public void start() throws Exception {
		server = new ConsoleServer(new File("target/classes"), folder.getRoot(), new PrintStream(printed, true, "UTF-8"));
		// Typing no lines only drains what onEnable printed.
		banner = run();
	}

	/** Types the lines and gives back what they printed. */
	private String run(String... lines) throws Exception {
		for (String line : lines) {
			server.line(line);
		}
		String text = printed.toString("UTF-8");
		printed.reset();
		return text;
	}

	private static String lines(String... lines) {
		// lines("a", "b") gives "a\nb\n", one println per argument.
		return String.join("\n", lines) + "\n";
	}

	@Test
	public void enablePrintsBanner() {
		assertTrue(banner.contains("ReportSystem"));
		assertTrue(banner.contains("Plugin wurde aktiviert!"));
	}

	@Test
	public void reportTellsReporterAndNotifiesStaff() throws Exception {
		run("join Sam report.notify", "join Bob", "join Tim");
		assertEquals(lines("Bob: [Report] Benutze: /report <Name>"), run("Bob /report"));
		assertEquals(lines("Bob: [Report] Dieser Spieler ist nicht Online!"), run("Bob /report Zed"));
		// The console prints anything it is sent, so the empty result means it gets no reply.
		assertEquals("", run("/report Tim"));
		// "ti" finds Tim because Bukkit.getPlayer matches a case-ignored prefix; the notice
		// reaches only Sam, the holder of report.notify.
		assertEquals(lines("Bob: [Report] Du hast den Report für Tim erstellt. Ein Teammitglied wird sich darum kümmern!",
				"Sam: [Report] ========[Report]========", "Sam: [Report] Reportet wurde Tim",
				"Sam: [Report] Reportet von Bob", "Sam: [Report] ============================"), run("Bob /report ti"));
		assertEquals(lines("Sam: [Report] Dieser Spieler wurde bereits reportet!"), run("Sam /report Tim"));
	}

	@Test
	public void reportsListsOpenReportsAndWhoHandlesThem() throws Exception {
		run("join Sam report.list report.spec", "join Bob", "join Tim");
		// Bob lacks report.list and is refused.
		assertEquals(lines("Bob: [Report] Keine Rechte!"), run("Bob /reports"));
		assertEquals(lines("Sam: [Report] Es gibt keine offenen Reports!"), run("Sam /reports"));
		run("Bob /report Tim", "Sam /spec Tim");
		assertEquals(lines("Sam: ========[Report]========", "Sam: Um einen Report zu bearbeiten, mache /spec <player>",
				"Sam: - Tim (reportet von Bob)", "Sam:     »wird momentan von Sam bearbeitet"), run("Sam /reports"));
	}

	@Test
	public void specPutsStaffAtTargetInSpectator() throws Exception {
		run("join Sam report.spec", "join Max report.spec", "join Bob", "join Tim");
		assertEquals(lines("Bob: [Report] Keine Rechte!"), run("Bob /spec Tim"));
		assertEquals(lines("Sam: [Report] Benutze: /spec <Name>"), run("Sam /spec"));
		// Tim is online but not yet reported.
		assertEquals(lines("Sam: [Report] Dieser Spieler wurde nicht reportet!"), run("Sam /spec Tim"));
		// Rejoining Tim and Bob gives new Player objects; messages to the old ones are dropped, so
		// the expected Bob line prints only if the plug-in reaches the new one.
		run("Bob /report Tim", "join Tim", "join Bob");
		// Tim's spot 30.0 64.0 0.0 comes from the fourth join, with spots 10 apart (Sam 0, Max 10,
		// Bob 20, Tim 30), and rejoining keeps it.
		assertEquals(lines("Sam is teleported to 30.0 64.0 0.0", "Sam is now in SPECTATOR",
				"Sam: [Report] Du hast den Report von Bob angenommen!", "Sam hears LEVEL_UP",
				"Bob: [Report] Dein report wird nun von Sam bearbeitet!", "Bob hears ANVIL_BREAK"), run("Sam /spec Tim"));
		assertEquals(lines("Max: [Report] Dieser Spieler wird schon bearbeitet!"), run("Max /spec Tim"));
	}

	@Test
	public void finishPutsStaffBackAndClosesReport() throws Exception {
		run("join Sam report.list report.spec", "join Bob", "join Tim");
		assertEquals(lines("Bob: [Report] Keine Rechte!"), run("Bob /finish"));
		assertEquals(lines("Sam: [Report] Du bearbeitest momentan keinen Report!"), run("Sam /finish"));
		// Sam rejoins, keeping game mode and spot, and /finish must still bring Sam back to 0.0
		// 64.0 0.0, where Sam first joined.
		run("Bob /report Tim", "Tim /report Bob", "Sam /spec Bob", "Sam /spec Tim", "join Sam report.list report.spec", "join Bob");
		assertEquals(lines("Sam is teleported to 0.0 64.0 0.0", "Sam is now in SURVIVAL",
				"Sam: [Report] Du hast den Report abgeschlossen.", "Sam hears LEVEL_UP"), run("Sam /finish"));
		// The closed report is gone, and Bob's report by Tim shows no handler line.
		assertEquals(lines("Sam: ========[Report]========", "Sam: Um einen Report zu bearbeiten, mache /spec <player>",
				"Sam: - Bob (reportet von Tim)"), run("Sam /reports"));
	}

	@Test
	public void joinTellsStaffOfOpenReportsAndOfReportedPlayerBack() throws Exception {
		assertEquals("", run("join Sam report.notify", "join Bob", "join Tim"));
		run("Bob /report Tim");
		assertEquals(lines("Sam: [Report] Es sind noch Reports offen! /reports"), run("join Sam report.notify"));
		// Tim rejoining while still reported sends Sam, who has report.notify, a notice.
		assertEquals(lines("Sam: [Report] Der Spieler Tim ist gejoint und noch reportet!"), run("join Tim"));
	}
}
