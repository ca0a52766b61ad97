// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public final class World {
  public enum Environment { NORMAL, NETHER, THE_END }

  private final String name;
  private final Environment environment;
  private final long seed;
  private final WorldBorder border = new WorldBorder(this);
  private final Map<String, Object> gameRules = new LinkedHashMap<>();
  private final Set<Long> chunks = new HashSet<>();
  private final List<Entity> entities = new ArrayList<>();
  private boolean pvp = true;

  public World(String name, Environment environment, long seed) {
    this.name = name;
    this.environment = environment;
    this.seed = seed;
  }

  public String getName() { return name; }
  public Environment getEnvironment() { return environment; }
  public long getSeed() { return seed; }
  public WorldBorder getWorldBorder() { return border; }
  public boolean getPVP() { return pvp; }
  public void setPVP(boolean pvp) { this.pvp = pvp; }
  public Map<String, Object> getGameRules() { return gameRules; }

  public <T> boolean setGameRule(GameRule<T> rule, T value) {
    gameRules.put(rule.getName(), value);
    return true;
  }

  /** Flat terrain: solid up to the same floor height in every column, air above it; the nether also has its bedrock roof at 127. */
  public int getFloorY() { return environment == Environment.NORMAL ? 64 : 48; }

  public int getHighestBlockYAt(int x, int z) {
    // The heights here are fixed per environment and read no blocks, whereas Bukkit returns the
    // highest block that is not air in that column.
    return environment == Environment.NETHER ? 127 : getFloorY();
  }

  public int getHighestBlockYAt(Location loc) {
    return getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ());
  }

  public Location getSpawnLocation() {
    return new Location(this, 0.5, getFloorY() + 1, 0.5);
  }

  public Block getBlockAt(int x, int y, int z) { return new Location(this, x, y, z).getBlock(); }

  private static long key(int x, int z) {
    return ((long) x << 32) | (z & 0xffffffffL);
  }

  public boolean isChunkGenerated(int x, int z) { return chunks.contains(key(x, z)); }
  /** Every generated chunk stays loaded here. */
  public boolean isChunkLoaded(int x, int z) { return isChunkGenerated(x, z); }
  /**
   * This returns nothing and only marks the chunk as generated, whereas Bukkit returns the Chunk.
   */
  public void getChunkAt(int x, int z) { chunks.add(key(x, z)); }
  public int getGeneratedChunkCount() { return chunks.size(); }

  public Entity spawnEntity(Location loc, EntityType type) {
    // The type is ignored and an armor stand is always made, whereas Bukkit spawns the type it is
    // asked for.
    Entity e = new ArmorStand(loc.clone());
    entities.add(e);
    return e;
  }

  public List<Entity> getEntities() {
    entities.removeIf(e -> !e.isValid());
    return new ArrayList<>(entities);
  }
}
