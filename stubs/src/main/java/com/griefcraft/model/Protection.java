// Stand-in for an LWC protection: a block, or an entity, at x, y, z in a world, owned by a player's UUID.
package com.griefcraft.model;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;

import com.griefcraft.lwc.LWC;

public class Protection {
	public enum Type {
		PRIVATE, PASSWORD
	}

	private final LWC lwc;
	private final int id;
	private final Type type;
	private final OfflinePlayer owner;
	private final World world;
	private final int x, y, z;
	private final boolean block;

	public Protection(LWC lwc, int id, Type type, OfflinePlayer owner, World world, int x, int y, int z, boolean block) {
		this.lwc = lwc;
		this.id = id;
		this.type = type;
		this.owner = owner;
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.block = block;
	}

	public int getId() {
		return id;
	}

	public Type getType() {
		return type;
	}

	public String getOwner() {
		return owner.getUniqueId().toString();
	}

	public String getFormattedOwnerPlayerName() {
		return owner.getName() + " (" + getOwner() + ")";
	}

	public boolean isBlockInWorld() {
		return block;
	}

	public boolean isAt(World world, int x, int y, int z) {
		return this.world == world && this.x == x && this.y == y && this.z == z;
	}

	/**
	 * Here removal only drops it from the stub's list and prints a line the tests read, whereas
	 * LWC also deletes the protection's database record.
	 */
	public void remove() {
		if (lwc.getProtections().remove(this)) {
			System.out.println("Protection #" + id + " removed");
		}
	}
}
