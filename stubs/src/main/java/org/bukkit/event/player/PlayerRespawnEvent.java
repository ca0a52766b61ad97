// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class PlayerRespawnEvent extends PlayerEvent {
  private Location respawnLocation;

  public PlayerRespawnEvent(Player player, Location respawnLocation) {
    super(player);
    this.respawnLocation = respawnLocation;
  }

  public Location getRespawnLocation() { return respawnLocation; }
  public void setRespawnLocation(Location location) { respawnLocation = location; }
}
