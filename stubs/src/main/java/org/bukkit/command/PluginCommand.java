// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {
  private CommandExecutor executor;
  private TabCompleter completer;

  public PluginCommand(String name, String usage) {
    super(name, usage);
  }

  public void setExecutor(CommandExecutor executor) { this.executor = executor; }
  public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

  /** As a server does: a false result shows the usage from plugin.yml. */
  public void execute(CommandSender sender, String label, String[] args) {
    if (executor == null) return;
    if (!executor.onCommand(sender, this, label, args) && getUsage() != null) {
      sender.sendMessage(getUsage().replace("<command>", label));
    }
  }

  public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
    return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
  }
}
