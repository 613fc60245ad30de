// Stand-in for LWC: the protections it holds and its module loader.
package com.griefcraft.lwc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.World;

import com.griefcraft.model.Protection;
import com.griefcraft.scripting.ModuleLoader;

public class LWC {
	private final List<Protection> protections = new CopyOnWriteArrayList<>();
	private final ModuleLoader moduleLoader = new ModuleLoader();

	public List<Protection> getProtections() {
		return protections;
	}

	public ModuleLoader getModuleLoader() {
		return moduleLoader;
	}

	public Protection findProtection(World world, int x, int y, int z) {
		return protections.stream().filter(protection -> protection.isAt(world, x, y, z)).findFirst().orElse(null);
	}
}
