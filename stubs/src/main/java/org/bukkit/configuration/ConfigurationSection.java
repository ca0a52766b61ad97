// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Values under dotted paths, kept as nested maps. */
public class ConfigurationSection {
  protected Map<String, Object> map;

  public ConfigurationSection(Map<String, Object> map) {
    this.map = map;
  }

  public Object get(String path) {
    Object cur = map;
    // An empty path is looked up as a single empty key, whereas Bukkit returns the section itself
    // for it.
    for (String key : path.split("\\.")) {
      if (!(cur instanceof Map<?, ?> m)) return null;
      cur = m.get(key);
    }
    return cur;
  }

  public boolean contains(String path) { return get(path) != null; }

  /** A null value removes the path. */
  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    String[] keys = path.split("\\.");
    Map<String, Object> cur = map;
    for (int i = 0; i < keys.length - 1; i++) {
      if (!(cur.get(keys[i]) instanceof Map)) {
        if (value == null) return;
        cur.put(keys[i], new LinkedHashMap<String, Object>());
      }
      cur = (Map<String, Object>) cur.get(keys[i]);
    }
    if (value == null) cur.remove(keys[keys.length - 1]);
    else cur.put(keys[keys.length - 1], value);
  }

  public String getString(String path) { return getString(path, null); }

  public String getString(String path, String def) {
    Object v = get(path);
    return v == null ? def : v.toString();
  }

  public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
  public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
  public double getDouble(String path) { return getDouble(path, 0); }
  public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
  public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

  @SuppressWarnings("unchecked")
  public ConfigurationSection getConfigurationSection(String path) {
    return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
  }

  /**
   * The flag is ignored and only the top-level keys come back, whereas Bukkit, with deep set, also
   * gives nested keys as dotted paths.
   */
  public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
}
