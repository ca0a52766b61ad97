// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
  private String name;
  private File dataFolder;
  private ClassLoader loader;
  private Map<String, PluginCommand> commands;
  private FileConfiguration config;

  /** Host side: what the server hands a plugin it loads from plugin.yml. */
  public final void init(String name, File dataFolder, ClassLoader loader, Map<String, PluginCommand> commands) {
    this.name = name;
    this.dataFolder = dataFolder;
    this.loader = loader;
    this.commands = commands;
  }

  public void onEnable() {}
  public void onDisable() {}

  public File getDataFolder() { return dataFolder; }
  public Logger getLogger() { return Logger.getLogger(name); }
  public PluginCommand getCommand(String name) { return commands.get(name); }

  /** Copies a resource of the plugin's jar into the data folder. */
  public void saveResource(String path, boolean replace) {
    File out = new File(dataFolder, path);
    // An existing file is kept without notice, while Bukkit logs a warning in this case.
    if (out.exists() && !replace) return;
    try (InputStream in = loader.getResourceAsStream(path)) {
      if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
      out.getParentFile().mkdirs();
      Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void saveDefaultConfig() { saveResource("config.yml", false); }

  public FileConfiguration getConfig() {
    // This stub reads only the data-folder file, whereas Bukkit also takes defaults from the jar's
    // config.yml.
    if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    return config;
  }
}
