/*
 * Shows a boss bar advertising the open bingo game whose join window closes soonest, refreshed
 * about once a second by a repeating sync task. The title carries the game id and time left as
 * mm:ss, and the bar fills by the share of the window left. Only online players who are neither in
 * a game nor banned see it. start builds the bar and task from config, and stop cancels the task
 * and clears all viewers.
 */
package com.fenveza;

import java.util.Comparator;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class BossBarService {
    private final JavaPlugin plugin;
    private final BingoManager manager;

    private BossBar joinBar;
    /**
     * -1 means no repeating task is scheduled.
     */
    private int taskId = -1;

    public BossBarService(JavaPlugin plugin, BingoManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void start() {
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.getBoolean("bossbar.joinEnabled", true)) return;

        String title = cfg.getString("bossbar.joinTitle", "§aBingo запущен! §e/bingo join");
        // valueOf throws IllegalArgumentException for a colour or style name the enum doesn't
        // have.
        BarColor color = BarColor.valueOf(cfg.getString("bossbar.joinColor", "GREEN"));
        BarStyle style = BarStyle.valueOf(cfg.getString("bossbar.joinStyle", "SOLID"));

        joinBar = Bukkit.createBossBar(title, color, style);
        joinBar.setProgress(1.0);

        // Runs first after 1 tick, then every 20 ticks.
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            BingoGame g = manager.getGames().stream()
                    .filter(BingoGame::isJoinOpen)
                    .min(Comparator.comparingLong(BingoGame::getJoinCloseAtMillis))
                    .orElse(null);

            if (g == null) {
                // With no open game the bar is hidden from everyone but kept for later ticks.
                joinBar.removeAll();
                return;
            }

            // Example: 95,400 ms left gives 95 s; with a 120 s window the progress is 95 / 120 ≈
            // 0.79 and the title shows 01:35.
            long leftMs = Math.max(0, g.getJoinCloseAtMillis() - System.currentTimeMillis());
            long leftSec = leftMs / 1000;

            long total = g.getJoinWindowSeconds();
            // A window of zero or less gives an empty bar instead of dividing by zero.
            double progress = (total <= 0) ? 0 : (double) leftSec / total;
            if (progress < 0) progress = 0;
            if (progress > 1) progress = 1;

            joinBar.setTitle("§aBingo открыт! §e/bingo join " + g.getId() + " §7(" + formatSeconds((int) leftSec) + ")");
            joinBar.setProgress(progress);

            for (Player p : Bukkit.getOnlinePlayers()) {
                boolean inGame = manager.getPlayerGame(p.getUniqueId()).isPresent();
                boolean banned = manager.isBanned(p);
                if (!inGame && !banned) joinBar.addPlayer(p);
                else joinBar.removePlayer(p);
            }

        }, 1L, 20L);
    }

    public void stop() {
        if (taskId != -1) Bukkit.getScheduler().cancelTask(taskId);
        taskId = -1;
        if (joinBar != null) joinBar.removeAll();
    }

    private static String formatSeconds(int s) {
        int m = s / 60;
        int ss = s % 60;
        return String.format("%02d:%02d", m, ss);
    }
}
