// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.scoreboard;

public final class Score {
  private int score;

  public int getScore() { return score; }
  public void setScore(int score) { this.score = score; }
}
