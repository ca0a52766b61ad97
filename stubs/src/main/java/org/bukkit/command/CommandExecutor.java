// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.command;

public interface CommandExecutor {
  boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
