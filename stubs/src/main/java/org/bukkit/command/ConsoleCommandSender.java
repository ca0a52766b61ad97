// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

public final class ConsoleCommandSender implements CommandSender {
  public final List<String> messages = new ArrayList<>();

  @Override public String getName() { return "CONSOLE"; }
  @Override public boolean hasPermission(String permission) { return true; }

  @Override
  public void sendMessage(String message) {
    messages.add(message);
    Bukkit.getServer().print(getName(), message);
  }
}
