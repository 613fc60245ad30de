// Stand-in for an LWC event that the plug-in does not read.
package com.griefcraft.scripting.event;

public class LWCDropItemEvent {}
