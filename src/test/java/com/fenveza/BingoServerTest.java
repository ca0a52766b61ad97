package com.fenveza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin in the stand-in host, loaded from its plugin.yml as a server loads it. */
abstract class BingoServerTest {
  @TempDir
  File dir;
  Server server;

  /** Starts the server; settings are config.yml paths and values, applied over the shipped config with a small border. */
  void start(Object... settings) throws Exception {
    if (settings.length > 0) {
      YamlConfiguration cfg = YamlConfiguration.loadConfiguration(new File(getClass().getResource("/config.yml").toURI()));
      cfg.set("world.overworldBorderSize", 64);
      for (int i = 0; i < settings.length; i += 2) cfg.set((String) settings[i], settings[i + 1]);
      dataFolder().mkdirs();
      cfg.save(new File(dataFolder(), "config.yml"));
    }
    server = new Server(dir);
    server.load(getClass().getClassLoader());
    server.enable();
  }

  void restart() throws Exception {
    server.disable();
    start();
  }

  File dataFolder() { return new File(dir, "plugins/Bingo"); }

  YamlConfiguration data(String file) { return YamlConfiguration.loadConfiguration(new File(dataFolder(), file)); }

  void console(String line) { server.dispatch(server.console, line); }

  String lastConsole() { return server.console.messages.getLast(); }

  /** A player who typed /bingo join and waited out the teleport delay. */
  Player joined(String name, String id) {
    Player p = server.connect(name, false);
    server.dispatch(p, "bingo join " + id);
    server.tick(41);
    return p;
  }

  /** The round's worlds, in the order it creates them: overworld, nether, end. */
  World world(int round, int which) { return server.getWorlds().get(1 + 3 * round + which); }

  static List<String> sidebar(Player p) {
    Objective o = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
    if (o == null) return List.of();
    return o.getScores().entrySet().stream().sorted(Comparator.comparingInt(e -> -e.getValue().getScore())).map(e -> e.getKey()).toList();
  }

  static double flat(org.bukkit.Location a, double x, double z) { return Math.hypot(a.getX() - x, a.getZ() - z); }

  @AfterEach
  void noTaskFailed() {
    if (server != null) assertEquals(List.of(), server.scheduler.errors);
  }
}
