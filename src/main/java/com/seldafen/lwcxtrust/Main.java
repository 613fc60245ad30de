package com.seldafen.lwcxtrust;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.griefcraft.lwc.LWCPlugin;
import com.seldafen.lwcxtrust.Events.Events;

/**
 * The plug-in that the server starts. It keeps the settings, the MySQL connection and the cached trust
 * lists that Commands and Events read.
 */
public class Main extends JavaPlugin {
	
	public static Main lwcxta;
	public static LWCPlugin lwc;
	// An owner's UUID to the UUIDs they trust. A null value means the owner is loaded and trusts no one.
	public static HashMap<UUID, UUID[]> lwcTrust = new HashMap<>();
	// A player to the time, in ms, of the last share notice they were sent.
	public static HashMap<Player, Long> lwcMessageCooldown = new HashMap<>();
	public static String table;
	public static boolean sharedMessageNoticeEnabled;
	public static int sharedMessageNoticeCooldownSeconds;
	public static boolean sharedDestoryNoticeEnabled;
	private static Connection connection;
	
	@Override
	public void onEnable() {
		// Writes the bundled config when none exists, so the reads below find their keys.
		saveDefaultConfig();
		lwcxta = this;
		// Needs lwcxta set, and must run before mysqlSetup, which uses the table name.
		loadConfig();
		mysqlSetup(true);
		try {
			// playerExists and createPlayer use this connection as it is, so mysqlSetup must
			// reopen it before they run.
			getConnection().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Needs LWC enabled under that name; otherwise lwc is null and the module registration
		// below throws.
		lwc = (LWCPlugin) Bukkit.getPluginManager().getPlugin("LWC");
		getCommand("ctrust").setExecutor(new Commands());
		Events events = new Events();
		Bukkit.getPluginManager().registerEvents(events, this);
		lwc.getLWC().getModuleLoader().registerModule(this, events);
	}
	
	public static void loadConfig() {
		table = lwcxta.getConfig().getString("MySQL.table");
		sharedMessageNoticeEnabled = lwcxta.getConfig().getBoolean("SharedMessageNotice.enabled");
		sharedMessageNoticeCooldownSeconds = lwcxta.getConfig().getInt("SharedMessageNotice.cooldownSeconds");
		sharedDestoryNoticeEnabled = lwcxta.getConfig().getBoolean("SharedDestroyNotice.enabled");
	}
	
	/**
	 * Opens a new connection when none is open. With createTable, the trust table is also created if it
	 * is missing.
	 */
	public static void mysqlSetup(boolean createTable) {
		try {
			if (connection == null || connection.isClosed()) {
				connection = DriverManager.getConnection("jdbc:mysql://" + lwcxta.getConfig().getString("MySQL.host") + ":"
						+ lwcxta.getConfig().getInt("MySQL.port") + "/" + lwcxta.getConfig().getString("MySQL.database"),
						lwcxta.getConfig().getString("MySQL.username"), lwcxta.getConfig().getString("MySQL.password"));
			}
			if (createTable) {
				// Identifiers cannot be bound as parameters, so the configured table name goes
				// into the SQL text as written.
				connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " (UUID VARCHAR(36) PRIMARY KEY, TRUSTED TEXT NOT NULL)");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static Connection getConnection() {
		return connection;
	}
	
	public static boolean playerExists(UUID uuid) {
		try {
			PreparedStatement statement = getConnection().prepareStatement("SELECT * FROM " + table + " WHERE UUID=?");
			statement.setString(1, uuid.toString());
			// An SQL error counts as no row.
			return statement.executeQuery().next();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void createPlayer(Player player) {
		try {
			// UUID is the primary key, so inserting a player who already has a row fails; check
			// playerExists first.
			PreparedStatement statement = getConnection().prepareStatement("INSERT INTO " + table + " (UUID, TRUSTED) VALUES (?, ?)");
			statement.setString(1, player.getUniqueId().toString());
			// TRUSTED is NOT NULL, so an empty string stands for trusting no one.
			statement.setString(2, "");
			statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
