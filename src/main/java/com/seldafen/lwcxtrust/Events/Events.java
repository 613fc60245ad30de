/*
 * Links LWC protections to a per-owner trust list cached in Main.lwcTrust, which maps an owner
 * UUID to an array of trusted UUIDs, or to null when there are none. On join, and on the first
 * access check for an uncached owner, the TRUSTED column is read from the database as a
 * comma-separated UUID string, parsed, and cached. Access checks then grant PLAYER access to any
 * requester found in the owner's cached array. Entity deaths remove the matching entity
 * protection. Destroy attempts that LWC cancels for a player who has access trigger a configured
 * notice naming the owner.
 */
package com.seldafen.lwcxtrust.Events;

import com.griefcraft.lwc.LWC;
import com.griefcraft.model.Permission;
import com.griefcraft.model.Protection;
import com.griefcraft.scripting.Module;
import com.griefcraft.scripting.event.LWCAccessEvent;
import com.griefcraft.scripting.event.LWCBlockInteractEvent;
import com.griefcraft.scripting.event.LWCCommandEvent;
import com.griefcraft.scripting.event.LWCDropItemEvent;
import com.griefcraft.scripting.event.LWCEntityInteractEvent;
import com.griefcraft.scripting.event.LWCMagnetPullEvent;
import com.griefcraft.scripting.event.LWCProtectionDestroyEvent;
import com.griefcraft.scripting.event.LWCProtectionInteractEntityEvent;
import com.griefcraft.scripting.event.LWCProtectionInteractEvent;
import com.griefcraft.scripting.event.LWCProtectionRegisterEntityEvent;
import com.griefcraft.scripting.event.LWCProtectionRegisterEvent;
import com.griefcraft.scripting.event.LWCProtectionRegistrationPostEvent;
import com.griefcraft.scripting.event.LWCProtectionRemovePostEvent;
import com.griefcraft.scripting.event.LWCRedstoneEvent;
import com.griefcraft.scripting.event.LWCReloadEvent;
import com.griefcraft.scripting.event.LWCSendLocaleEvent;
import com.seldafen.lwcxtrust.Main;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Implements both the LWC Module and the Bukkit Listener interfaces, so one instance can be
 * registered with both systems; most of the LWC hooks below are empty.
 */
public class Events implements Module, Listener {
	
	@EventHandler
	public void onEntityDeath(EntityDeathEvent event) {
		// The protection lookup runs off the main thread; removal is handed back to the scheduler
		// as a task delayed by one tick.
		Bukkit.getScheduler().runTaskAsynchronously(Main.lwcxta, () -> {
			Entity entity = event.getEntity();
			
			// Entity protections are stored at coordinates derived from the entity's UUID hash
			int hash = 50000 + entity.getUniqueId().hashCode();
			// All three coordinates get the same value: a UUID hash of 12 gives (50012, 50012,
			// 50012).
			Protection protection = Main.lwc.getLWC().findProtection(entity.getWorld(), hash, hash, hash);
			
			Bukkit.getScheduler().runTaskLater(Main.lwcxta, () -> {
				// A null protection means the entity had none recorded, and nothing is removed.
				if (protection != null) {
					protection.remove();
				}
			}, 1);
		});
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		UUID player = event.getPlayer().getUniqueId();
        // Main.mysqlSetup(false) is called before any query here, and the connection from
        // Main.getConnection() is closed at the end of this handler.
        Main.mysqlSetup(false);
        
        // Creating a missing row first means the SELECT below normally finds this player.
        if (!Main.playerExists(event.getPlayer().getUniqueId())) {
        	Main.createPlayer(event.getPlayer());
        }
		
		// A player who is already cached skips the query and keeps the cached array.
		if (!Main.lwcTrust.containsKey(player)) {
			UUID[] trusted;
			List<UUID> temp = new ArrayList<>();
			
			String raw = "";
			
			try {
	        	PreparedStatement statement = Main.getConnection().prepareStatement("SELECT * FROM " + Main.table + " WHERE UUID=?");
	            statement.setString(1, player.toString());
	            
	            ResultSet results = statement.executeQuery();
	            results.next();
	            
	            // raw starts as "", so a caught SQLException leaves it empty and the player is
	            // cached with null.
	            raw = results.getString("TRUSTED");
	        } catch (SQLException e) {
	        	e.printStackTrace();
	        }
			
			if (!raw.equals("")) {
				// A value made of two comma-separated UUID strings yields an array of length 2 in
				// stored order; UUID.fromString throws IllegalArgumentException on any malformed
				// entry.
				String[] parts = raw.split(",");
				for (String each : parts) {
					temp.add(UUID.fromString(each));
				}
				
				trusted = new UUID[temp.size()];
				for (int i = 0 ; i < temp.size() ; i++) {
					trusted[i] = temp.get(i);
				}
				
				Main.lwcTrust.put(player, trusted);
			} else {
				// null stands for "no trusted players" but still creates the key, so later lookups
				// for this player hit the cache instead of the database.
				Main.lwcTrust.put(player, null);
			}
		}
		
		if (!Main.lwcTrust.containsKey(player)) {
			Main.lwcTrust.put(player, null);
		}
		
		try {
			Main.getConnection().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-reads the plugin's config file before Main.loadConfig() picks up the new values.
	 */
	public void onReload(LWCReloadEvent event) {
		Main.lwcxta.reloadConfig();
		Main.loadConfig();
	}

	public void load(LWC event) {}

	@SuppressWarnings("deprecation")
	public void onAccessRequest(LWCAccessEvent event) {
		// Password protections return before any trust lookup, so trust never grants access to
		// them.
		if (event.getProtection().getType().equals(Protection.Type.PASSWORD)) {
			return;
		}
		
		UUID requester = event.getPlayer().getUniqueId();
		String ownerString = event.getProtection().getOwner();
		// The owner string must be a UUID; otherwise UUID.fromString throws
		// IllegalArgumentException.
		UUID owner = UUID.fromString(ownerString);
		
		// This is the same lazy load as onJoin, but for the protection's owner, who may not be
		// online; the connection is opened and closed only on a cache miss.
		if (!Main.lwcTrust.containsKey(owner)) {
			Main.mysqlSetup(false);
			
			UUID[] trusted;
			List<UUID> temp = new ArrayList<>();
			
			String raw = "";
			
			try {
	        	PreparedStatement statement = Main.getConnection().prepareStatement("SELECT * FROM " + Main.table + " WHERE UUID=?");
	            statement.setString(1, owner.toString());
	            
	            ResultSet results = statement.executeQuery();
	            results.next();
	            
	            raw = results.getString("TRUSTED");
	        } catch (SQLException e) {
	        	e.printStackTrace();
	        }
			
			if (!raw.equals("")) {
				String[] parts = raw.split(",");
				for (String each : parts) {
					temp.add(UUID.fromString(each));
				}
				
				trusted = new UUID[temp.size()];
				for (int i = 0 ; i < temp.size() ; i++) {
					trusted[i] = temp.get(i);
				}
			} else {
				trusted = null;
			}
			
			// The result is cached even when it is null, so an owner with no trusted players is
			// queried only once.
			Main.lwcTrust.put(owner, trusted);
			
			try {
				Main.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		if (!Main.lwcTrust.containsKey(owner)) {
			Main.lwcTrust.put(owner, null);
		}
		
		UUID[] uuidArray = Main.lwcTrust.get(owner);
		// If the array is null or lacks the requester, the event's access is left unchanged and
		// LWC's own decision stands.
		if (uuidArray != null) {
			List<UUID> trustedUuids = Arrays.asList(uuidArray);
			
			if (trustedUuids.contains(requester)) {
				
				event.setAccess(Permission.Access.PLAYER);
				if (Main.sharedMessageNoticeEnabled) {
					// Access is already granted before this cooldown check, so the check only
					// limits the notice. With a 30-second cooldown, a repeat access 10 s after a
					// notice returns early (10000 < 30000); at 40 s the entry is removed and the
					// notice is sent again.
					if (Main.lwcMessageCooldown.containsKey(event.getPlayer())) {
						long from = Main.lwcMessageCooldown.get(event.getPlayer());
				        long now = System.currentTimeMillis();
				        if (now - from < Main.sharedMessageNoticeCooldownSeconds * 1000L) {
				        	return;
				        } else {
				        	Main.lwcMessageCooldown.remove(event.getPlayer());
				        }
					}
					
					String ownerName = event.getProtection().getFormattedOwnerPlayerName();
					// Only the text before the first space of the formatted owner name is kept.
					ownerName = ownerName.substring(0, ownerName.indexOf(" "));
					// Replacing & with § turns config colour codes into Minecraft formatting
					// codes.
					event.getPlayer().sendMessage(Main.lwcxta.getConfig().getString("Messages.share").replace("%s", ownerName).replace("&", "§"));
					
			        Main.lwcMessageCooldown.put(event.getPlayer(), System.currentTimeMillis());
				}
			}
		}
	}

	public void onBlockInteract(LWCBlockInteractEvent event) {}

	public void onCommand(LWCCommandEvent event) {}

	/**
	 * The notice is only sent when the player could access the protection but LWC cancelled the
	 * destruction. The two conditions differ only in isBlockInWorld(), so at most one message is
	 * sent: "sharedcannotbreak" for blocks and "sharedkilled" otherwise.
	 */
	public void onDestroyProtection(LWCProtectionDestroyEvent event) {
		if (Main.sharedDestoryNoticeEnabled) {
			if (event.canAccess() && event.isCancelled() && event.getProtection().isBlockInWorld()) {
				Player player = event.getPlayer();
				String owner = event.getProtection().getFormattedOwnerPlayerName();
				owner = owner.substring(0, owner.indexOf(" "));
				
				player.sendMessage(Main.lwcxta.getConfig().getString("Messages.sharedcannotbreak").replace("%s", owner).replace("&", "§"));
			}
			
			if (event.canAccess() && event.isCancelled() && !event.getProtection().isBlockInWorld()) {
				Player player = event.getPlayer();
				String owner = event.getProtection().getFormattedOwnerPlayerName();
				owner = owner.substring(0, owner.indexOf(" "));
				
				player.sendMessage(Main.lwcxta.getConfig().getString("Messages.sharedkilled").replace("%s", owner).replace("&", "§"));
			}
		}
	}

	public void onDropItem(LWCDropItemEvent event) {}

	public void onEntityInteract(LWCEntityInteractEvent event) {}

	public void onEntityInteractProtection(LWCProtectionInteractEntityEvent event) {}

	public void onMagnetPull(LWCMagnetPullEvent event) {}

	public void onPostRegistration(LWCProtectionRegistrationPostEvent event) {}

	public void onPostRemoval(LWCProtectionRemovePostEvent event) {}

	public void onProtectionInteract(LWCProtectionInteractEvent event) {}

	public void onRedstone(LWCRedstoneEvent event) {}

	public void onRegisterEntity(LWCProtectionRegisterEntityEvent event) {}

	public void onRegisterProtection(LWCProtectionRegisterEvent event) {}

	public void onSendLocale(LWCSendLocaleEvent event) {}

}
