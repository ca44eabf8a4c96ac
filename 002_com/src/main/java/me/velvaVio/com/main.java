/*
 * A Bukkit plugin that lets players report other online players and lets staff take over, watch
 * and close those reports. /report files a report and tells staff, /reports lists the open ones,
 * /spec gives one report to a staff member and puts them in spectator mode at the target, and
 * /finish closes it and restores the staff member's old location and game mode. All state lives in
 * in-memory maps keyed by Player objects, so onJoin calls rejoin to put a returning player's new
 * object in place of the old one. /finish only acts after a /spec by the same staff member.
 */
package me.velvaVio.com;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener {
	/**
	 * Prefix put in front of most chat messages; the § codes are Minecraft colour codes.
	 */
	public static String pf = "§8[§4Report§8] ";

	/**
	 * Open reports in the order they were filed; /report checks contains first, so each player is
	 * listed at most once, and reportFrom maps each listed player to their reporter.
	 */
	ArrayList<Player> reports = new ArrayList<>();
	HashMap<Player, Player> reportFrom = new HashMap<>();

	/**
	 * Reported player to the staff member handling them; reportsInAction below holds the same
	 * pairs the other way round, and /spec and /finish change both together.
	 */
	HashMap<Player, Player> reportsWorking = new HashMap<>();

	HashMap<Player, Player> reportsInAction = new HashMap<>();

	/**
	 * Staff location and game mode from before their first /spec, kept until /finish restores
	 * them.
	 */
	HashMap<Player, Location> reportBeforeLoc = new HashMap<Player, Location>();
	HashMap<Player, GameMode> reportBeforeGm = new HashMap<Player, GameMode>();

	@Override
	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage(
				"§a===============================");
		Bukkit.getConsoleSender().sendMessage(
				"          §aReportSystem         ");
		Bukkit.getConsoleSender().sendMessage(
				"     §aPlugin wurde aktiviert!   ");
		Bukkit.getConsoleSender().sendMessage(
				"     §aPlugin von ExampleDev!   ");
		Bukkit.getConsoleSender().sendMessage(
				"§aüberarbeitet von SampleEditor");

		Bukkit.getConsoleSender().sendMessage(
				"§a===============================");

		// Without this registration onJoin would never receive join events.
		Bukkit.getPluginManager().registerEvents(this, this);
	}

	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label,
			String[] args) {
		// Console senders are ignored; returning true stops Bukkit from printing the command's
		// usage text.
		if (!(s instanceof Player)) {
			return true;
		}

		Player p = (Player) s;

		// One handler serves all four commands, matched by name ignoring case.
		if (cmd.getName().equalsIgnoreCase("report")) {
			if (args.length == 1) {
				// Bukkit.getPlayer also matches online players by the start of their name, while
				// /spec uses getPlayerExact.
				Player tar = Bukkit.getPlayer(args[0]);
				if (tar != null) {
					// A second report on the same player is refused, so the first reporter stays
					// on record.
					if (!reports.contains(tar)) {
						reports.add(tar);
						reportFrom.put(tar, p);

						p.sendMessage(pf
								+ "§3Du hast den Report für §c§o"
								+ tar.getName()
								+ " §3erstellt. Ein Teammitglied wird sich darum kümmern!");

						// Every online holder of report.notify is told, including the reporter if
						// they hold it.
						for (Player all : Bukkit.getOnlinePlayers()) {
							if (all.hasPermission("report.notify")) {
								all.sendMessage(pf + "§8========[§cReport§8]========");
								all.sendMessage(pf + "§cReportet wurde §6"
										+ tar.getName());
								all.sendMessage(pf + "§cReportet von §6"
										+ p.getName());
								all.sendMessage(pf + "§8============================");
							}
						}
						return true;
					} else {
						p.sendMessage(pf
								+ "§cDieser Spieler wurde bereits reportet!");
					}
				} else {
					p.sendMessage(pf + "§cDieser Spieler ist nicht Online!");
				}

			} else {
				p.sendMessage(pf + "§cBenutze: /report <Name>");
			}
		} else if (cmd.getName().equalsIgnoreCase("reports")) {
			if (p.hasPermission("report.list")) {
				if (!reports.isEmpty()) {
					p.sendMessage("§8========[§cReport§8]========");
					p.sendMessage("§aUm einen Report zu bearbeiten, mache §5§o/spec <player>");
					for (Player reportet : reports) {
						// Stays empty unless the report is being handled; the leading newline puts
						// the note on its own line.
						String bearbeitetVon = "";

						if (reportsWorking.containsKey(reportet)) {
							Player supporter = reportsWorking.get(reportet);
							bearbeitetVon = "\n    §7»wird momentan von §6§o"
									+ supporter.getName() + "§7 bearbeitet";
						}

						// reportFrom gets its entry together with reports, so each listed player
						// has a reporter here.
						p.sendMessage("§a- §c" + reportet.getName()
								+ "§a (reportet von §6"
								+ reportFrom.get(reportet).getName() + "§a)"
								+ bearbeitetVon);
					}
					return true;
				} else {
					p.sendMessage(pf + "§aEs gibt keine offenen Reports!");
				}
			} else {
				p.sendMessage(pf + "§cKeine Rechte!");
			}
		} else if (cmd.getName().equalsIgnoreCase("spec")) {
			if (p.hasPermission("report.spec")) {
				if (args.length == 1) {
					Player tar = Bukkit.getPlayerExact(args[0]);
					if (reports.contains(tar)) {
						if (tar != null) {
							// Only one staff member per report: a report already handled is
							// refused, even for the same staff member.
							if (!reportsWorking.containsKey(tar)) {
								Player from = reportFrom.get(tar);
								// A report this staff member was still handling is given up, and stays open.
								reportsWorking.remove(reportsInAction.get(p));
								reportsWorking.put(tar, p);
								reportsInAction.put(p, tar);

								// Saved at the first /spec, before teleport and game mode change; reversing this order
								// would store the target's position and SPECTATOR instead.
								reportBeforeLoc.putIfAbsent(p, p.getLocation());
								reportBeforeGm.putIfAbsent(p, p.getGameMode());
								p.teleport(tar);

								p.setGameMode(GameMode.SPECTATOR);

								p.sendMessage(pf + "§3Du hast den Report von §c"
										+ from.getName() + " §3angenommen!");
								p.playSound(p.getLocation(), Sound.LEVEL_UP, 1F,
										1F);

								from.sendMessage(pf
										+ "§aDein report wird nun von §o"
										+ p.getName() + "§a bearbeitet!");
								from.playSound(from.getLocation(),
										Sound.ANVIL_BREAK, 1F, 1F);
							} else {
								p.sendMessage(pf
										+ "§cDieser Spieler wird schon bearbeitet!");
							}
						} else {
							p.sendMessage(pf
									+ "§cDieser Spieler ist nicht online!");
						}
					} else {
						p.sendMessage(pf
								+ "§cDieser Spieler wurde nicht reportet!");
					}
				} else {
					p.sendMessage(pf + "§cBenutze: /spec <Name>");
				}
			} else {
				p.sendMessage(pf + "§cKeine Rechte!");
			}
		} else if (cmd.getName().equalsIgnoreCase("finish")) {
			if (p.hasPermission("report.spec")) {
				// Both checks pass only after /spec, which fills reportsWorking and
				// reportsInAction together.
				if (reportsWorking.containsValue(p)) {
					if (reportsInAction.containsKey(p)) {
						Player tar = reportsInAction.get(p);

						// Read before the removals below, which delete these entries.
						GameMode newGM = reportBeforeGm.get(p);

						Location newLoc = reportBeforeLoc.get(p);

						// Clearing the target from every map closes the report, so it leaves
						// /reports and the player can be reported again.
						reports.remove(tar);
						reportsWorking.remove(tar);
						reportsInAction.remove(p);
						reportFrom.remove(tar);

						reportBeforeGm.remove(p);
						reportBeforeLoc.remove(p);

						p.teleport(newLoc);
						p.setGameMode(newGM);

						p.sendMessage(pf
								+ "§3Du hast den Report abgeschlossen.");
						p.playSound(p.getLocation(), Sound.LEVEL_UP, 1F, 1F);
					} else {
						p.sendMessage(pf
								+ "§cDu bearbeitest momentan keinen Report!");
					}
				} else {
					p.sendMessage(pf + "§cDu bearbeitest momentan keinen Report!");
				}
			} else {
				p.sendMessage(pf + "§cKeine Rechte!");
			}
		}
		return true;
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// Runs first, so the checks below and all stored maps already refer to the new Player
		// object.
		rejoin(p);
		if (p.hasPermission("report.notify")) {
			if (reports.size() > 0) {
				p.sendMessage(pf
						+ "§c§lEs sind noch Reports offen! §5§o/reports");
			}
		}

		// Found after a rejoin too, since rejoin has put the new Player object in place of the old.
		if (reports.contains(p)) {
			Bukkit.broadcast(pf + "§3§lDer Spieler §a" + p.getName()
					+ " §3§list gejoint und noch reportet!", "report.notify");
		}
	}

	/**
	 * Bukkit gives a player a new Player object at every join, so all that is stored under the
	 * player's old object is moved to the new one.
	 */
	void rejoin(Player p) {
		// Gathers every Player the plugin holds: reported players, reporters and staff handling
		// reports; staff appear both as reportsInAction keys and as reportsWorking values. The
		// copy keeps the loop apart from the replacements made inside it.
		ArrayList<Player> stored = new ArrayList<>(reports);
		stored.addAll(reportFrom.values());
		stored.addAll(reportsInAction.keySet());
		for (Player old : stored) {
			// Matched by UUID because the stored object is not the new one; the replacements below
			// compare by identity with old.
			if (old.getUniqueId().equals(p.getUniqueId())) {
				Collections.replaceAll(reports, old, p);
				// Values are replaced first, then keys are moved with move.
				reportFrom.replaceAll((k, v) -> v == old ? p : v);
				reportsWorking.replaceAll((k, v) -> v == old ? p : v);
				reportsInAction.replaceAll((k, v) -> v == old ? p : v);
				move(reportFrom, old, p);
				move(reportsWorking, old, p);
				move(reportsInAction, old, p);
				move(reportBeforeLoc, old, p);
				move(reportBeforeGm, old, p);
			}
		}
	}

	/**
	 * Re-keys one entry from old to p and keeps its value, and does nothing if old is absent; for
	 * example {old: SURVIVAL} in reportBeforeGm becomes {p: SURVIVAL}.
	 */
	static <V> void move(HashMap<Player, V> map, Player old, Player p) {
		if (map.containsKey(old)) {
			map.put(p, map.remove(old));
		}
	}
}
