/*
 * Holds the registry of bingo games by lower-cased id and the per-player state around them:
 * pending leave confirmations, the game a player was in when they quit, and who has hidden the
 * game scoreboard. Chat commands reach the games through start, stop, join, the scoreboard toggle,
 * the two-step leave and hologram placement, each answering the player in chat. The listener
 * reports quits and joins here. A player who quits during a game and returns once it has stopped
 * is banned from bingo when the config allows.
 */
package com.fenveza;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class BingoManager {
    private final JavaPlugin plugin;
    private final Lang lang;
    private final BanService bans;
    private final WinsService wins;
    private final TopHologramService topHolo;

    /**
     * Keyed by lower-cased id, so "Alpha" and "alpha" name the same game.
     */
    private final Map<String, BingoGame> games = new HashMap<>();

    /**
     * Player to the game a leave confirmation was offered for; taken out by either confirm or
     * cancel.
     */
    private final Map<UUID, String> pendingLeave = new HashMap<>();
    /**
     * Player to the game they were in when they quit; read and removed on their next join.
     */
    private final Map<UUID, String> lastGameOnQuit = new HashMap<>();
    /**
     * Players who hid the bingo scoreboard; a confirmed leave takes them out.
     */
    private final Set<UUID> scoreboardHidden = new HashSet<>();

    public BingoManager(JavaPlugin plugin, Lang lang, BanService bans, WinsService wins, TopHologramService topHolo) {
        this.plugin = plugin;
        this.lang = lang;
        this.bans = bans;
        this.wins = wins;
        this.topHolo = topHolo;
    }

    public Collection<BingoGame> getGames() {
        return games.values();
    }

    public Optional<BingoGame> getGame(String id) {
        return Optional.ofNullable(games.get(id.toLowerCase(Locale.ROOT)));
    }

    public Optional<BingoGame> getAnyJoinableGame() {
        // HashMap order is unspecified, so with several open games the pick is arbitrary.
        return games.values().stream().filter(BingoGame::isJoinOpen).findFirst();
    }

    public void startGame(String id, boolean pvpEnabled, Difficulty difficulty) {
        id = id.toLowerCase(Locale.ROOT);
        // A running game with this id is left alone; a stopped one is replaced by a fresh game.
        if (games.containsKey(id) && games.get(id).isRunning()) return;

        if (difficulty == null) difficulty = Difficulty.MEDIUM;

        BingoGame game = new BingoGame(plugin, lang, this, id, pvpEnabled, difficulty, wins, topHolo);
        // Put in the map before start(), so lookups made during start already find it.
        games.put(id, game);
        game.start();
    }

    public void stopGame(String id) {
        id = id.toLowerCase(Locale.ROOT);
        BingoGame g = games.get(id);
        if (g != null) g.stop(true);
    }

    public void shutdown() {
        // A copy is iterated, so the loop does not depend on the map staying unchanged while games
        // stop.
        for (BingoGame g : new ArrayList<>(games.values())) {
            g.stop(false);
        }
        games.clear();
        pendingLeave.clear();
        lastGameOnQuit.clear();
        scoreboardHidden.clear();
    }

    public boolean isBanned(Player p) {
        return bans.isBanned(p.getUniqueId());
    }

    public void join(Player p, String id) {
        // Checks run in order: ban, game exists and is running, join window open.
        if (isBanned(p)) {
            p.sendMessage("§cТебе запрещено играть в Bingo. Причина: " + bans.banReason(p.getUniqueId()));
            return;
        }

        BingoGame g = games.get(id.toLowerCase(Locale.ROOT));
        if (g == null || !g.isRunning()) {
            p.sendMessage("§cИгра не найдена/не запущена.");
            return;
        }

        if (!g.isJoinOpen()) {
            p.sendMessage("§cОкно входа закрыто.");
            return;
        }

        g.join(p);
    }

    public Optional<BingoGame> getPlayerGame(UUID uuid) {
        // Scans every game; if several report the player, map order decides which is returned.
        return games.values().stream().filter(g -> g.isParticipant(uuid)).findFirst();
    }

    public boolean toggleScoreboard(Player p) {
        UUID u = p.getUniqueId();
        BingoGame g = getPlayerGame(u).orElse(null);
        if (g == null) {
            p.sendMessage("§cТы не в Bingo.");
            // Returns true in every case, including when the player is in no game.
            return true;
        }

        if (scoreboardHidden.contains(u)) {
            scoreboardHidden.remove(u);
            g.applyScoreboardFor(p);
            p.sendMessage("§aBingo скорборд включён.");
        } else {
            scoreboardHidden.add(u);
            g.hideScoreboardFor(p);
            p.sendMessage("§eBingo скорборд скрыт.");
        }
        return true;
    }

    public boolean isScoreboardHidden(UUID uuid) {
        return scoreboardHidden.contains(uuid);
    }

    public void topSetHere(Player p) {
        if (!plugin.getConfig().getBoolean("topHologram.enabled", true)) {
            p.sendMessage("§cТоп-голограмма отключена в конфиге.");
            return;
        }
        topHolo.setLocation(p.getLocation());
        topHolo.updateText();
        p.sendMessage("§aГолограмма топа установлена здесь.");
    }

    public void topRemove(Player p) {
        topHolo.remove();
        p.sendMessage("§aГолограмма топа удалена.");
    }

    public void sendLeaveClickableConfirm(Player p) {
        BingoGame g = getPlayerGame(p.getUniqueId()).orElse(null);
        if (g == null) {
            p.sendMessage("§cТы не в Bingo.");
            return;
        }

        // Records the game at offer time; a repeat offer overwrites it, and only the latest is
        // confirmed.
        pendingLeave.put(p.getUniqueId(), g.getId());

        // The trailing newline puts the two buttons on a line below the prompt.
        TextComponent header = new TextComponent("§eПодтверди выход из Bingo:\n");

        TextComponent yes = new TextComponent("§a[ВЫЙТИ]");
        yes.setClickEvent(new ClickEvent(
                ClickEvent.Action.RUN_COMMAND, "/bingo leaveconfirm"
        ));
        yes.setHoverEvent(new HoverEvent(
                HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder("§aНажми, чтобы выйти").create()
        ));

        TextComponent space = new TextComponent("  ");

        TextComponent no = new TextComponent("§c[ОТМЕНА]");
        no.setClickEvent(new ClickEvent(
                ClickEvent.Action.RUN_COMMAND, "/bingo leavecancel"
        ));
        no.setHoverEvent(new HoverEvent(
                HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder("§cНажми, чтобы отменить").create()
        ));

        p.spigot().sendMessage(new BaseComponent[]{header, yes, space, no});
    }

    public void leaveConfirmed(Player p) {
        // Removing the entry consumes it, so a second click reports that no confirmation is
        // pending.
        String gameId = pendingLeave.remove(p.getUniqueId());
        if (gameId == null) {
            p.sendMessage("§7Нет активного подтверждения.");
            return;
        }
        // If the game is gone by now the leave is skipped, but the success message is still sent.
        getGame(gameId).ifPresent(g -> g.leave(p, true));
        p.sendMessage("§aТы вышел из Bingo.");
        scoreboardHidden.remove(p.getUniqueId());
    }

    public void leaveCancelled(Player p) {
        if (pendingLeave.remove(p.getUniqueId()) != null) {
            p.sendMessage("§7Отменено.");
        } else {
            p.sendMessage("§7Нет активного подтверждения.");
        }
    }

    public void onQuitDuringGame(UUID uuid, String gameId) {
        lastGameOnQuit.put(uuid, gameId);
    }

    public void onRejoin(Player p) {
        // With this config flag off, quit records are never read or cleared.
        if (!plugin.getConfig().getBoolean("bans.banIfRejoinAfterEnded", true)) return;

        UUID u = p.getUniqueId();
        String gameId = lastGameOnQuit.get(u);
        if (gameId == null) return;

        BingoGame g = games.get(gameId);
        // A ban applies only if the game is gone or no longer running; rejoining while it runs
        // just clears the record.
        if (g == null || !g.isRunning()) {
            long seconds = plugin.getConfig().getLong("bans.defaultBanSeconds", 0L);
            bans.ban(p, seconds, "Выход во время Bingo + вход после окончания");
            p.sendMessage("§cТы вышел во время Bingo и вернулся после окончания — бан на Bingo.");
        }
        // Removed in either case, so each quit is checked once.
        lastGameOnQuit.remove(u);
    }
}
