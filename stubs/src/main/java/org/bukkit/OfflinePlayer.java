// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
  UUID getUniqueId();
  String getName();
}
