/*
 * Handles the player-only trust command with the subcommands add, remove, clear and list. Each
 * player's trusted players are kept as one comma-separated UUID string in the TRUSTED column of
 * the row in Main.table whose UUID column is that player's UUID. Every database branch calls
 * Main.mysqlSetup(false), reads or writes through Main.getConnection(), then closes that
 * connection before returning. After a change or a listing, the parsed UUIDs are cached in
 * Main.lwcTrust under the sender's UUID. All replies come from "Messages.*" config strings, with
 * '&' turned into '§' for colour codes.
 */
package com.seldafen.lwcxtrust;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Always returns true, so Bukkit never prints the command's own usage text; usage errors are sent
 * as config messages instead.
 */
public class Commands implements CommandExecutor {
	
	@Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		UUID uuid;
		UUID[] trusted;
		String name = "";
		Player player;
		List<String> stringTemp;
		List<UUID> temp;
		String nameList;
		String raw;
		String[] parts;
	
		// A missing subcommand, a console sender or a missing "lwcxtrust.use" permission all get
		// the same description message.
		if (args.length < 1){
			sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.description").replace("&", "§"));
			return true;
		}
		if (!(sender instanceof Player)) {
			sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.description").replace("&", "§"));
			return true;
		}
		player = (Player) sender;

		if (!sender.hasPermission("lwcxtrust.use")) {
			sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.description").replace("&", "§"));
			return true;
		}

		// Trusting or untrusting yourself is rejected before dispatch, but only when there are
		// exactly two args; the name check ignores case, and %s becomes the lowercased subcommand,
		// so "ADD" shows as "add".
		if ((args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove")) && (args.length == 2) && (args[1].equalsIgnoreCase(player.getName()))) {
			sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.addorremoveself").replace("&", "§").replace("%s", args[0].toLowerCase()));
			return true;
		}

		if (args[0].equalsIgnoreCase("add")) {
			if (args.length < 2) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.addempty").replace("&", "§"));
				return true;
			}
			if (args.length > 2) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.wrongusage").replace("%s", "/ctrust add <Player>").replace("&", "§"));
				return true;
			}
			// An online player is resolved first; otherwise the offline record is used only if
			// that player has joined before, so unknown names are refused rather than given a new
			// UUID.
			if (Bukkit.getPlayer(args[1]) == null) {
				if (!Bukkit.getOfflinePlayer(args[1]).hasPlayedBefore()) {
					sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.playernotfound").replace("&", "§"));
					return true;
				}
				uuid = Bukkit.getOfflinePlayer(args[1]).getUniqueId();
			} else {
				uuid = Bukkit.getPlayer(args[1]).getUniqueId();
			}
			if (uuid == null) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.playernotfound").replace("&", "§"));
				return true;
			}
			// Opens the connection that the later getConnection() calls use; it is closed at the
			// end of this branch.
			Main.mysqlSetup(false);
			temp = new ArrayList<>();
			raw = "";
			try {
				PreparedStatement statement = Main.getConnection()
						.prepareStatement("SELECT * FROM " + Main.table + " WHERE UUID=?");
				statement.setString(1, player.getUniqueId().toString());
				ResultSet results = statement.executeQuery();
				results.next();
				raw = results.getString("TRUSTED");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// An empty TRUSTED value means nobody is trusted; splitting "" yields one empty
			// element that UUID.fromString would reject, so parsing is skipped.
			if (!raw.equals("")) {
				parts = raw.split(",");
				for (String each : parts) {
					temp.add(UUID.fromString(each));
				}
			}
			// Stops duplicates, so each UUID appears at most once in the stored string.
			if (temp.contains(uuid)) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.addalready").replace("%s", args[1]).replace("&", "§"));
				return true;
			}
			// Appends without a leading comma; e.g. stored "A" plus new UUID B gives "A,B", and an
			// empty store gives just "B".
			if (raw.equals("")) {
				raw = uuid.toString();
			} else {
				raw = raw + "," + uuid.toString();
			}
			try {
				PreparedStatement statement = Main.getConnection()
						.prepareStatement("UPDATE " + Main.table + " SET TRUSTED=? WHERE UUID=?");
				statement.setString(1, raw);
				statement.setString(2, player.getUniqueId().toString());
				statement.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Re-parses the string just written so the cached array matches the stored order.
			temp.clear();
			parts = raw.split(",");
			for (String each : parts) {
				temp.add(UUID.fromString(each));
			}
			trusted = new UUID[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				trusted[i] = temp.get(i);
			}
			Main.lwcTrust.put(player.getUniqueId(), trusted);
			sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.add").replace("%s", args[1]).replace("&", "§"));
			try {
				Main.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return true;
		}

		else if (args[0].equalsIgnoreCase("remove")) {
			if (args.length < 2) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.removeempty").replace("&", "§"));
				return true;
			}
			if (args.length > 2) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.wrongusage").replace("%s", "/ctrust remove <Player>").replace("&", "§"));
				return true;
			}
			if (Bukkit.getPlayer(args[1]) == null) {
				if (!Bukkit.getOfflinePlayer(args[1]).hasPlayedBefore()) {
					sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.playernotfound").replace("&", "§"));
					return true;
				}
				uuid = Bukkit.getOfflinePlayer(args[1]).getUniqueId();
			} else {
				uuid = Bukkit.getPlayer(args[1]).getUniqueId();
			}
			if (uuid == null) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.playernotfound").replace("&", "§"));
				return true;
			}
			Main.mysqlSetup(false);
			temp = new ArrayList<>();
			raw = "";
			boolean exist = false;
			try {
				PreparedStatement statement = Main.getConnection()
						.prepareStatement("SELECT * FROM " + Main.table + " WHERE UUID=?");
				statement.setString(1, player.getUniqueId().toString());
				ResultSet results = statement.executeQuery();
				results.next();
				raw = results.getString("TRUSTED");
				if (!raw.equals("")) {
					parts = raw.split(",");
					for (String each : parts) {
						temp.add(UUID.fromString(each));
					}
					// List.remove(Object) drops the first match and returns whether one was found;
					// if the list was empty or the UUID absent, exist stays false and the
					// removefail message is sent with no write.
					if (temp.remove(uuid)) {
						exist = true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (exist) {
				stringTemp = new ArrayList<>();
				if (!raw.equals("")) {
					for (UUID each : temp) {
						stringTemp.add(each.toString());
					}
				}
				// Rebuilds the stored string from the remaining UUIDs; removing the only entry
				// yields "".
				raw = String.join(",", stringTemp);
				try {
					PreparedStatement statement = Main.getConnection()
							.prepareStatement("UPDATE " + Main.table + " SET TRUSTED=? WHERE UUID=?");
					statement.setString(1, raw);
					statement.setString(2, player.getUniqueId().toString());
					statement.executeUpdate();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// When nothing is left, the cache gets null instead of an empty array, the same
				// state clear leaves.
				if (!raw.equals("")) {
					temp.clear();
					parts = raw.split(",");
					for (String each : parts) {
						temp.add(UUID.fromString(each));
					}
					trusted = new UUID[temp.size()];
					for (int i = 0; i < temp.size(); i++) {
						trusted[i] = temp.get(i);
					}
				} else {
					trusted = null;
				}
				Main.lwcTrust.put(player.getUniqueId(), trusted);
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.remove").replace("%s", args[1]).replace("&", "§"));

			} else {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.removefail").replace("%s", args[1]).replace("&", "§"));
			}
			try {
				Main.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return true;
		}

		else if (args[0].equalsIgnoreCase("clear")) {
			if (args.length > 1) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.wrongusage").replace("%s", "/ctrust clear").replace("&", "§"));
				return true;
			}
			Main.mysqlSetup(false);
			// Clear writes an empty string whether or not anyone was trusted, and caches null.
			trusted = null;
			try {
				PreparedStatement statement = Main.getConnection()
						.prepareStatement("UPDATE " + Main.table + " SET TRUSTED=? WHERE UUID=?");
				statement.setString(1, "");
				statement.setString(2, player.getUniqueId().toString());
				statement.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Main.lwcTrust.put(player.getUniqueId(), trusted);
			sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.clear").replace("&", "§"));
			try {
				Main.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return true;
		}

		else if (args[0].equalsIgnoreCase("list")) {
			if (args.length > 1) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.wrongusage").replace("%s", "/ctrust list").replace("&", "§"));
				return true;
			}
			Main.mysqlSetup(false);
			temp = new ArrayList<>();
			nameList = "";
			raw = "";
			try {
				PreparedStatement statement = Main.getConnection()
						.prepareStatement("SELECT * FROM " + Main.table + " WHERE UUID=?");
				statement.setString(1, player.getUniqueId().toString());
				ResultSet results = statement.executeQuery();
				results.next();
				raw = results.getString("TRUSTED");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Splitting before the empty check is harmless because the parts are only read inside
			// the guarded block.
			parts = raw.split(",");
			if (!raw.equals("")) {
				for (String each : parts) {
					temp.add(UUID.fromString(each));
				}
				stringTemp = new ArrayList<>();
				for (UUID each : temp) {
					// A UUID with no online player and no known offline name contributes an empty
					// entry, so the joined list can contain blank slots between commas.
					name = "";
					if (Bukkit.getPlayer(each) == null) {
						if (Bukkit.getOfflinePlayer(each).getName() != null) {
							name = Bukkit.getOfflinePlayer(each).getName();
						}
					} else {
						name = Bukkit.getPlayer(each).getName();
					}
					stringTemp.add(name);
				}
				nameList = String.join(",", stringTemp);
			}
			// nameList is empty both when nobody is trusted and when a single trusted UUID has no
			// known name; e.g. one unnamed UUID joins to "" and the listempty message is sent.
			if (nameList.equals("")) {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.listempty").replace("&", "§"));
			} else {
				sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.list").replace("%s", nameList).replace("&", "§"));
			}
			// Listing also refreshes the cache; with nothing trusted this caches a zero-length
			// array rather than the null that remove and clear store.
			trusted = new UUID[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				trusted[i] = temp.get(i);
			}
			Main.lwcTrust.put(player.getUniqueId(), trusted);
			try {
				Main.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			// Any other first argument gets the generic usage text listing all four subcommands.
			sender.sendMessage(Main.lwcxta.getConfig().getString("Messages.wrongusage").replace("&", "§").replace("%s", "/ctrust <add/remove/clear/list>"));
			return true;
		}
	}
}
