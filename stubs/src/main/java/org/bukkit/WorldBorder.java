// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit;

public final class WorldBorder {
  private static final double DEFAULT_SIZE = 5.9999968E7;

  private final World world;
  private double centerX, centerZ;
  private double size = DEFAULT_SIZE;

  WorldBorder(World world) {
    this.world = world;
  }

  public void setCenter(double x, double z) {
    centerX = x;
    centerZ = z;
  }

  public Location getCenter() { return new Location(world, centerX, 0, centerZ); }
  /**
   * Any size is kept here, whereas Bukkit rejects sizes below 1 or above its maximum.
   */
  public void setSize(double size) { this.size = size; }
  public double getSize() { return size; }

  public void reset() {
    setCenter(0, 0);
    size = DEFAULT_SIZE;
  }
}
