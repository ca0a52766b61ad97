package com.fenveza;

import java.io.File;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class Lang {
  private final YamlConfiguration yml;

  public Lang(JavaPlugin plugin) {
    File file = new File(plugin.getDataFolder(), "lang.yml");
    // The jar's lang.yml is copied on first start; after that the data folder's copy is kept.
    if (!file.exists()) plugin.saveResource("lang.yml", false);
    this.yml = YamlConfiguration.loadConfiguration(file);
  }

  /**
   * The entry items.MATERIAL of lang.yml, else the material's name in words, e.g. STONE_PICKAXE gives
   * "Stone Pickaxe".
   */
  public String name(Material m) {
    String n = yml.getString("items." + m.name());
    if (n != null) return n;

    StringBuilder sb = new StringBuilder();
    for (String w : m.name().toLowerCase(Locale.ROOT).split("_")) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
    }
    return sb.toString();
  }
}
