// Stand-in for LWC's event that asks the modules what access a player has to a protection.
package com.griefcraft.scripting.event;

import org.bukkit.entity.Player;

import com.griefcraft.model.Permission;
import com.griefcraft.model.Protection;

public class LWCAccessEvent {
	private final Player player;
	private final Protection protection;
	private Permission.Access access;

	public LWCAccessEvent(Player player, Protection protection, Permission.Access access) {
		this.player = player;
		this.protection = protection;
		this.access = access;
	}

	public Player getPlayer() {
		return player;
	}

	public Protection getProtection() {
		return protection;
	}

	public Permission.Access getAccess() {
		return access;
	}

	public void setAccess(Permission.Access access) {
		this.access = access;
	}
}
