// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit;

public final class GameRule<T> {
  public static final GameRule<Boolean> LOCATOR_BAR = new GameRule<>("locatorBar");

  private final String name;

  private GameRule(String name) {
    this.name = name;
  }

  public String getName() { return name; }
}
