// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Only a title, a progress and players are kept, whereas Bukkit's bar also has a color, a style,
 * flags and visibility.
 */
public final class BossBar {
  private final Set<Player> players = new LinkedHashSet<>();
  private String title;
  private double progress = 1.0;

  public BossBar(String title) {
    this.title = title;
  }

  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public double getProgress() { return progress; }

  public void setProgress(double progress) {
    if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
    this.progress = progress;
  }

  public void addPlayer(Player p) { players.add(p); }
  public void removePlayer(Player p) { players.remove(p); }
  public void removeAll() { players.clear(); }
  public List<Player> getPlayers() { return new ArrayList<>(players); }
}
