// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.scoreboard;

public final class ScoreboardManager {
  private final Scoreboard main = new Scoreboard();

  public Scoreboard getMainScoreboard() { return main; }
  public Scoreboard getNewScoreboard() { return new Scoreboard(); }
}
