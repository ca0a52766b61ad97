/*
 * Plugin entry point that builds the services in dependency order, wiring the ban, wins and
 * hologram services into the game manager and the manager into the boss bar, then registers the
 * listener and the bingo command and starts the boss bar.
 */
package com.fenveza;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class Bingo extends JavaPlugin {
  private Lang lang;
  private BanService banService;
  private WinsService winsService;
  private BingoManager manager;
  private BossBarService bossBarService;
  private TopHologramService topHologramService;

  @Override
  public void onEnable() {
    // Writes the bundled config.yml if none exists, before any service reads config.
    saveDefaultConfig();

    this.lang = new Lang(this);
    this.banService = new BanService(this);
    this.winsService = new WinsService(this);
    this.topHologramService = new TopHologramService(this, winsService);

    this.manager = new BingoManager(this, lang, banService, winsService, topHologramService);
    this.bossBarService = new BossBarService(this, manager);

    Bukkit.getPluginManager().registerEvents(new BingoListener(manager), this);

    BingoCommand cmd = new BingoCommand(this, manager, banService);
    PluginCommand pc = getCommand("bingo");
    // getCommand gives null when bingo is not declared in plugin.yml; the command then stays
    // unwired.
    if (pc != null) {
      pc.setExecutor(cmd);
      pc.setTabCompleter(cmd);
    }

    bossBarService.start();

    // если голограмма включена и локация есть — спавним
    if (getConfig().getBoolean("topHologram.enabled", true) && topHologramService.hasLocation()) {
      topHologramService.respawn();
    }
  }

  @Override
  public void onDisable() {
    // Each field is null-checked because onDisable can run after a partly failed onEnable.
    if (bossBarService != null) bossBarService.stop();
    if (topHologramService != null) topHologramService.despawn();
    if (manager != null) manager.shutdown();
    if (banService != null) banService.save();
    if (winsService != null) winsService.save();
  }
}
