// Stand-in for LWC's permission model: the access a player has to a protection.
package com.griefcraft.model;

public class Permission {
	public enum Access {
		NONE, PLAYER, OWNER
	}
}
