// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
  /** A missing or unreadable file gives an empty configuration. */
  @SuppressWarnings("unchecked")
  public static YamlConfiguration loadConfiguration(File file) {
    YamlConfiguration c = new YamlConfiguration();
    if (!file.isFile()) return c;
    try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      Object root = new Yaml().load(r);
      if (root instanceof Map<?, ?> m) c.map = (Map<String, Object>) m;
    } catch (Exception e) {
      System.err.println("Cannot load " + file + ": " + e);
    }
    return c;
  }

  public void save(File file) throws IOException {
    DumperOptions o = new DumperOptions();
    o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    // The parent folder must already exist here, otherwise this throws an IOException, whereas
    // Bukkit's save creates the folder first.
    try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
      new Yaml(o).dump(map, w);
    }
  }
}
