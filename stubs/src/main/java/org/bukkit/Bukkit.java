// Stand-in for the Bukkit server's static access: the players the stand-in server has seen, its scheduler
// and its plug-ins. A player's UUID comes from their name, as on an offline-mode server. Looking up a player
// who never joined still returns one, with no name if only the UUID is known.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	static final Map<String, Player> online = new ConcurrentHashMap<>();
	static final Map<UUID, OfflinePlayer> seen = new ConcurrentHashMap<>();
	private static final BukkitScheduler scheduler = new BukkitScheduler();
	private static final PluginManager pluginManager = new PluginManager();

	static UUID offlineUuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Bukkit also matches a name prefix; here only the whole name, ignoring case, matches.
	 */
	public static Player getPlayer(String name) {
		return online.get(name.toLowerCase());
	}

	public static Player getPlayer(UUID uuid) {
		return online.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return seen.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(new OfflinePlayer(name, offlineUuid(name)));
	}

	public static OfflinePlayer getOfflinePlayer(UUID uuid) {
		return seen.getOrDefault(uuid, new OfflinePlayer(null, uuid));
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}
}
