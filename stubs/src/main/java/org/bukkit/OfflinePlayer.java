// Stand-in for a Bukkit player who has joined before, online or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
	private final String name;
	private final UUID uuid;

	public OfflinePlayer(String name, UUID uuid) {
		this.name = name;
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public boolean hasPlayedBefore() {
		return Bukkit.seen.containsKey(uuid);
	}

	public UUID getUniqueId() {
		return uuid;
	}
}
