// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

/** The console start: args are the server folder and the plugin jar; lines come from standard input. */
public final class Console {
  public static void main(String[] args) throws Exception {
    Server server = new Server(new File(args[0]));
    server.out = System.out::println;
    server.load(new URLClassLoader(new URL[] {new File(args[1]).toURI().toURL()}, Console.class.getClassLoader()));
    server.enable();

    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
        for (String l; (l = in.readLine()) != null; ) {
          lines.add(l);
          if (l.strip().equals("stop")) return;
        }
      } catch (Exception ignored) {
      }
      lines.add("stop");
    });
    reader.setDaemon(true);
    reader.start();

    // 20 ticks a second on this thread; the lines typed meanwhile run before each tick.
    long next = System.nanoTime();
    while (true) {
      for (String line; (line = lines.poll()) != null; ) {
        if (line.strip().equals("stop")) {
          server.disable();
          return;
        }
        try {
          run(server, line);
        } catch (Exception e) {
          System.out.println("error: " + (e.getMessage() != null ? e.getMessage() : e));
        }
      }
      server.tick();
      next += 50_000_000L;
      long sleep = next - System.nanoTime();
      if (sleep > 0) Thread.sleep(sleep / 1_000_000L);
    }
  }

  private static void run(Server server, String line) {
    String[] w = line.strip().split("\\s+");
    // Unlike a real server, which gets joins, item pickups, crafting, portal use and hits from
    // connected clients, this console makes them from typed words, such as "connect Name op" or
    // "pickup Name stone"; any other first word is sent to the console as a command.
    switch (w[0]) {
      case "" -> {}
      case "connect" -> server.connect(w[1], w.length > 2 && w[2].equals("op"));
      case "quit" -> server.quit(player(server, w[1]));
      case "as" -> {
        if (!server.dispatch(player(server, w[1]), rest(line, 2))) throw new IllegalArgumentException("unknown command: " + w[2]);
      }
      case "pickup" -> server.pickup(player(server, w[1]), Material.valueOf(w[2].toUpperCase(Locale.ROOT)));
      case "craft" -> server.craft(player(server, w[1]), Material.valueOf(w[2].toUpperCase(Locale.ROOT)));
      case "portal" -> server.portal(player(server, w[1]), switch (w[2]) {
        case "nether" -> TeleportCause.NETHER_PORTAL;
        case "end" -> TeleportCause.END_PORTAL;
        default -> throw new IllegalArgumentException("portal: nether or end");
      });
      case "tp" -> {
        World world = server.getWorld(w[2]);
        if (world == null) throw new IllegalArgumentException("unknown world: " + w[2]);
        player(server, w[1]).teleport(new Location(world, Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])));
      }
      case "respawn" -> server.respawn(player(server, w[1]));
      case "hit" -> System.out.println(server.hit(player(server, w[1]), player(server, w[2])) ? "hit cancelled" : "hit not cancelled");
      case "look" -> look(server, player(server, w[1]));
      case "worlds" -> worlds(server);
      case "tab" -> System.out.println(server.tabComplete(server.console, rest(line, 1)));
      default -> {
        if (!server.dispatch(server.console, line)) throw new IllegalArgumentException("unknown command: " + w[0]);
      }
    }
  }

  /** The line after its first n words, trailing spaces kept. */
  private static String rest(String line, int n) {
    String[] parts = line.stripLeading().split("\\s+", n + 1);
    if (parts.length <= n) throw new IllegalArgumentException("missing command line");
    return parts[n];
  }

  private static Player player(Server server, String name) {
    for (Player p : server.getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
    throw new IllegalArgumentException("unknown player: " + name);
  }

  private static void look(Server server, Player p) {
    System.out.println(p.getName() + " at " + p.getLocation() + ", health " + p.getHealth() + ", food " + p.getFoodLevel());
    System.out.println("  inventory " + p.getInventory().getContents() + ", armor " + Arrays.toString(p.getInventory().getArmorContents())
        + ", off hand " + p.getInventory().getItemInOffHand() + ", ender chest " + p.getEnderChest().getContents());
    Objective o = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
    if (o != null) {
      System.out.println("  sidebar " + o.getDisplayName());
      o.getScores().entrySet().stream().sorted(Comparator.comparingInt(e -> -e.getValue().getScore()))
          .forEach(e -> System.out.println("    " + e.getValue().getScore() + " " + e.getKey()));
    }
    for (BossBar bar : server.getBossBars()) {
      if (bar.getPlayers().contains(p)) System.out.println("  bar " + bar.getTitle() + String.format(" %.2f", bar.getProgress()));
    }
  }

  private static void worlds(Server server) {
    for (World w : server.getWorlds()) {
      WorldBorder b = w.getWorldBorder();
      System.out.println(w.getName() + " " + w.getEnvironment() + ", border " + b.getCenter().getX() + "," + b.getCenter().getZ()
          + " size " + b.getSize() + ", pvp " + w.getPVP() + ", rules " + w.getGameRules() + ", chunks " + w.getGeneratedChunkCount());
      for (Entity e : w.getEntities()) {
        if (e instanceof ArmorStand) System.out.println("  armor stand '" + e.getCustomName() + "' y " + e.getLocation().getY());
      }
    }
  }
}
