// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
