/*
 * Sends each /bingo sub-command through the console or through connected players on the test
 * server. It then checks the replies, the worlds a round creates and deletes, the sidebar, the top
 * hologram and the data files. Each test starts its own server, and later steps depend on state
 * left by earlier ones, such as a running round or a stored ban, so the order of calls inside a
 * test matters. A join only takes effect after the teleport delay, which is why joins are followed
 * by ticks.
 */
package com.fenveza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest extends BingoServerTest {
  @Test
  void unknownSubCommandGetsTheShortUsage() throws Exception {
    start();
    console("bingo foo");
    // The short usage names the same eight sub-commands that tab completion offers.
    assertEquals("§e/bingo start|stop|join|leave|sb|top|ban|unban", lastConsole());
  }

  @Test
  void tabCompletesSubCommandsGameIdsAndStartOptions() throws Exception {
    start("game.itemsCount", 1);
    // A running round gives join completion an id to offer.
    console("bingo start a");
    assertEquals(List.of("start", "stop", "join", "leave", "sb", "top", "ban", "unban"), server.tabComplete(server.console, "bingo "));
    assertEquals(List.of("a"), server.tabComplete(server.console, "bingo join "));
    // The third word may be either a PvP switch or a difficulty, so both kinds are offered.
    assertEquals(List.of("pvpon", "pvpoff", "easy", "medium", "hard"), server.tabComplete(server.console, "bingo start b "));
    // Once a PvP switch is given, only a difficulty is left to offer.
    assertEquals(List.of("easy", "medium", "hard"), server.tabComplete(server.console, "bingo start b pvpon "));
    // Nothing is offered after ban in this setup, where no player is connected.
    assertEquals(List.of(), server.tabComplete(server.console, "bingo ban "));
  }

  @Test
  void startMakesThreeWorldsAndRefusesBadArguments() throws Exception {
    start("world.centerX", 100, "world.centerZ", -50);
    Player alex = server.connect("Alex", false);
    server.dispatch(alex, "bingo start a");
    // A player without the permission is refused, and the reply names the missing node.
    assertEquals("§cНет прав: bingo.start", alex.messages.getLast());
    console("bingo start a xyz");
    // A third word that is neither a PvP switch nor a difficulty is refused.
    assertEquals("§cАргумент 3: pvpon/pvpoff или easy/medium/hard", lastConsole());
    console("bingo start a pvpon xyz");
    // A fourth word may only be a difficulty.
    assertEquals("§cАргумент 4: easy/medium/hard", lastConsole());
    // None of the refused starts created a world, so only the server's first world exists.
    assertEquals(1, server.getWorlds().size());

    // The third word hard is read as a difficulty and the fourth, easy, replaces it. PvP is not
    // given, so it shows as OFF.
    console("bingo start a hard easy");
    assertEquals("§aЗапущен Bingo: a (PvP: OFF, EASY)", lastConsole());
    assertTrue(alex.messages.contains("§aBingo [a] запущен! §e/bingo join a §7(PvP: OFF, EASY)"));
    // world(0, k) reads index 1 + k, just after the server's first world.
    World over = world(0, 0), nether = world(0, 1), end = world(0, 2);
    assertEquals(List.of(World.Environment.NORMAL, World.Environment.NETHER, World.Environment.THE_END),
        List.of(over.getEnvironment(), nether.getEnvironment(), end.getEnvironment()));
    // The overworld border is the 64 that start writes into config.yml.
    assertEquals(64, over.getWorldBorder().getSize());
    // The nether border has its own size and is not the overworld's 64.
    assertEquals(1250, nether.getWorldBorder().getSize());
    assertEquals(100, over.getWorldBorder().getCenter().getX());
    assertEquals(-50, nether.getWorldBorder().getCenter().getZ());
    // The End keeps the game's default border size, so no border is set there.
    assertEquals(5.9999968E7, end.getWorldBorder().getSize());
    assertFalse(over.getPVP() || nether.getPVP() || end.getPVP());
    assertEquals(false, over.getGameRules().get("locatorBar"));
    // The new overworld is written to disk under the server folder.
    assertTrue(new java.io.File(dir, over.getName() + "/level.dat").isFile());

    console("bingo start a pvpon");
    // Starting an id that is already running adds no worlds: the count stays at 4, the first world
    // plus round a's three.
    assertEquals(4, server.getWorlds().size(), "a running id is not started again");
    console("bingo start b pvpon");
    // The second round's worlds follow at indices 4 to 6.
    assertTrue(world(1, 0).getPVP());
    // A start with no difficulty uses MEDIUM.
    assertTrue(lastConsole().contains("MEDIUM"));
  }

  /** With more items asked for than exist, the round holds the whole pool that the difficulty leaves. */
  @Test
  void difficultyFiltersThePickedItems() throws Exception {
    start("game.itemsCount", 1000);
    console("bingo start e easy");
    console("bingo start m medium");
    console("bingo start h hard");
    // Each sidebar shows an unfound item as §c✘ followed by its name.
    List<String> easy = sidebar(joined("Easy", "e")), medium = sidebar(joined("Medium", "m")), hard = sidebar(joined("Hard", "h"));

    // Алмаз is the shipped lang.yml name for DIAMOND. Easy leaves out diamonds, nether items and
    // end items.
    for (String name : List.of("Алмаз", "Netherrack", "Ender Pearl", "End Stone", "Elytra", "Tnt", "Nether Star", "Enchanting Table")) {
      assertFalse(easy.contains("§c✘ " + name), name);
    }
    // Medium leaves out end items but keeps diamonds and netherrack, as the next line checks.
    for (String name : List.of("End Stone", "Ender Pearl", "Chorus Fruit", "Shulker Box", "Dragon Head")) {
      assertFalse(medium.contains("§c✘ " + name), name);
    }
    assertTrue(medium.containsAll(List.of("§c✘ Алмаз", "§c✘ Netherrack")));
    assertTrue(hard.containsAll(List.of("§c✘ Ender Pearl", "§c✘ Shulker Box")));
    for (List<String> board : List.of(easy, medium, hard)) {
      assertTrue(board.contains("§c✘ Stone"));
      // Unobtainable blocks, technical blocks and spawn eggs are never picked at any difficulty.
      for (String name : List.of("Air", "Water", "Bedrock", "Barrier", "Light", "Command Block", "Structure Block", "Jigsaw",
          "Spawner", "End Portal Frame", "Infested Stone", "Pig Spawn Egg")) {
        assertFalse(board.contains("§c✘ " + name), name);
      }
    }
  }

  @Test
  void stopSendsPlayersHomeEmptyAndDeletesTheWorlds() throws Exception {
    start();
    console("bingo start a");
    Player steve = joined("Steve", "a");
    World over = world(0, 0);
    // After the join delay the player stands in round a's overworld.
    assertEquals(over, steve.getWorld());
    steve.getInventory().addItem(new ItemStack(Material.DIRT));
    steve.getInventory().setArmorContents(new ItemStack[] {new ItemStack(Material.LEATHER)});
    steve.getInventory().setItemInOffHand(new ItemStack(Material.TORCH));
    steve.getEnderChest().addItem(new ItemStack(Material.DIAMOND));
    Player admin = server.connect("Admin", true);
    // An op who never joined is placed in the round's nether, so that world stays loaded after the
    // stop.
    admin.teleport(world(0, 1).getSpawnLocation());

    console("bingo stop a");
    assertEquals("§aОстановлен Bingo: a", lastConsole());
    // The Location strings are compared, so the player must land exactly on the first world's
    // spawn.
    assertEquals(server.getWorlds().getFirst().getSpawnLocation().toString(), steve.getLocation().toString());
    // The inventory, armour, off hand and ender chest are each emptied on stop.
    assertEquals(List.of(), steve.getInventory().getContents());
    assertEquals(null, steve.getInventory().getArmorContents()[0]);
    assertEquals(null, steve.getInventory().getItemInOffHand());
    assertEquals(List.of(), steve.getEnderChest().getContents());
    assertEquals(List.of(), sidebar(steve));

    // The worlds are unloaded a few ticks after the stop, not during the stop command.
    server.tick(5);
    // Only the first world and the nether still holding the admin remain loaded.
    assertEquals(List.of(server.getWorlds().getFirst(), admin.getWorld()), server.getWorlds());
    // The unloaded overworld's folder is deleted from disk.
    assertFalse(new java.io.File(dir, over.getName()).exists());
    assertTrue(new java.io.File(dir, admin.getWorld().getName() + "/level.dat").isFile(), "a world still loaded keeps its folder");
  }

  @Test
  void joinWithOrWithoutIdAndItsRefusals() throws Exception {
    start();
    Player steve = server.connect("Steve", false);
    server.dispatch(steve, "bingo join");
    // With no round running, a join without an id is refused.
    assertEquals("§cНет доступных Bingo игр.", steve.messages.getLast());
    console("bingo start a");
    server.dispatch(steve, "bingo join b");
    assertEquals("§cИгра не найдена/не запущена.", steve.messages.getLast());
    // A ban of 0 seconds with a reason still blocks, and the reason is shown to the player.
    console("bingo ban Bob 0 читы");
    Player bob = server.connect("Bob", false);
    server.dispatch(bob, "bingo join a");
    assertEquals("§cТебе запрещено играть в Bingo. Причина: читы", bob.messages.getLast());

    // A join without an id finds round a, the only one running.
    server.dispatch(steve, "bingo join");
    // The teleport delay is 40 ticks: after 39 the player is still in the first world, and one
    // more tick moves them.
    server.tick(39);
    assertEquals(server.getWorlds().getFirst(), steve.getWorld(), "not before the teleport delay");
    server.tick(1);
    assertEquals(world(0, 0), steve.getWorld());
    // The player arrives at Y 65 in the round's overworld.
    assertEquals(65, steve.getLocation().getY());
    assertEquals("§aТы вошёл в Bingo [a]. Сложность: MEDIUM", steve.messages.getLast());
    // The sidebar has seven lines for the default five items, and the last line counts the five
    // items still to find.
    assertEquals(7, sidebar(steve).size());
    assertEquals("§7Осталось: 5", sidebar(steve).getLast());

    // The id A still finds round a, so ids match without regard to case here.
    Player alex = joined("Alex", "A");
    // The second joiner is placed at least 100 blocks from the first.
    assertTrue(alex.getLocation().distance(steve.getLocation()) >= 100, "min player distance");
    console("bingo stop a");
    server.dispatch(alex, "bingo join a");
    assertEquals("§cИгра не найдена/не запущена.", alex.messages.getLast());
  }

  @Test
  void leaveAsksThenConfirmsOnce() throws Exception {
    start();
    console("bingo start a");
    Player steve = joined("Steve", "a");
    // Cancelling with nothing pending only gets a notice.
    server.dispatch(steve, "bingo leavecancel");
    assertEquals("§7Нет активного подтверждения.", steve.messages.getLast());
    server.dispatch(steve, "bingo leave");
    // The prompt carries both buttons, each with the command it runs.
    assertTrue(steve.messages.getLast().contains("[ВЫЙТИ]{/bingo leaveconfirm}"));
    assertTrue(steve.messages.getLast().contains("[ОТМЕНА]{/bingo leavecancel}"));
    server.dispatch(steve, "bingo leavecancel");
    assertEquals("§7Отменено.", steve.messages.getLast());
    // A cancelled leave keeps the player in the round.
    assertEquals(world(0, 0), steve.getWorld());

    server.dispatch(steve, "bingo leave");
    server.dispatch(steve, "bingo leaveconfirm");
    assertEquals("§aТы вышел из Bingo.", steve.messages.getLast());
    assertEquals(server.getWorlds().getFirst(), steve.getWorld());
    assertEquals(List.of(), sidebar(steve));
    // A confirmation works only once, so a second leaveconfirm finds nothing pending.
    server.dispatch(steve, "bingo leaveconfirm");
    assertEquals("§7Нет активного подтверждения.", steve.messages.getLast());
    server.dispatch(steve, "bingo leave");
    // After leaving, the player is no longer in the round.
    assertEquals("§cТы не в Bingo.", steve.messages.getLast());
  }

  @Test
  void sbHidesAndShowsTheSidebar() throws Exception {
    start();
    Player alex = server.connect("Alex", false);
    server.dispatch(alex, "bingo sb");
    // sb is refused for a player who is not in a round.
    assertEquals("§cТы не в Bingo.", alex.messages.getLast());
    console("bingo start a");
    Player steve = joined("Steve", "a");
    server.dispatch(steve, "bingo sb");
    assertEquals("§eBingo скорборд скрыт.", steve.messages.getLast());
    // Hiding the sidebar removes it completely.
    assertEquals(List.of(), sidebar(steve));
    server.dispatch(steve, "bingo sb");
    assertEquals("§aBingo скорборд включён.", steve.messages.getLast());
    // Showing it again restores all seven lines.
    assertEquals(7, sidebar(steve).size());
  }

  @Test
  void topHologramListsTheTopFiveAndKeepsItsSpot() throws Exception {
    start();
    Player steve = server.connect("Steve", false);
    server.dispatch(steve, "bingo top sethere");
    // sethere needs bingo.admin, so a non-op is refused.
    assertEquals("§cНет прав: bingo.admin", steve.messages.getLast());
    steve = server.connect("Steve", true);
    server.dispatch(steve, "bingo top sethere");
    // The hologram is a title line plus a placeholder line when no wins are stored.
    assertEquals(List.of("§6§lТоп Bingo (победы)", "§7Пока пусто"), standNames());
    // The second line sits 0.27 below the first, at 65.
    assertEquals(65 - 0.27, server.getWorlds().getFirst().getEntities().get(1).getLocation().getY(), 1e-9);

    server.dispatch(steve, "bingo top remove");
    assertEquals(List.of(), standNames());
    // The server is disabled before wins.yml is edited, so the plugin cannot overwrite the six
    // entries written directly below.
    server.disable();
    var wins = data("wins.yml");
    for (int i = 1; i <= 6; i++) {
      wins.set("wins." + server.getOfflinePlayer("P" + i).getUniqueId() + ".name", "P" + i);
      // Player Pi is given i wins, so P6 leads and P1 is last.
      wins.set("wins." + server.getOfflinePlayer("P" + i).getUniqueId() + ".wins", i);
    }
    wins.save(new java.io.File(dataFolder(), "wins.yml"));
    start();
    // The removed hologram spot was saved, so no hologram comes back on start.
    assertEquals(List.of(), standNames(), "removed spot stays removed");
    steve = server.connect("Steve", true);
    server.dispatch(steve, "bingo top sethere");
    restart();
    // Only the top five of the six are listed, with the most wins first, so P1 is dropped.
    assertEquals(List.of("§6§lТоп Bingo (победы)", "§e1. §fP6 §7- §a6", "§e2. §fP5 §7- §a5", "§e3. §fP4 §7- §a4",
        "§e4. §fP3 §7- §a3", "§e5. §fP2 §7- §a2"), standNames());
  }

  private List<String> standNames() {
    return server.getWorlds().getFirst().getEntities().stream().map(Entity::getCustomName).toList();
  }

  @Test
  void banForAWhileOrForeverAndUnbanByNameOrUuid() throws Exception {
    start();
    console("bingo start a");
    console("bingo ban Steve");
    // A ban with no duration and no reason is written as permanent, with until 0 and the reason
    // Bingo-ban.
    assertTrue(lastConsole().startsWith("§aBingo-ban выдан: Steve ("));
    // The duration is in seconds, and every word after it makes up the reason.
    console("bingo ban Alex 3600 grief x");
    console("bingo ban Bob 1");
    var bans = data("bans.yml");
    String steveId = server.getOfflinePlayer("Steve").getUniqueId().toString();
    String alexId = server.getOfflinePlayer("Alex").getUniqueId().toString();
    assertEquals(0, bans.getLong("bans." + steveId + ".until", -1));
    assertEquals("Bingo-ban", bans.getString("bans." + steveId + ".reason"));
    assertEquals("grief x", bans.getString("bans." + alexId + ".reason"));
    // until is an epoch time in milliseconds: 3600 seconds becomes about now plus 3,600,000,
    // allowed 5 seconds of slack.
    assertEquals(3600_000, bans.getLong("bans." + alexId + ".until", 0) - System.currentTimeMillis(), 5_000);

    Player steve = server.connect("Steve", false), alex = server.connect("Alex", false);
    server.dispatch(steve, "bingo join a");
    server.dispatch(alex, "bingo join a");
    assertEquals("§cТебе запрещено играть в Bingo. Причина: Bingo-ban", steve.messages.getLast());
    assertEquals("§cТебе запрещено играть в Bingo. Причина: grief x", alex.messages.getLast());
    // Waiting 1.1 seconds lets Bob's 1-second ban run out before he joins.
    Thread.sleep(1100);
    assertEquals(world(0, 0), joined("Bob", "a").getWorld(), "an expired ban no longer blocks");

    console("bingo unban steve");
    // Unban also accepts a UUID text.
    console("bingo unban " + alexId);
    assertEquals("§aBingo-unban: " + alexId, lastConsole());
    assertFalse(data("bans.yml").contains("bans." + steveId));
    assertFalse(data("bans.yml").contains("bans." + alexId));
    server.dispatch(steve, "bingo join a");
    server.tick(40);
    assertEquals(world(0, 0), steve.getWorld());
  }
}
