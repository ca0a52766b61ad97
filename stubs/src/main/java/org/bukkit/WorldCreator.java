// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit;

public final class WorldCreator {
  final String name;
  World.Environment environment = World.Environment.NORMAL;
  long seed;

  private WorldCreator(String name) {
    this.name = name;
  }

  public static WorldCreator name(String name) { return new WorldCreator(name); }

  public WorldCreator environment(World.Environment environment) {
    this.environment = environment;
    return this;
  }

  /**
   * The type is ignored here, as is the structures flag below, whereas Bukkit applies both.
   */
  public WorldCreator type(WorldType type) { return this; }

  public WorldCreator seed(long seed) {
    this.seed = seed;
    return this;
  }

  public WorldCreator generateStructures(boolean generate) { return this; }

  public World createWorld() { return Bukkit.getServer().createWorld(this); }
}
