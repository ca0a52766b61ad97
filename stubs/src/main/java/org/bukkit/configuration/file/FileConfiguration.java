// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration extends ConfigurationSection {
  public FileConfiguration() {
    super(new LinkedHashMap<>());
  }
}
