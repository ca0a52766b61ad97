// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.command;

public interface CommandSender {
  String getName();
  void sendMessage(String message);
  boolean hasPermission(String permission);
}
