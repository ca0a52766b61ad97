// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Objective {
  private final String displayName;
  private final Map<String, Score> scores = new LinkedHashMap<>();
  private DisplaySlot slot;

  /**
   * This stub keeps only the display name, while Bukkit's Objective also reports its name and
   * criteria.
   */
  Objective(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() { return displayName; }
  public DisplaySlot getDisplaySlot() { return slot; }
  public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
  public Score getScore(String entry) { return scores.computeIfAbsent(entry, k -> new Score()); }
  public Map<String, Score> getScores() { return scores; }
}
