/*
 * Runs a player report workflow as a Bukkit plugin: /report queues an online player together with
 * the reporter, /reports lists open reports to staff, /spec lets a staff member take a report and
 * watch the target in spectator mode, and /finish closes it and puts the staff member back. All
 * state lives in memory, in collections keyed by Player objects, and the join listener moves
 * entries over to a rejoining player's new object. Message texts and permission nodes come from
 * config.yml through Core, so onEnable must set inst before any command or join runs.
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
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener  {

	public static Plugin inst;
	
	/**
	 * Players with an open report; /report refuses a target already listed, so each appears at
	 * most once.
	 */
	ArrayList<Player> reports = new ArrayList<Player>();
	/**
	 * Reported player mapped to the reporter; written together with reports and removed at
	 * /finish.
	 */
	HashMap<Player, Player> reportFrom = new HashMap<Player, Player>();
	/**
	 * Reported player mapped to the staff member handling that report.
	 */
	HashMap<Player, Player> reportsWorking = new HashMap <Player, Player>();
	
	/**
	 * Reverse of reportsWorking: staff member mapped to the one target they are handling, so each
	 * staff member holds at most one report.
	 */
	HashMap<Player, Player> reportsInAction = new HashMap <Player, Player>();
	
	/**
	 * Staff member's location and game mode from before their first /spec, kept until /finish.
	 */
	HashMap<Player, Location> reportBeforeLoc = new HashMap <Player, Location>();
	HashMap<Player, GameMode> reportBeforeGm = new HashMap <Player, GameMode>();
	public void onEnable() {
		// Set before initConfig, because Core finds the data folder through this instance.
		inst = this;
		Core.initConfig();
		
		Bukkit.getConsoleSender().sendMessage("§a===============================");
		Bukkit.getConsoleSender().sendMessage("          §aReportSystem         ");
		Bukkit.getConsoleSender().sendMessage("     §aPlugin wurde aktiviert!   ");
		Bukkit.getConsoleSender().sendMessage("     §aPlugin von ExampleDev!   ");
		Bukkit.getConsoleSender().sendMessage("§aüberarbeitet von SampleStudio");
		Bukkit.getConsoleSender().sendMessage("§5 https://links.example/studio ");
		Bukkit.getConsoleSender().sendMessage("§a===============================");

	    Bukkit.getPluginManager().registerEvents(this, this);
	  
	  }

	/**
	 * Console senders reach the final return without a reply; every branch returns true, so Bukkit
	 * never prints the command's usage text.
	 */
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		
		Player p = s instanceof Player ? (Player)s : null;
		
		if (s instanceof Player) {
			if(cmd.getName().equalsIgnoreCase("report")) {
				if(args.length == 1) {
					// getPlayer matches online players by name prefix, so a partial name can pick
					// a target, while /spec uses getPlayerExact.
					Player tar = Bukkit.getPlayer(args[0]);
					
					if(tar != null) {
						if(tar != p) {
							// Players holding the configured NoTeamReport permission cannot be
							// reported.
							if(!tar.hasPermission(Core.s("Permissions.NoTeamReport"))) {
								
							// A second report on the same player is refused, so reportFrom keeps
							// the first reporter.
							if(!reports.contains(tar)) {
								reports.add(tar);
								
								reportFrom.put(tar, p);
								
								p.sendMessage(Core.getPrefix() + (Core.replaceAll( Core.c("Report.Sender-message"), "%target%", tar.getName() )));
								
								// Every online player with the notify permission gets the
								// four-part notice.
								for(final Player all : Bukkit.getOnlinePlayers()) {
									if(all.hasPermission(Core.s("Permissions.Report-Notify"))) {
										all.sendMessage(Core.getPrefix() + Core.c("Report.notify-message.part1"));
										all.sendMessage(Core.getPrefix() + (Core.replaceAll( Core.c("Report.notify-message.part2"), "%target%", tar.getName())));
										all.sendMessage(Core.getPrefix() + (Core.replaceAll( Core.c("Report.notify-message.part3"), "%sender%", p.getName())));
										all.sendMessage(Core.getPrefix() + Core.c("Report.notify-message.part4"));
									}
								}
							}else {
								p.sendMessage(Core.getPrefix() + Core.c("Report.schon-reported"));
							}
						}else {
							p.sendMessage(Core.getPrefix() + Core.c("Report.NoTeamReportMessage"));
						}
						}
					}else {
						
						p.sendMessage(Core.c("settings.NotOnline"));
					}
				}else {
					p.sendMessage(Core.getPrefix() + Core.c("Report.Benutzung"));
				}
				
				
				return true;
			}else if(cmd.getName().equalsIgnoreCase("reports")) {
				
				if(p.hasPermission(Core.c("Permissions.seports"))) {
					if(!reports.isEmpty()) {
						
						p.sendMessage(Core.c("Reports.reportlist.part1"));
						p.sendMessage(Core.c("Reports.reportlist.part2"));
						
						// Each line shows target and reporter, with the handling staff member
						// appended only once the report has been taken.
						for( Player reportet : reports) {
							String bearbeitetVon = "";
							if(reportsWorking.containsKey(reportet)) {
								Player supporter = reportsWorking.get(reportet);
								bearbeitetVon = Core.replaceAll(Core.c("Reports.wird-bearbeitet-von"), "%supporter%", supporter.getName());
							}
							
							p.sendMessage("§a- §c" + reportet.getName() + "§a (reportet von §6" + reportFrom.get(reportet).getName() + "§a)" +  bearbeitetVon);
						}
						
						
					}else {
						p.sendMessage(Core.getPrefix() + Core.c("Reports.keine-offenen-reports"));
					}
				
				
				}else {
					p.sendMessage(Core.c("settings.NoPerm"));
				}
				return true;
			}else if(cmd.getName().equalsIgnoreCase("spec")) {
				if(p.hasPermission(Core.s("Permissions.spec"))) {
					
					if(args.length == 1) {
						Player tar = Bukkit.getPlayerExact(args[0]);
						if(reports.contains(tar)) {
							if(tar != null) {
								// A report already taken, whether by another staff member or this
								// one, is refused.
								if(!reportsWorking.containsKey(tar)) {
									
									Player from = reportFrom.get(tar);
									// A report this staff member was still handling is given up, and stays open.
									reportsWorking.remove(reportsInAction.get(p));
									reportsWorking.put(tar, p);
								
									reportsInAction.put(p, tar);
									
									// Saved at the first /spec, before teleporting and switching to spectator, so
									// /finish can put the supporter back where and as they were.
									reportBeforeLoc.putIfAbsent(p, p.getLocation());
									reportBeforeGm.putIfAbsent(p, p.getGameMode());
									
									p.teleport(tar);
									p.setGameMode(GameMode.SPECTATOR);
									
									p.sendMessage(Core.getPrefix() + (Core.replaceAll(Core.c("spec.reportangenommen"), "%sender%", from.getName())));
									p.playSound(p.getLocation(), Sound.LEVEL_UP, 1, 1);
									
									
									from.sendMessage(Core.getPrefix() + Core.replaceAll(Core.replaceAll(Core.c("spec.senderangenommenmessage"), "%target%", tar.getName()), "%supporter%", p.getName()));
									from.playSound(from.getLocation(), Sound.ANVIL_BREAK, 1, 1);
									
								}else {
									p.sendMessage(Core.getPrefix() + Core.c("spec.spielerschonbearbeitet"));
								}
							}else {
								p.sendMessage(Core.c("settings.NotOnline"));
							}
						}else {
							p.sendMessage(Core.getPrefix() + "§7Dieser Spieler wurde nicht §creportet!");
						}
					}else {
						p.sendMessage(Core.getPrefix() + Core.c("spec.benutzung"));
					}
					
				}else {
					p.sendMessage(Core.c("settings.NoPerm"));
				}
				return true;
			}else if(cmd.getName().equalsIgnoreCase("finish")) {
				if(p.hasPermission(Core.s("Permissions.finish"))) {
					
					// Both maps are checked, so only a staff member currently holding a taken
					// report can finish.
					if(reportsWorking.containsValue(p) && reportsInAction.containsKey(p))
					{
					// These values are read before the removals below, which would otherwise lose
					// them.
					Player tar = reportsInAction.get(p);
					Player from = reportFrom.get(tar);
					
					// Example: a staff member in survival at a base who ran /spec on two reports
					// in a row returns to that base in survival, since putIfAbsent kept the first
					// values.
					GameMode newGM = reportBeforeGm.get(p);
					Location newLoc = reportBeforeLoc.get(p);
					
					// The report is closed fully: it leaves the open list, its handler and
					// reporter entries go, and the staff member's saved state is dropped.
					reports.remove(tar);
					reportsWorking.remove(tar);
					//nun werden deine Positions und GameModus Werte gelöscht.
					
					reportsInAction.remove(p);
					reportFrom.remove(tar);
					
					
					reportBeforeGm.remove(p);
					reportBeforeLoc.remove(p);
					
					//hier wird man zurück teleportiert!
					p.teleport(newLoc);
					p.setGameMode(newGM);
					
					
					p.sendMessage(Core.getPrefix() + Core.c("finish.reportabgeschlossen"));
					
					
					// A reporter who has left misses this; one who joined again has it, as rejoin
					// has put the new Player object in place of the old.
					from.sendMessage(Core.getPrefix() + Core.replaceAll(Core.c("finish.reportabgeschlossenmsgsender.part1"), "%supporter%", p.getName()));
					from.sendMessage(Core.getPrefix() + Core.c("finish.reportabgeschlossenmsgsender.part2"));
					p.playSound(p.getLocation(), Sound.LEVEL_UP, 1, 1);
					
					//Report finished
					
					}else {
						p.sendMessage(Core.getPrefix() + Core.c("finish.bearbeitestkeinenreport"));	
					}
					
				}else {
					p.sendMessage(Core.c("settings.NoPerm"));
				}
				return true;
			}
		}
		
		return true;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// Runs first, so stored reports refer to this new Player object before anything below
		// reads them.
		rejoin(p);
		// Staff with the notify permission are told at join when any report is still open.
		if(p.hasPermission(Core.s("Permissions.Report-Notify"))) {
			if(reports.size() > 0) {
				p.sendMessage(Core.getPrefix() + Core.c("Joinmessage"));
			}
		}
		// Two fixed player names get an extra greeting.
		if((p.getName().equalsIgnoreCase("ExampleDev")) || (p.getName().equalsIgnoreCase("SampleStudio"))) {
			p.sendMessage("");
			   p.sendMessage("§7Dieser Server verwendet §cunser Plugin §6:D");
			   p.sendMessage("");
		}
	}
	
	/**
	 * Bukkit gives a player a new Player object at every join, so all that is stored under the
	 * player's old object is moved to the new one.
	 */
	void rejoin(Player p) {
		// A snapshot of every stored player is taken first, so the loop does not walk the
		// collections it changes; a player listed more than once just repeats a swap that then
		// finds nothing left to change.
		ArrayList<Player> stored = new ArrayList<Player>(reports);
		stored.addAll(reportFrom.values());
		stored.addAll(reportsInAction.keySet());
		for(Player old : stored) {
			// Matching is by UUID, because the stored object is a different instance from the new
			// one.
			if(old.getUniqueId().equals(p.getUniqueId())) {
				Collections.replaceAll(reports, old, p);
				// Values are swapped by reference and keys by move, so both sides of each map end
				// up on the new object.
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
	 * Re-keys the entry for old to p, keeping its value; maps without old stay unchanged.
	 */
	static <V> void move(HashMap<Player, V> map, Player old, Player p) {
		if(map.containsKey(old)) {
			map.put(p, map.remove(old));
		}
	}

	
}
