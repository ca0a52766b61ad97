/*
 * Tests game events from players on the test server: finding items, the join window and time
 * limit, boss bars, portals, teleports, respawns, PvP, quit bans, chunk pregeneration and item
 * names. Each test starts a server, opens rounds from the console and then moves players with
 * pickups, crafts, portals or hits. It reads the results from console lines, messages, worlds and
 * the data files. Items are found by trying materials until the plugin announces one, so the
 * console output marks each find.
 */
package com.fenveza;

import static org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.END_PORTAL;
import static org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.NETHER_PORTAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PlayerEventTest extends BingoServerTest {
  /** Picks up or crafts every material in turn until one is announced; returns it. */
  private Material findNext(Player p, boolean craft) {
    // Materials are tried in their declared order, and every one is actually picked up or crafted
    // until a find is announced.
    for (Material m : Material.values()) {
      int before = server.console.messages.size();
      if (craft) server.craft(p, m);
      else server.pickup(p, m);
      // Any new console line counts as a find, so nothing else may print while items are being
      // tried.
      if (server.console.messages.size() > before) return m;
    }
    return null;
  }

  @Test
  void findingEveryItemWinsTheRound() throws Exception {
    // Two items per round means one pickup and one craft win it.
    start("game.itemsCount", 2);
    // A hologram is placed first so that the win can be seen updating it.
    server.dispatch(server.connect("Op", true), "bingo top sethere");
    console("bingo start a easy");
    Player steve = joined("Steve", "a");
    World first = server.getWorlds().getFirst(), over = world(0, 0);

    steve.teleport(first.getSpawnLocation());
    // Outside the round's worlds no material counts, so the whole search ends with null.
    assertEquals(null, findNext(steve, false), "nothing counts outside the round's worlds");
    steve.teleport(new Location(over, 5, 65, 5));
    Material found = findNext(steve, false);
    // The announcement gives the finder, the item name and the progress out of the round's two
    // items.
    assertTrue(lastConsole().matches("§bBingo \\[a\\]: §eSteve §bнашёл §f.+ §7\\(1/2\\)"), lastConsole());
    assertEquals(1, sidebar(steve).stream().filter(l -> l.startsWith("§a✔ ")).count());
    int said = server.console.messages.size();
    server.pickup(steve, found);
    // An item already found prints nothing more.
    assertEquals(said, server.console.messages.size(), "the same item again counts nothing");

    // The second item is found by crafting. The search starts again from the first material, and
    // the item already found gives nothing.
    findNext(steve, true);
    List<String> end = server.console.messages.subList(said, server.console.messages.size());
    assertTrue(end.getFirst().endsWith("§7(2/2)"));
    // The last find is followed by the winner line, and the win is then saved to wins.yml.
    assertEquals("§6Bingo [a]: победитель Steve!", end.getLast());
    assertEquals(1, data("wins.yml").getInt("wins." + steve.getUniqueId() + ".wins", 0));
    assertEquals("Steve", data("wins.yml").getString("wins." + steve.getUniqueId() + ".name"));
    // The hologram's second line now ranks Steve with 1 win.
    assertEquals("§e1. §fSteve §7- §a1", first.getEntities().get(1).getCustomName());
    // The winner is sent back to the first world, and the round is over, as the refused join
    // shows.
    assertEquals(first, steve.getWorld());
    server.dispatch(steve, "bingo join a");
    assertEquals("§cИгра не найдена/не запущена.", steve.messages.getLast());
  }

  @Test
  void joinWindowClosesThenTimeRunsOut() throws Exception {
    // The join window is 1 second, an easy round lasts 3 seconds and the teleport delay is 1 tick.
    start("game.joinWindowSeconds", 1, "difficulty.easySeconds", 3, "game.teleportDelayTicks", 1);
    console("bingo start a easy");
    Player steve = server.connect("Steve", false), alex = server.connect("Alex", false);
    server.dispatch(steve, "bingo join a");
    server.tick(20);
    // After 20 ticks, which is 1 second, the window closes and the player already inside is told.
    assertEquals("§eBingo [a]: вход закрыт.", steve.messages.getLast());
    server.dispatch(alex, "bingo join a");
    assertEquals("§cОкно входа закрыто.", alex.messages.getLast());

    server.tick(1);
    // The second boss bar is the time bar. The first is the join bar, as the next test shows.
    var timeBar = server.getBossBars().get(1);
    assertEquals(List.of(steve), timeBar.getPlayers());
    assertTrue(timeBar.getTitle().startsWith("§aBingo [a] §7Осталось: 00:0"), timeBar.getTitle());

    // 20 + 1 + 38 = 59 ticks after the start, the player is still in the round.
    server.tick(38);
    assertEquals(world(0, 0), steve.getWorld());
    // The 60th tick, 3 seconds at 20 ticks a second, ends the round with no winner.
    server.tick(1);
    assertEquals("§cBingo [a]: время вышло. Победителя нет.", steve.messages.getLast());
    assertEquals(server.getWorlds().getFirst(), steve.getWorld());
    assertEquals(List.of(), timeBar.getPlayers());
  }

  @Test
  void joinBarShowsOnlyFreeUnbannedPlayersAnOpenRound() throws Exception {
    start();
    console("bingo ban Bob");
    Player alex = server.connect("Alex", false);
    server.connect("Bob", false);
    var joinBar = server.getBossBars().getFirst();
    server.tick(1);
    // With no round open, the join bar shows to nobody.
    assertEquals(List.of(), joinBar.getPlayers());

    console("bingo start a");
    joined("Steve", "a");
    server.tick(20);
    // The join bar shows only to Alex: Steve is in the round and Bob is banned.
    assertEquals(List.of(alex), joinBar.getPlayers());
    // The title names the open round and the join time left, which is still in the 4:50s.
    assertTrue(joinBar.getTitle().startsWith("§aBingo открыт! §e/bingo join a §7(04:5"), joinBar.getTitle());
    console("bingo stop a");
    server.tick(20);
    assertEquals(List.of(), joinBar.getPlayers());
  }

  @Test
  void portalsLeadBetweenTheRoundsWorlds() throws Exception {
    start();
    console("bingo start a");
    Player steve = joined("Steve", "a"), alex = server.connect("Alex", false);
    World over = world(0, 0), nether = world(0, 1), end = world(0, 2);

    // In the overworld, x 800 and z -160 divided by 8 give the nether point (100, -20).
    steve.teleport(new Location(over, 800, 10, -160));
    server.portal(steve, NETHER_PORTAL);
    Location n = steve.getLocation();
    assertEquals(nether, n.getWorld());
    // The player lands 9 to 22 blocks from the scaled point, not on it.
    assertTrue(flat(n, 100, -20) >= 9 && flat(n, 100, -20) <= 22, n.toString());
    // The landing is on the nether's floor at Y 49, not on its roof.
    assertEquals(49, n.getBlockY(), "on the nether's floor, not on its roof");

    server.portal(steve, NETHER_PORTAL);
    Location o = steve.getLocation();
    assertEquals(over, o.getWorld());
    // The way back multiplies the nether position by 8 and again lands 9 to 22 blocks away.
    assertTrue(flat(o, n.getX() * 8, n.getZ() * 8) >= 9 && flat(o, n.getX() * 8, n.getZ() * 8) <= 22, o.toString());

    server.portal(steve, END_PORTAL);
    // An end portal leads to the round End's spawn.
    assertEquals(end.getSpawnLocation().toString(), steve.getLocation().toString());
    server.portal(steve, END_PORTAL);
    assertEquals(over, steve.getWorld());
    // Leaving the End leads to the round's overworld, at least 9 blocks from its spawn point at
    // 0.5, 0.5.
    assertTrue(flat(steve.getLocation(), 0.5, 0.5) >= 9);

    server.portal(alex, NETHER_PORTAL);
    // A player not in a round gets the default destination and stays in the first world.
    assertEquals(server.getWorlds().getFirst(), alex.getWorld(), "no round: the default destination");
  }

  @Test
  void teleportsAndRespawnsStayInTheRound() throws Exception {
    start();
    console("bingo start a");
    Player steve = joined("Steve", "a"), alex = joined("Alex", "a"), bob = server.connect("Bob", false);
    World first = server.getWorlds().getFirst(), over = world(0, 0);

    server.portal(steve, END_PORTAL);
    steve.teleport(first.getSpawnLocation());
    // A teleport from the End to the first world is turned back into the round's overworld.
    assertEquals(over, steve.getWorld(), "leaving the end toward the first world");

    alex.teleport(over.getSpawnLocation());
    assertEquals(over, alex.getWorld());
    // A teleport onto the round's overworld spawn is moved at least 9 blocks away from it.
    assertTrue(flat(alex.getLocation(), 0.5, 0.5) >= 9, "scattered from the spawn");

    server.portal(alex, END_PORTAL);
    server.respawn(alex);
    assertEquals(over, alex.getWorld(), "respawn from the end");
    server.respawn(steve);
    // A player in a round respawns in the round's overworld whether they died in the End or in the
    // overworld.
    assertEquals(over, steve.getWorld(), "respawn toward the first world");
    server.respawn(bob);
    // A player not in any round keeps the first world.
    assertEquals(first, bob.getWorld());
  }

  @Test
  void pvpFollowsTheRoundsSetting() throws Exception {
    start();
    console("bingo start off pvpoff");
    console("bingo start on pvpon");
    Player a = joined("A", "off"), b = joined("B", "off"), c = joined("C", "on"), d = joined("D", "on");
    // hit returns true when the hit is cancelled, so pvpoff blocks it and pvpon lets it through.
    assertTrue(server.hit(a, b));
    assertFalse(server.hit(c, d));
  }

  @Test
  void quittingARoundAndReturningAfterItEndedIsBanned() throws Exception {
    start();
    console("bingo start a");
    Player steve = joined("Steve", "a");
    String entry = "bans." + steve.getUniqueId();
    server.quit(steve);
    server.connect("Steve", false);
    // Rejoining while the round still runs writes no ban.
    assertFalse(data("bans.yml").contains(entry), "the round still runs");

    server.quit(steve);
    console("bingo stop a");
    server.connect("Steve", false);
    // Quitting during a round and returning after it has stopped writes a ban with its reason.
    assertEquals("§cТы вышел во время Bingo и вернулся после окончания — бан на Bingo.", steve.messages.getLast());
    assertEquals("Выход во время Bingo + вход после окончания", data("bans.yml").getString(entry + ".reason"));
  }

  @Test
  void noRejoinBanWhenSwitchedOff() throws Exception {
    // With the setting off, the same quit and return writes no ban.
    start("bans.banIfRejoinAfterEnded", false);
    console("bingo start a");
    Player steve = joined("Steve", "a");
    server.quit(steve);
    console("bingo stop a");
    server.connect("Steve", false);
    assertFalse(data("bans.yml").contains("bans." + steve.getUniqueId()));
  }

  @Test
  void roundStartPregeneratesTheBorderSquare() throws Exception {
    start("world.centerX", 40, "world.centerZ", -40, "chunkPregen.chunksPerTick", 2);
    console("bingo start a");
    World over = world(0, 0);
    server.tick(1);
    // The centre (40, -40) lies in chunk (2, -3), because 40 >> 4 = 2 and -40 >> 4 = -3.
    assertTrue(over.isChunkGenerated(2, -3), "the centre chunk first");
    server.tick(20);
    // The 64-wide border spans x 8 to 72 and z -72 to -8, which is chunks 0 to 4 by -5 to -1, or
    // 25 chunks. At 2 chunks a tick, 21 ticks are enough.
    assertEquals(25, over.getGeneratedChunkCount());
    assertTrue(over.isChunkGenerated(0, -5) && over.isChunkGenerated(4, -1));
    // Only the overworld is pregenerated.
    assertEquals(0, world(0, 1).getGeneratedChunkCount());
  }

  @Test
  void pregenSwitchedOffGeneratesNothing() throws Exception {
    start("chunkPregen.enabled", false);
    console("bingo start a");
    server.tick(20);
    assertEquals(0, world(0, 0).getGeneratedChunkCount());
  }

  @Test
  void itemNamesComeFromLangYmlElseFromTheMaterial() throws Exception {
    dataFolder().mkdirs();
    // A lang.yml written before start is kept rather than replaced by the shipped one.
    Files.writeString(new File(dataFolder(), "lang.yml").toPath(), "items:\n  STONE: Камень\n");
    start("game.itemsCount", 1000);
    console("bingo start a hard");
    List<String> board = sidebar(joined("Steve", "a"));
    // STONE takes the file's name. STONE_PICKAXE and DIAMOND are not in this file, so their names
    // are built from the material, which gives Diamond rather than Алмаз.
    assertTrue(board.containsAll(List.of("§c✘ Камень", "§c✘ Stone Pickaxe", "§c✘ Diamond")), board.toString());
  }
}
