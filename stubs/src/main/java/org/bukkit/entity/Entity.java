// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
  protected Location location;
  private boolean valid = true;
  private String customName;

  public Entity(Location location) {
    this.location = location;
  }

  /** Host side: moves the entity without an event. */
  public void place(Location at) { location = at.clone(); }
  public Location getLocation() { return location.clone(); }
  public World getWorld() { return location.getWorld(); }
  public boolean isValid() { return valid; }
  public void remove() { valid = false; }
  public String getCustomName() { return customName; }
  public void setCustomName(String name) { customName = name; }
  public void setCustomNameVisible(boolean visible) {}
  public void setGravity(boolean gravity) {}
  public void setInvulnerable(boolean invulnerable) {}
  public void setPersistent(boolean persistent) {}
  public void setGlowing(boolean glowing) {}
  public void setFireTicks(int ticks) {}
}
