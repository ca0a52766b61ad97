// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.block;

import org.bukkit.Location;

public final class Block {
  private final Location location;

  public Block(Location location) {
    this.location = location;
  }

  /** Flat terrain: solid up to the world's floor and at its highest block, air elsewhere. */
  public boolean isPassable() {
    int y = location.getBlockY();
    return y > location.getWorld().getFloorY() && y != location.getWorld().getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
  }
}
