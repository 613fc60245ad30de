// Stand-in for the Bukkit server that runs this plug-in: it enables the LWC stand-in under the name LWC,
// then the plug-in that plugin.yml names, and reads one console action a line from standard input,
// printing every message that a player or the console receives with the receiver's name.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.griefcraft.lwc.LWC;
import com.griefcraft.lwc.LWCPlugin;
import com.griefcraft.model.Permission;
import com.griefcraft.model.Protection;
import com.griefcraft.scripting.event.LWCAccessEvent;
import com.griefcraft.scripting.event.LWCProtectionDestroyEvent;
import com.griefcraft.scripting.event.LWCReloadEvent;

public class StandInServer {
	private static final String USAGE = "Actions: join <name> [permission...] | quit <name> | cmd <name|console> <label> [args...]"
			+ " | lock <owner> <x> <y> <z> [password] | lock <owner> entity <name> | open <player> <id> | break <player> <id>"
			+ " | kill <entity> | lwc reload";
	private static final World world = new World();
	private static final CommandSender console = new CommandSender() {
		public String getName() {
			return "console";
		}

		public void sendMessage(String message) {
			System.out.println("[console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};
	private static final PluginManager plugins = Bukkit.getPluginManager();
	private static final LWCPlugin lwcPlugin = new LWCPlugin();
	private static int lastId;

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		Map<String, Object> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
		plugins.enablePlugin("LWC", lwcPlugin, List.of());
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugins.enablePlugin((String) description.get("name"), plugin, ((Map<String, Object>) description.get("commands")).keySet());
		System.out.println("Enabled " + description.get("name") + ". " + USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			try {
				run(line.trim().split("\\s+"), lwcPlugin.getLWC());
			} catch (Exception e) {
				// A line too short for its action prints the usage. Any other exception prints as
				// an error, and the loop reads on.
				System.out.println(e instanceof ArrayIndexOutOfBoundsException ? USAGE : "error: " + e);
			}
		}
		Bukkit.getScheduler().shutdown();
	}

	private static void run(String[] words, LWC lwc) {
		switch (words[0]) {
		case "join" -> {
			// Permissions are exactly the words after the name; there are no operators or default
			// permissions as on a Bukkit server.
			Player player = new Player(words[1], Bukkit.offlineUuid(words[1]), Set.copyOf(Arrays.asList(words).subList(2, words.length)));
			Bukkit.online.put(words[1].toLowerCase(), player);
			Bukkit.seen.put(player.getUniqueId(), player);
			plugins.callEvent(new PlayerJoinEvent(player));
			System.out.println(words[1] + " joined");
		}
		case "quit" -> {
			Bukkit.online.remove(words[1].toLowerCase());
			System.out.println(words[1] + " left");
		}
		case "cmd" -> {
			CommandSender sender = words[1].equals("console") ? console : player(words[1]);
			PluginCommand command = plugins.getCommand(words[2]);
			if (command == null) {
				System.out.println("Unknown command " + words[2]);
			} else {
				command.execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length));
			}
		}
		case "lock" -> {
			OfflinePlayer owner = Bukkit.getOfflinePlayer(words[1]);
			if (!owner.hasPlayedBefore()) {
				throw new IllegalArgumentException(words[1] + " has never joined");
			}
			boolean block = !words[2].equals("entity");
			int[] at = new int[3];
			for (int i = 0; i < 3; i++) {
				// An entity protection stores 50000 plus the entity UUID's hash in all three
				// coordinates. That UUID comes from the name alone, so the same name always gives
				// the same spot.
				at[i] = block ? Integer.parseInt(words[2 + i]) : 50000 + entity(words[3]).getUniqueId().hashCode();
			}
			Protection.Type type = words.length > 5 ? Protection.Type.PASSWORD : Protection.Type.PRIVATE;
			lwc.getProtections().add(new Protection(lwc, ++lastId, type, owner, world, at[0], at[1], at[2], block));
			System.out.println("Protection #" + lastId);
		}
		case "open" -> System.out.println("access " + access(words, lwc).getAccess());
		case "break" -> {
			LWCAccessEvent access = access(words, lwc);
			LWCProtectionDestroyEvent event = new LWCProtectionDestroyEvent(access.getPlayer(), access.getProtection(),
					access.getAccess() != Permission.Access.NONE, access.getAccess() != Permission.Access.OWNER);
			lwc.getModuleLoader().getModules().forEach(module -> module.onDestroyProtection(event));
			if (event.isCancelled()) {
				System.out.println("Protection #" + words[2] + " not destroyed");
			} else {
				access.getProtection().remove();
			}
		}
		case "kill" -> plugins.callEvent(new EntityDeathEvent(entity(words[1])));
		case "lwc" -> {
			if (!words[1].equals("reload")) {
				throw new ArrayIndexOutOfBoundsException();
			}
			lwc.getModuleLoader().getModules().forEach(module -> module.onReload(new LWCReloadEvent()));
			System.out.println("LWC reloaded");
		}
		default -> System.out.println(USAGE);
		}
	}

	private static Player player(String name) {
		Player player = Bukkit.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private static Entity entity(String name) {
		return new Entity(UUID.nameUUIDFromBytes(("Entity:" + name).getBytes(StandardCharsets.UTF_8)), world);
	}

	private static LWCAccessEvent access(String[] words, LWC lwc) {
		Player player = player(words[1]);
		Protection protection = lwc.getProtections().stream().filter(each -> each.getId() == Integer.parseInt(words[2])).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no protection #" + words[2]));
		boolean owner = protection.getOwner().equals(player.getUniqueId().toString());
		LWCAccessEvent event = new LWCAccessEvent(player, protection, owner ? Permission.Access.OWNER : Permission.Access.NONE);
		lwc.getModuleLoader().getModules().forEach(module -> module.onAccessRequest(event));
		return event;
	}
}
