/*
 * Runs one timed item-hunt round. start() reads config, creates fresh overworld, nether and end
 * worlds with one shared random seed, sets PvP and world borders, picks the target materials,
 * opens a join window and schedules the timeout. join() queues a delayed teleport into the
 * overworld, and onPlayerGotItem() records each target a participant obtains, ending the round
 * when one player holds every target. stop() clears participant state, sends players to the first
 * loaded world's spawn and, a few ticks later, unloads and deletes the round's worlds. The running
 * flag lets the join, join-close, timeout and boss-bar tasks do nothing once the round has ended.
 */
package com.fenveza;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public final class BingoGame {

    private final JavaPlugin plugin;
    private final Lang lang;
    private final BingoManager manager;

    private final String id;
    private final boolean pvpEnabled;
    private final Difficulty difficulty;

    private final WinsService wins;
    private final TopHologramService topHolo;

    /**
     * running is set before any world exists and cleared first thing in stop(), so it blocks a
     * second start() or stop() and tells delayed tasks whether the round is still live.
     */
    private boolean running = false;
    private boolean joinOpen = false;

    private World overworld, nether, theEnd;
    private String worldName;

    /**
     * participants holds player UUIDs for this round, and bingoItems keeps the picked targets in
     * sidebar order. found maps each participant to the targets they already hold; a player wins
     * when the size of their set reaches bingoItems.size().
     */
    private final Set<UUID> participants = new HashSet<>();
    private final List<Material> bingoItems = new ArrayList<>();
    private final Map<UUID, Set<Material>> found = new HashMap<>();

    /**
     * Wall-clock deadline for joining, in epoch milliseconds; it is set in start() and reset to
     * zero only after the worlds are deleted.
     */
    private long joinCloseAtMillis = 0L;
    private int joinWindowSeconds = 0;

    /**
     * timeBar stays null when the boss bar is disabled in config, and barTaskId is -1 whenever no
     * repeating bar task is scheduled.
     */
    private BossBar timeBar;
    private long endAtMillis = 0L;
    private int barTaskId = -1;

    public BingoGame(JavaPlugin plugin, Lang lang, BingoManager manager, String id, boolean pvpEnabled, Difficulty difficulty, WinsService wins, TopHologramService topHolo) {
        this.plugin = plugin;
        this.lang = lang;
        this.manager = manager;
        this.id = id;
        this.pvpEnabled = pvpEnabled;
        this.difficulty = difficulty;

        this.wins = wins;
        this.topHolo = topHolo;
    }

    public String getId() { return id; }
    public boolean isRunning() { return running; }
    public boolean isJoinOpen() { return joinOpen; }
    public boolean isPvpEnabled() { return pvpEnabled; }
    public long getJoinCloseAtMillis() { return joinCloseAtMillis; }
    public int getJoinWindowSeconds() { return joinWindowSeconds; }

    public World getOverworld() { return overworld; }
    public World getNether() { return nether; }
    public World getTheEnd() { return theEnd; }
    public World getWorld() { return overworld; }

    public boolean isParticipant(UUID u) { return participants.contains(u); }

    public void start() {
        if (running) return;

        var cfg = plugin.getConfig();
        joinWindowSeconds = cfg.getInt("game.joinWindowSeconds", 300);
        int itemsCount = cfg.getInt("game.itemsCount", 5);

        // The switch covers the three difficulties. Their default lengths are 1800, 5400 and 9000
        // seconds, which is 30, 90 and 150 minutes.
        int durationSeconds = switch (difficulty) {
            case EASY -> cfg.getInt("difficulty.easySeconds", 1800);
            case MEDIUM -> cfg.getInt("difficulty.mediumSeconds", 5400);
            case HARD -> cfg.getInt("difficulty.hardSeconds", 9000);
        };

        int centerX = cfg.getInt("world.centerX", 0);
        int centerZ = cfg.getInt("world.centerZ", 0);
        int overworldBorderSize = cfg.getInt("world.overworldBorderSize", 10_000);
        int netherBorderSize = cfg.getInt("world.netherBorderSize", 1250);
        boolean disableLocatorBar = cfg.getBoolean("world.disableLocatorBar", true);

        running = true;
        joinOpen = true;

        // Seconds are multiplied by 1000L so the arithmetic stays in long. For example, a 300 s
        // join window puts joinCloseAtMillis 300000 ms ahead.
        endAtMillis = System.currentTimeMillis() + (durationSeconds * 1000L);
        joinCloseAtMillis = System.currentTimeMillis() + (joinWindowSeconds * 1000L);
        // The id and the current millis go into the name, so repeated rounds with the same id get
        // distinct world folders.
        worldName = "bingo_" + id + "_" + System.currentTimeMillis();
        overworld = WorldCreator.name(worldName)
                .environment(World.Environment.NORMAL)
                .type(WorldType.NORMAL)
                .seed(ThreadLocalRandom.current().nextLong())
                .generateStructures(true)
                .createWorld();

        // The flags are cleared before throwing so that a later start() call is not blocked by
        // running.
        if (overworld == null) {
            running = false;
            joinOpen = false;
            throw new IllegalStateException("Не удалось создать мир Bingo: " + id);
        }

        // The nether and the end reuse the overworld seed. Either one may come back null, which is
        // why every later step checks them.
        nether = WorldCreator.name(worldName + "_nether")
                .environment(World.Environment.NETHER)
                .type(WorldType.NORMAL)
                .seed(overworld.getSeed())
                .generateStructures(true)
                .createWorld();

        theEnd = WorldCreator.name(worldName + "_the_end")
                .environment(World.Environment.THE_END)
                .type(WorldType.NORMAL)
                .seed(overworld.getSeed())
                .generateStructures(true)
                .createWorld();

        overworld.setPVP(pvpEnabled);
        if (nether != null) nether.setPVP(pvpEnabled);
        if (theEnd != null) theEnd.setPVP(pvpEnabled);

        if (disableLocatorBar) {
            try {
                // Если твоя версия API "знает" GameRule.LOCATOR_BAR, будет работать:
                overworld.setGameRule(GameRule.LOCATOR_BAR, false);
            } catch (Throwable ignored) {
            }
        }

        // Both borders share the configured center. The defaults are 10000 blocks for the
        // overworld and 1250 for the nether, which is 10000 / 8 and matches the nether's 1:8
        // coordinate scale.
        WorldBorder ob = overworld.getWorldBorder();
        ob.setCenter(centerX, centerZ);
        ob.setSize(overworldBorderSize);

        if (nether != null) {
            WorldBorder nb = nether.getWorldBorder();
            nb.setCenter(centerX, centerZ);
            nb.setSize(netherBorderSize);
        }

        if (theEnd != null) {
            theEnd.getWorldBorder().reset();
        }

        // Only the overworld is handed to ChunkPregenService.
        new ChunkPregenService(plugin).startForWorld(overworld);

        // The shuffled picks are copied into the field's own list, so later clear() calls do not
        // touch the pool.
        bingoItems.clear();
        bingoItems.addAll(pickMaterials(itemsCount));

        Bukkit.broadcastMessage("§aBingo [" + id + "] запущен! §e/bingo join " + id + " §7(PvP: " + (pvpEnabled ? "ON" : "OFF") + ", " + difficulty.name() + ")");

        startTimerBar(durationSeconds);

        // Scheduler delays are in ticks at 20 per second, so the default 300 s window becomes 6000
        // ticks.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!running) return;
            joinOpen = false;
            Bukkit.broadcastMessage("§eBingo [" + id + "]: вход закрыт.");
        }, joinWindowSeconds * 20L);

        // The boss-bar task can also end the round at zero. Whichever runs first calls stop(), and
        // the other then sees running false, so the timeout message is sent once.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!running) return;
            Bukkit.broadcastMessage("§cBingo [" + id + "]: время вышло. Победителя нет.");
            stop(true);
        }, durationSeconds * 20L);
    }

    /**
     * The color and style come from config through enum valueOf, so a name that is not a BarColor
     * or BarStyle constant throws IllegalArgumentException.
     */
    private void startTimerBar(int durationSeconds) {
        if (!plugin.getConfig().getBoolean("bossbar.timeEnabled", true)) return;

        BarColor color = BarColor.valueOf(plugin.getConfig().getString("bossbar.timeColor", "GREEN"));
        BarStyle style = BarStyle.valueOf(plugin.getConfig().getString("bossbar.timeStyle", "SOLID"));

        timeBar = Bukkit.createBossBar("§aBingo [" + id + "] §7Осталось: " + formatHms(durationSeconds), color, style);
        timeBar.setProgress(1.0);

        // The task starts after 1 tick and repeats every 20 ticks, so the title, progress and
        // viewers update about once a second.
        barTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            if (!running) return;

            // Remaining time is floored to whole seconds. For example, with a 5400 s duration and
            // 2700.9 s left, leftSec is 2700 and the progress is 0.5.
            long leftMs = Math.max(0, endAtMillis - System.currentTimeMillis());
            long leftSec = leftMs / 1000L;

            double progress = (durationSeconds <= 0) ? 0.0 : (double) leftSec / durationSeconds;
            if (progress < 0.0) progress = 0.0;
            if (progress > 1.0) progress = 1.0;

            timeBar.setTitle("§aBingo [" + id + "] §7Осталось: " + formatHms((int) leftSec));
            timeBar.setProgress(progress);

            // Viewers are re-synced on every run: online participants are added and everyone else
            // is removed, so joins and leaves show up within a second.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (participants.contains(p.getUniqueId())) timeBar.addPlayer(p);
                else timeBar.removePlayer(p);
            }

            if (leftSec <= 0 && running) {
                Bukkit.broadcastMessage("§cBingo [" + id + "]: время вышло. Победителя нет.");
                stop(true);
            }
        }, 1L, 20L);
    }

    /**
     * Without teleportBack, players keep their position but still lose their inventory and
     * sidebar.
     */
    public void stop(boolean teleportBack) {
        if (!running) return;

        running = false;
        joinOpen = false;

        if (barTaskId != -1) Bukkit.getScheduler().cancelTask(barTaskId);
        barTaskId = -1;

        if (timeBar != null) timeBar.removeAll();
        timeBar = null;

        // The first world in Bukkit's loaded list serves as the return world.
        World main = Bukkit.getWorlds().getFirst();
        Location spawn = main.getSpawnLocation();

        if (teleportBack) {
            // снимок нужен, т.к. participants очищается до повторного телепорта
            Set<UUID> returning = new HashSet<>(participants);
            for (UUID uuid : returning) {
                Player p = Bukkit.getPlayer(uuid);
                if (p == null || !p.isOnline()) continue;
                clearBingoInventory(p);
                p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                p.teleport(spawn);
            }

            // The same snapshot is teleported to spawn a second time, 2 ticks later.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                for (UUID uuid : returning) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p == null || !p.isOnline()) continue;
                    p.teleport(spawn);
                }
            }, 2L);
        } else {
            for (UUID uuid : new HashSet<>(participants)) {
                Player p = Bukkit.getPlayer(uuid);
                if (p == null || !p.isOnline()) continue;
                clearBingoInventory(p);
                p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            }
        }

        // State is cleared at once, while the worlds themselves remain until the delayed task
        // below runs.
        participants.clear();
        found.clear();
        bingoItems.clear();

        // The 5-tick delay runs after the 2-tick second teleport. Worlds that still hold a player
        // fail to unload, and unloadAndDelete then keeps their folders.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            unloadAndDelete(overworld);
            unloadAndDelete(nether);
            unloadAndDelete(theEnd);

            overworld = null;
            nether = null;
            theEnd = null;
            worldName = null;
            endAtMillis = 0L;
            joinCloseAtMillis = 0L;
            joinWindowSeconds = 0;
        }, 5L);
    }

    /**
     * The player is registered only when the delayed task runs, not at call time.
     */
    public void join(Player p) {
        if (!running || overworld == null) {
            p.sendMessage("§cBingo не запущен.");
            return;
        }

        var cfg = plugin.getConfig();
        // The default delay is 40 ticks, or 2 seconds. The task checks running again because the
        // round may end during the delay.
        long teleportDelayTicks = cfg.getLong("game.teleportDelayTicks", 40L);
        int safeRadius = cfg.getInt("world.safeRadiusOverworld", 450);
        int minDist = cfg.getInt("game.minPlayerDistance", 100);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!running || overworld == null) return;

            participants.add(p.getUniqueId());
            // computeIfAbsent keeps any progress a player already has if join runs again for them.
            found.computeIfAbsent(p.getUniqueId(), k -> new HashSet<>());

            clearBingoInventory(p);
            p.setFoodLevel(20);
            // Health is capped at 20.0 but never raised.
            p.setHealth(Math.min(p.getHealth(), 20.0));

            // The joining player is already in participants here. isFarEnough still skips them
            // while they stand in another world.
            p.teleport(findSpawnLocationForNextPlayer(safeRadius, minDist));

            applyScoreboardFor(p);
            p.sendMessage("§aТы вошёл в Bingo [" + id + "]. Сложность: " + difficulty.name());
        }, teleportDelayTicks);
    }

    /**
     * The method does nothing for a player who is not a participant.
     */
    public void leave(Player p, boolean teleportBack) {
        if (participants.remove(p.getUniqueId())) {
            found.remove(p.getUniqueId());
            clearBingoInventory(p);
            p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());

            if (teleportBack) {
                World main = Bukkit.getWorlds().getFirst();
                p.teleport(main.getSpawnLocation());
            }

            if (timeBar != null) timeBar.removePlayer(p);
        }
    }

    public void hideScoreboardFor(Player p) {
        p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    /**
     * The manager keeps a hidden flag for each player; when it is set, the main scoreboard is
     * shown instead of the round's board.
     */
    public void applyScoreboardFor(Player p) {
        if (manager.isScoreboardHidden(p.getUniqueId())) {
            hideScoreboardFor(p);
            return;
        }
        p.setScoreboard(buildBoardFor(p));
    }

    public void onPlayerGotItem(Player p, Material mat) {
        if (!running) return;
        if (!participants.contains(p.getUniqueId())) return;

        World pw = p.getWorld();
        // Items count only inside this round's three worlds.
        if (pw != overworld && pw != nether && pw != theEnd) return;
        if (!bingoItems.contains(mat)) return;

        var set = found.computeIfAbsent(p.getUniqueId(), k -> new HashSet<>());
        // set.add returns false for a target already found, so duplicates neither broadcast nor
        // refresh the board.
        if (!set.add(mat)) return;

        Bukkit.broadcastMessage("§bBingo [" + id + "]: §e" + p.getName() + " §bнашёл §f" + lang.name(mat) + " §7(" + set.size() + "/" + bingoItems.size() + ")");

        applyScoreboardFor(p);

        // With 5 targets, the fifth new one gives 5/5: the win is recorded, the hologram refreshes
        // if enabled, and stop(true) sends everyone back.
        if (set.size() >= bingoItems.size()) {
            Bukkit.broadcastMessage("§6Bingo [" + id + "]: победитель " + p.getName() + "!");
            wins.addWin(p);
            if (plugin.getConfig().getBoolean("topHologram.enabled", true)) topHolo.updateText();
            stop(true);
        }
    }

    /**
     * This is used on join, leave and stop. It also empties the ender chest and resets fire,
     * glowing and absorption, not just the carried items.
     */
    private void clearBingoInventory(Player p) {
        p.closeInventory();
        p.getInventory().clear();
        p.getInventory().setArmorContents(null);
        p.getInventory().setItemInOffHand(null);
        p.getEnderChest().clear();
        p.setFireTicks(0);
        p.setGlowing(false);
        p.setAbsorptionAmount(0.0);
    }

    /**
     * A new scoreboard is built on every call, so registering the objective name "bingo" again
     * works each time.
     */
    private Scoreboard buildBoardFor(Player p) {
        var sm = Bukkit.getScoreboardManager();
        Scoreboard sb = (sm != null) ? sm.getNewScoreboard() : Bukkit.getScoreboardManager().getMainScoreboard();

        Objective obj = sb.registerNewObjective(
                "bingo",
                "dummy",
                "§aBingo [" + id + "]"
        );
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        Set<Material> got = found.computeIfAbsent(p.getUniqueId(), k -> new HashSet<>());
        // Scores count down from 15 to set the line order. With 5 targets, the header is 15, the
        // items take 14 to 10, and the remaining-count line is 9.
        int line = 15;

        obj.getScore("§eПредметы (" + difficulty.name() + "):").setScore(line--);

        for (Material m : bingoItems) {
            boolean done = got.contains(m);
            String prefix = done ? "§a✔ " : "§c✘ ";
            String text = prefix + lang.name(m);

            // Each line is cut to 40 characters, color prefix included.
            if (text.length() > 40) text = text.substring(0, 40);
            obj.getScore(text).setScore(line--);
        }

        // found holds only target materials, so this count never drops below zero.
        obj.getScore("§7Осталось: " + (bingoItems.size() - got.size())).setScore(line--);
        return sb;
    }

    /**
     * Filters match substrings of the enum name, so they exclude any material whose name contains
     * the text, not only items from one dimension. HARD uses just the shared filters, MEDIUM adds
     * four name filters, and EASY adds many more.
     */
    private List<Material> pickMaterials(int count) {
        List<Material> pool = new ArrayList<>();

        for (Material m : Material.values()) {
            if (!m.isItem() || m.isAir()) continue;
            String n = m.name();

            if (n.contains("SPAWN_EGG")) continue;
            if (n.contains("COMMAND_BLOCK")) continue;
            if (n.contains("STRUCTURE_")) continue;
            if (n.contains("JIGSAW")) continue;
            if (n.contains("SPAWNER")) continue;
            if (n.contains("PORTAL")) continue;
            if (n.startsWith("INFESTED_")) continue;

            if (m == Material.BEDROCK) continue;
            if (m == Material.BARRIER) continue;
            if (m == Material.LIGHT) continue;

            if (difficulty == Difficulty.MEDIUM) {
                if (n.contains("END")) continue;
                if (n.contains("CHORUS")) continue;
                if (n.contains("SHULKER")) continue;
                if (n.contains("DRAGON")) continue;
            }

            if (difficulty == Difficulty.EASY) {
                if (n.startsWith("NETHER_")) continue;
                if (n.contains("NETHER")) continue;
                if (n.contains("END")) continue;
                if (n.contains("CHORUS")) continue;
                if (n.contains("SHULKER")) continue;
                if (n.contains("DRAGON")) continue;

                if (n.contains("ELYTRA")) continue;
                if (n.contains("BEACON")) continue;
                if (n.contains("NETHERITE")) continue;
                if (n.contains("WITHER")) continue;
                if (n.contains("SKULL")) continue;
                if (n.contains("STAR")) continue;
                if (n.contains("TRIDENT")) continue;
                if (n.contains("HEART_OF_THE_SEA")) continue;
                if (n.contains("CONDUIT")) continue;
                if (n.contains("TOTEM_OF_UNDYING")) continue;
                if (n.contains("ANCIENT_DEBRIS")) continue;

                if (n.contains("TNT")) continue;
                if (n.contains("RESPAWN_ANCHOR")) continue;

                if (n.contains("DIAMOND")) continue;
                if (n.contains("ENCHANT")) continue;
            }

            pool.add(m);
        }

        // count is clamped to the range 1 to pool size, so a configured 0 yields one target. The
        // result is a subList view of the shuffled pool.
        Collections.shuffle(pool);
        if (count < 1) count = 1;
        if (count > pool.size()) count = pool.size();
        return pool.subList(0, count);
    }

    /**
     * The method makes up to 120 random tries in a square of absolute coordinates. With the
     * default safeRadius of 450, x and z each range from -450 to 450, and Y is one above the
     * highest block.
     */
    private Location findSpawnLocationForNextPlayer(int safeRadius, int minDist) {
        ThreadLocalRandom r = ThreadLocalRandom.current();

        int min = -safeRadius;
        int max = safeRadius;

        for (int attempt = 0; attempt < 120; attempt++) {
            int x = r.nextInt(min, max + 1);
            int z = r.nextInt(min, max + 1);

            Location base = new Location(overworld, x + 0.5, 0, z + 0.5);
            base.setY(overworld.getHighestBlockYAt(x, z) + 1);

            if (isFarEnough(base, minDist)) {
                base.setYaw(r.nextFloat() * 360f);
                base.setPitch(0f);
                return base;
            }
        }

        // If no try is far enough from the others, the world spawn raised to the surface is used,
        // with no distance check.
        Location spawn = overworld.getSpawnLocation().clone();
        spawn.setY(overworld.getHighestBlockYAt(spawn) + 1);
        return spawn;
    }

    /**
     * Only online participants in the overworld are compared. The distance is three-dimensional,
     * so height differences count too.
     */
    private boolean isFarEnough(Location loc, double minDist) {
        for (UUID uuid : participants) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.isOnline()) continue;
            if (p.getWorld() != overworld) continue;
            if (p.getLocation().distance(loc) < minDist) return false;
        }
        return true;
    }

    private void unloadAndDelete(World w) {
        if (w == null) return;
        String name = w.getName();
        // The world is unloaded without saving. Its name is read first because the folder is found
        // by name. A world that stays loaded, e.g. with a player in it, keeps its folder.
        if (!Bukkit.unloadWorld(w, false)) return;
        File folder = new File(Bukkit.getWorldContainer(), name);
        deleteFolder(folder);
    }

    /**
     * Children are deleted first, because a directory can only be removed once it is empty.
     */
    private void deleteFolder(File file) {
        if (file == null || !file.exists()) return;
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteFolder(f);
        file.delete();
    }

    /**
     * For example, 5400 formats as 1:30:00, and 125 formats as 02:05 with no hour field.
     */
    private static String formatHms(int s) {
        int h = s / 3600;
        int m = (s % 3600) / 60;
        int ss = s % 60;
        if (h > 0) return String.format("%d:%02d:%02d", h, m, ss);
        return String.format("%02d:%02d", m, ss);
    }
}
