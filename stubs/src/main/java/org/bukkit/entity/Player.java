// Stand-in for an online Bukkit player: the messages they receive are printed with their name.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	private final Set<String> permissions;

	public Player(String name, UUID uuid, Set<String> permissions) {
		super(name, uuid);
		this.permissions = permissions;
	}

	public void sendMessage(String message) {
		System.out.println("[" + getName() + "] " + message);
	}

	/**
	 * Unlike Bukkit, ignores ops and defaults.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}
}
