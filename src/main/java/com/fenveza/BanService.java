/*
 * Keeps Bingo bans in memory as a YAML tree under bans.<uuid> with name, until and reason keys,
 * loaded once from bans.yml in the plugin data folder; ban and unban change that tree and write
 * the whole file straight away.
 */
package com.fenveza;

import java.io.File;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class BanService {
  private final JavaPlugin plugin;
  private final File file;
  private final YamlConfiguration yml;

  public BanService(JavaPlugin plugin) {
    this.plugin = plugin;
    this.file = new File(plugin.getDataFolder(), "bans.yml");
    this.yml = YamlConfiguration.loadConfiguration(file);
  }

  /**
   * An until of 0 marks a permanent ban, so the entry's presence decides; otherwise the ban holds
   * while the current time is before until, and expired entries stay in the file.
   */
  public boolean isBanned(UUID uuid) {
    long until = yml.getLong("bans." + uuid + ".until", 0);
    if (until == 0) return yml.contains("bans." + uuid);
    return System.currentTimeMillis() < until;
  }

  public String banReason(UUID uuid) {
    return yml.getString("bans." + uuid + ".reason", "Bingo-ban");
  }

  public void ban(OfflinePlayer p, long seconds, String reason) {
    long until = 0;
    if (seconds > 0) until = System.currentTimeMillis() + seconds * 1000L;

    yml.set("bans." + p.getUniqueId() + ".name", p.getName());
    yml.set("bans." + p.getUniqueId() + ".until", until);
    yml.set("bans." + p.getUniqueId() + ".reason", reason == null ? "Bingo-ban" : reason);
    save();
  }

  public void unban(UUID uuid) {
    yml.set("bans." + uuid, null);
    save();
  }

  public void save() {
    try {
      if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
      yml.save(file);
    } catch (Exception e) {
      plugin.getLogger().warning("Не удалось сохранить bans.yml: " + e.getMessage());
    }
  }
}
