/*
 * Keeps a win count for each player in wins.yml in the data folder, keyed by UUID with the last
 * known name stored beside it. The file is read once in the constructor and held in memory. addWin
 * changes that copy and writes it back at once through save, while top and name only read the
 * in-memory copy.
 */
package com.fenveza;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class WinsService {
  private final JavaPlugin plugin;
  private final File file;
  private final YamlConfiguration yml;

  public WinsService(JavaPlugin plugin) {
    this.plugin = plugin;
    this.file = new File(plugin.getDataFolder(), "wins.yml");
    this.yml = YamlConfiguration.loadConfiguration(file);
  }

  /**
   * Counts one win and keeps the player's current name beside it.
   */
  public void addWin(OfflinePlayer p) {
    String key = "wins." + p.getUniqueId();
    yml.set(key + ".name", p.getName());
    // A missing count reads as 0, so a player's first win stores 1.
    yml.set(key + ".wins", yml.getInt(key + ".wins", 0) + 1);
    save();
  }

  /**
   * At most n players, most wins first.
   */
  public List<Map.Entry<UUID, Integer>> top(int n) {
    List<Map.Entry<UUID, Integer>> all = new ArrayList<>();
    ConfigurationSection sec = yml.getConfigurationSection("wins");
    if (sec == null) return all;
    for (String uuid : sec.getKeys(false)) {
      // Each key under wins must be UUID text, because UUID.fromString throws on anything else.
      all.add(Map.entry(UUID.fromString(uuid), sec.getInt(uuid + ".wins", 0)));
    }
    all.sort(Map.Entry.<UUID, Integer>comparingByValue().reversed());
    // With fewer players than n, for example n = 5 and 3 players, all 3 are returned. Ties keep
    // their key order because List.sort is stable.
    return all.subList(0, Math.min(n, all.size()));
  }

  public String name(UUID uuid) {
    // A player with no stored name is shown by the UUID text instead.
    return yml.getString("wins." + uuid + ".name", uuid.toString());
  }

  public void save() {
    try {
      if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
      yml.save(file);
    } catch (Exception e) {
      // A failed write is only logged, so the win is still counted in memory until the next save
      // succeeds.
      plugin.getLogger().warning("Не удалось сохранить wins.yml: " + e.getMessage());
    }
  }
}
