// Stand-in for a Bukkit world: the stand-in server has one.
package org.bukkit;

public class World {}
