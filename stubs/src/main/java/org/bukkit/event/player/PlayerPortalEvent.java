// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class PlayerPortalEvent extends PlayerTeleportEvent {
  public PlayerPortalEvent(Player player, Location from, Location to, TeleportCause cause) {
    super(player, from, to, cause);
  }

  public void setCanCreatePortal(boolean canCreate) {}
}
