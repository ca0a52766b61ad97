/*
 * Checks one plugin life cycle: enable writes the default config and lang files, and disable saves
 * the data files and undoes what a running round set up. The test joins a round and places a
 * hologram first, so that disable has something to remove.
 */
package com.fenveza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends BingoServerTest {
  @Test
  void enableWritesDefaultsAnswersAndDisableSavesAndStops() throws Exception {
    start();
    assertTrue(new File(dataFolder(), "config.yml").isFile());
    assertEquals("Алмаз", data("lang.yml").getString("items.DIAMOND"));

    console("bingo");
    // A bare /bingo prints five usage lines, starting with the start syntax.
    assertEquals(5, server.console.messages.size());
    assertEquals("§e/bingo start <id> [pvpon|pvpoff] [easy|medium|hard]", server.console.messages.getFirst());

    Player steve = server.connect("Steve", true);
    server.dispatch(steve, "bingo start a");
    server.tick(1);
    assertEquals(List.of(steve), server.getBossBars().getFirst().getPlayers(), "join bar running");
    server.dispatch(steve, "bingo join a");
    server.tick(41);
    server.dispatch(steve, "bingo top sethere");
    // The op stands in the round's overworld, so both hologram lines appear there.
    assertEquals(2, world(0, 0).getEntities().size());

    server.disable();
    assertTrue(new File(dataFolder(), "bans.yml").isFile());
    assertTrue(new File(dataFolder(), "wins.yml").isFile());
    assertEquals(List.of(), world(0, 0).getEntities(), "holograms removed");
    assertEquals(List.of(), sidebar(steve), "game stopped: main scoreboard");
    // Disable stops the round, clearing the time bar and restoring the main scoreboard.
    assertEquals(List.of(), server.getBossBars().get(1).getPlayers(), "game stopped: time bar cleared");
    assertEquals(List.of(), server.getBossBars().getFirst().getPlayers(), "join bar stopped");
  }
}
