// Stand-in for LWC's event when a player tries to destroy a protection.
package com.griefcraft.scripting.event;

import org.bukkit.entity.Player;

import com.griefcraft.model.Protection;

public class LWCProtectionDestroyEvent {
	private final Player player;
	private final Protection protection;
	private final boolean canAccess;
	/**
	 * There is no setter here, unlike LWC's event, which modules can cancel.
	 */
	private final boolean cancelled;

	public LWCProtectionDestroyEvent(Player player, Protection protection, boolean canAccess, boolean cancelled) {
		this.player = player;
		this.protection = protection;
		this.canAccess = canAccess;
		this.cancelled = cancelled;
	}

	public Player getPlayer() {
		return player;
	}

	public Protection getProtection() {
		return protection;
	}

	public boolean canAccess() {
		return canAccess;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
