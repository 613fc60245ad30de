// Stand-in for LWC's module loader: the modules that plug-ins register.
package com.griefcraft.scripting;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class ModuleLoader {
	private final List<Module> modules = new ArrayList<>();

	public void registerModule(JavaPlugin plugin, Module module) {
		modules.add(module);
	}

	public List<Module> getModules() {
		return modules;
	}
}
