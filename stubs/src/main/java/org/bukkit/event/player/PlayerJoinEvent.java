// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerJoinEvent extends PlayerEvent {
  public PlayerJoinEvent(Player player) {
    super(player);
  }
}
