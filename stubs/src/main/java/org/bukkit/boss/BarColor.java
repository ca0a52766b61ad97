// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.boss;

public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
