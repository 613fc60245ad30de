// Stand-in for LWC's module type: LWC hands each of its events to the registered modules.
package com.griefcraft.scripting;

import com.griefcraft.lwc.LWC;
import com.griefcraft.scripting.event.*;

public interface Module {
	void load(LWC lwc);

	void onReload(LWCReloadEvent event);

	void onAccessRequest(LWCAccessEvent event);

	void onBlockInteract(LWCBlockInteractEvent event);

	void onCommand(LWCCommandEvent event);

	void onDestroyProtection(LWCProtectionDestroyEvent event);

	void onDropItem(LWCDropItemEvent event);

	void onEntityInteract(LWCEntityInteractEvent event);

	void onEntityInteractProtection(LWCProtectionInteractEntityEvent event);

	void onMagnetPull(LWCMagnetPullEvent event);

	void onPostRegistration(LWCProtectionRegistrationPostEvent event);

	void onPostRemoval(LWCProtectionRemovePostEvent event);

	void onProtectionInteract(LWCProtectionInteractEvent event);

	void onRedstone(LWCRedstoneEvent event);

	void onRegisterEntity(LWCProtectionRegisterEntityEvent event);

	void onRegisterProtection(LWCProtectionRegisterEvent event);

	void onSendLocale(LWCSendLocaleEvent event);
}
