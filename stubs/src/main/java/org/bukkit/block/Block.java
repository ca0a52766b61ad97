// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.block;

import org.bukkit.Location;

public final class Block {
  private final Location location;

  public Block(Location location) {
    this.location = location;
  }

  /** Flat terrain: solid up to the world's highest block, air above it. */
  public boolean isPassable() {
    return location.getBlockY() > location.getWorld().getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
  }
}
