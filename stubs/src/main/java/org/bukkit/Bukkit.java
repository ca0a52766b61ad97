// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
  private static Server server;

  private Bukkit() {}

  static void setServer(Server s) { server = s; }
  public static Server getServer() { return server; }
  public static PluginManager getPluginManager() { return server.pluginManager; }
  public static BukkitScheduler getScheduler() { return server.scheduler; }
  public static ScoreboardManager getScoreboardManager() { return server.scoreboardManager; }
  public static List<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
  public static Player getPlayer(UUID id) { return server.getPlayer(id); }
  public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
  public static int broadcastMessage(String message) { return server.broadcast(message); }
  /**
   * Colour and style are dropped here, unlike Bukkit, where the bar keeps both.
   */
  public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return server.createBossBar(title); }
  public static List<World> getWorlds() { return server.getWorlds(); }
  public static World getWorld(String name) { return server.getWorld(name); }
  /**
   * save is ignored here, unlike Bukkit, which saves the world first when it is true.
   */
  public static boolean unloadWorld(World world, boolean save) { return server.unloadWorld(world); }
  public static File getWorldContainer() { return server.getWorldContainer(); }
}
