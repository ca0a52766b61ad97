// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

public final class Player extends Entity implements CommandSender, OfflinePlayer {
  public final List<String> messages = new ArrayList<>();
  private final String name;
  private final UUID uuid;
  private final PlayerInventory inventory = new PlayerInventory();
  private final Inventory enderChest = new Inventory();
  private boolean online, op;
  private double health = 20;
  private int food = 20;
  private Scoreboard scoreboard;

  public Player(String name, UUID uuid) {
    super(null);
    this.name = name;
    this.uuid = uuid;
  }

  @Override public String getName() { return name; }
  @Override public UUID getUniqueId() { return uuid; }
  public boolean isOnline() { return online; }
  public boolean isOp() { return op; }

  /** Host side: a connect or quit. */
  public void setOnline(boolean online, boolean op) {
    this.online = online;
    this.op = op;
  }

  /**
   * Every permission follows the op flag alone here, whereas Bukkit also grants non-ops the
   * permissions that default to true.
   */
  @Override public boolean hasPermission(String permission) { return op; }

  @Override
  public void sendMessage(String message) {
    messages.add(message);
    Bukkit.getServer().print(name, message);
  }

  public Spigot spigot() { return new Spigot(); }

  public final class Spigot {
    /** Legacy text, with the command of each clickable part in braces after it. */
    public void sendMessage(BaseComponent... components) {
      StringBuilder sb = new StringBuilder();
      for (BaseComponent c : components) {
        sb.append(c.toLegacyText());
        if (c.getClickEvent() != null) sb.append("{").append(c.getClickEvent().getValue()).append("}");
      }
      Player.this.sendMessage(sb.toString());
    }
  }

  public boolean teleport(Location to) {
    PlayerTeleportEvent e = new PlayerTeleportEvent(this, getLocation(), to, PlayerTeleportEvent.TeleportCause.PLUGIN);
    Bukkit.getPluginManager().callEvent(e);
    if (e.isCancelled()) return false;
    location = e.getTo().clone();
    return true;
  }

  public double getHealth() { return health; }
  /**
   * Any value is kept here, whereas Bukkit throws for health below zero or above the maximum.
   */
  public void setHealth(double health) { this.health = health; }
  public int getFoodLevel() { return food; }
  public void setFoodLevel(int food) { this.food = food; }
  /**
   * This method and closeInventory do nothing here, unlike on Bukkit.
   */
  public void setAbsorptionAmount(double amount) {}
  public void closeInventory() {}
  public PlayerInventory getInventory() { return inventory; }
  public Inventory getEnderChest() { return enderChest; }

  public Scoreboard getScoreboard() {
    return scoreboard != null ? scoreboard : Bukkit.getScoreboardManager().getMainScoreboard();
  }

  public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
}
