// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit;

public enum WorldType { NORMAL }
