// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Scoreboard {
  private final Map<String, Objective> objectives = new LinkedHashMap<>();

  public Objective registerNewObjective(String name, String criteria, String displayName) {
    if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
    Objective o = new Objective(displayName);
    objectives.put(name, o);
    return o;
  }

  public Objective getObjective(DisplaySlot slot) {
    // Objectives can share a slot here and the first registered wins, whereas Bukkit keeps one
    // objective per slot.
    for (Objective o : objectives.values()) if (o.getDisplaySlot() == slot) return o;
    return null;
  }
}
