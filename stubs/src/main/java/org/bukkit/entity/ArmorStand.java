// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public final class ArmorStand extends Entity {
  public ArmorStand(Location location) {
    super(location);
  }

  public void setVisible(boolean visible) {}
  public void setMarker(boolean marker) {}
}
