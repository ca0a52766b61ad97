/*
 * Handles the /bingo command: it reads the first argument as a sub-command, checks the matching
 * permission or that the sender is a player, parses the remaining arguments and hands the work to
 * BingoManager, or for ban and unban to BanService. Game state lives in the manager and ban
 * records in the ban service; this class keeps none of its own beyond those references. Tab
 * completion offers the sub-command names, game ids from the manager for stop and join, and fixed
 * option lists for top and start.
 */
package com.fenveza;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class BingoCommand implements CommandExecutor, TabCompleter {
  private final Bingo plugin;
  private final BingoManager manager;
  private final BanService bans;

  public BingoCommand(Bingo plugin, BingoManager manager, BanService bans) {
    this.plugin = plugin;
    this.manager = manager;
    this.bans = bans;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    if (args.length == 0) {
      sender.sendMessage("§e/bingo start <id> [pvpon|pvpoff] [easy|medium|hard]");
      sender.sendMessage("§e/bingo stop <id>, /bingo join <id>, /bingo leave");
      sender.sendMessage("§e/bingo sb §7(скрыть/показать скорборд)");
      sender.sendMessage("§e/bingo top sethere|remove");
      sender.sendMessage("§e/bingo ban <nick> [seconds] [reason...], /bingo unban <nick|uuid>");
      return true;
    }

    // Locale.ROOT keeps the lowercasing independent of the server locale, so sub-commands match
    // case-insensitively.
    String sub = args[0].toLowerCase(Locale.ROOT);

    switch (sub) {
      case "start": {
        if (!sender.hasPermission("bingo.start")) {
          sender.sendMessage("§cНет прав: bingo.start");
          return true;
        }
        if (args.length < 2) {
          sender.sendMessage("§cИспользование: /bingo start <id> [pvpon|pvpoff] [easy|medium|hard]");
          return true;
        }
        String id = args[1];
        boolean pvp = false;
        Difficulty diff = Difficulty.MEDIUM;

        // The third argument is either a PvP switch or a difficulty: /bingo start a1 pvpon gives
        // PvP on with MEDIUM, while /bingo start a1 hard gives PvP off with HARD.
        if (args.length >= 3) {
          String a3 = args[2].toLowerCase(Locale.ROOT);
          if (a3.equals("pvpon")) pvp = true;
          else if (a3.equals("pvpoff")) pvp = false;
          else {
            Difficulty d = Difficulty.parse(a3);
            if (d == null) {
              sender.sendMessage("§cАргумент 3: pvpon/pvpoff или easy/medium/hard");
              return true;
            }
            diff = d;
          }
        }
        // A fourth argument always sets the difficulty and overrides one given third, so /bingo
        // start a1 hard easy ends with EASY.
        if (args.length >= 4) {
          Difficulty d = Difficulty.parse(args[3]);
          if (d == null) {
            sender.sendMessage("§cАргумент 4: easy/medium/hard");
            return true;
          }
          diff = d;
        }

        manager.startGame(id, pvp, diff);
        sender.sendMessage("§aЗапущен Bingo: " + id + " (PvP: " + (pvp ? "ON" : "OFF") + ", " + diff.name() + ")");
        return true;
      }

      case "stop": {
        if (!sender.hasPermission("bingo.stop")) {
          sender.sendMessage("§cНет прав: bingo.stop");
          return true;
        }
        if (args.length < 2) {
          sender.sendMessage("§cИспользование: /bingo stop <id>");
          return true;
        }
        String id = args[1];
        manager.stopGame(id);
        sender.sendMessage("§aОстановлен Bingo: " + id);
        return true;
      }

      case "join": {
        if (!(sender instanceof Player p)) {
          sender.sendMessage("Только игрок.");
          return true;
        }
        // Without an id the player joins whatever game getAnyJoinableGame returns; if it is empty
        // only an error is shown.
        if (args.length < 2) {
          Optional<BingoGame> any = manager.getAnyJoinableGame();
          if (any.isEmpty()) {
            p.sendMessage("§cНет доступных Bingo игр.");
            return true;
          }
          manager.join(p, any.get().getId());
          return true;
        }
        manager.join(p, args[1]);
        return true;
      }

      case "leave": {
        if (!(sender instanceof Player p)) {
          sender.sendMessage("Только игрок.");
          return true;
        }
        manager.sendLeaveClickableConfirm(p);
        return true;
      }

      // leaveconfirm and leavecancel are not in the help or tab lists, and a non-player sender
      // gets no reply at all.
      case "leaveconfirm": {
        if (!(sender instanceof Player p)) return true;
        manager.leaveConfirmed(p);
        return true;
      }

      case "leavecancel": {
        if (!(sender instanceof Player p)) return true;
        manager.leaveCancelled(p);
        return true;
      }

      case "sb": {
        if (!(sender instanceof Player p)) {
          sender.sendMessage("Только игрок.");
          return true;
        }
        manager.toggleScoreboard(p);
        return true;
      }

      case "top": {
        if (!sender.hasPermission("bingo.admin")) {
          sender.sendMessage("§cНет прав: bingo.admin");
          return true;
        }
        if (args.length < 2) {
          sender.sendMessage("§cИспользование: /bingo top sethere|remove");
          return true;
        }
        // The permission and argument checks run before the player check, so the console sees a
        // permission or usage message first.
        if (!(sender instanceof Player p)) {
          sender.sendMessage("Только игрок.");
          return true;
        }
        String a = args[1].toLowerCase(Locale.ROOT);
        if (a.equals("sethere")) {
          manager.topSetHere(p);
          return true;
        }
        if (a.equals("remove")) {
          manager.topRemove(p);
          return true;
        }
        sender.sendMessage("§cИспользование: /bingo top sethere|remove");
        return true;
      }

      case "ban": {
        if (!sender.hasPermission("bingo.ban")) {
          sender.sendMessage("§cНет прав: bingo.ban");
          return true;
        }
        if (args.length < 2) {
          sender.sendMessage("§cИспользование: /bingo ban <nick> [seconds] [reason...]");
          return true;
        }

        OfflinePlayer t = Bukkit.getOfflinePlayer(args[1]);
        // The default duration comes from bans.defaultBanSeconds, 0 when unset, which BanService
        // stores as a ban without end.
        long seconds = plugin.getConfig().getLong("bans.defaultBanSeconds", 0);

        // /bingo ban nick 3600 [reason...]
        int reasonStart = 2;
        // Only a third argument that parses as a long becomes the duration; /bingo ban Steve
        // spamming chat keeps the default seconds and gives the reason spamming chat.
        if (args.length >= 3) {
          try {
            seconds = Long.parseLong(args[2]);
            reasonStart = 3;
          } catch (NumberFormatException ignored) {
            // значит args[2] уже reason
          }
        }

        String reason = "Bingo-ban";
        // All arguments from reasonStart on are joined with single spaces; with none the reason
        // stays Bingo-ban.
        if (args.length > reasonStart) {
          reason = String.join(" ", Arrays.copyOfRange(args, reasonStart, args.length));
        }

        bans.ban(t, seconds, reason);
        sender.sendMessage("§aBingo-ban выдан: " + t.getName() + " (" + t.getUniqueId() + ")");
        return true;
      }

      case "unban": {
        if (!sender.hasPermission("bingo.unban")) {
          sender.sendMessage("§cНет прав: bingo.unban");
          return true;
        }
        if (args.length < 2) {
          sender.sendMessage("§cИспользование: /bingo unban <nick|uuid>");
          return true;
        }

        UUID uuid;
        // A string in UUID form is unbanned directly; anything else is taken as a nick and
        // resolved through Bukkit.getOfflinePlayer to its UUID.
        try {
          uuid = UUID.fromString(args[1]);
        } catch (IllegalArgumentException ex) {
          OfflinePlayer t = Bukkit.getOfflinePlayer(args[1]);
          uuid = t.getUniqueId();
        }

        bans.unban(uuid);
        sender.sendMessage("§aBingo-unban: " + uuid);
        return true;
      }

      default:
        sender.sendMessage("§e/bingo start|stop|join|leave|sb|top|ban|unban");
        return true;
    }
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
    if (args.length == 1) {
      return Arrays.asList("start", "stop", "join", "leave", "sb", "top", "ban", "unban");
    }
    if (args.length == 2 && (args[0].equalsIgnoreCase("stop") || args[0].equalsIgnoreCase("join"))) {
      List<String> ids = new ArrayList<>();
      // Ids come from every game the manager holds, so stop and join share the same suggestions.
      for (BingoGame g : manager.getGames()) ids.add(g.getId());
      return ids;
    }
    if (args.length == 2 && args[0].equalsIgnoreCase("top")) {
      return Arrays.asList("sethere", "remove");
    }
    if (args.length == 3 && args[0].equalsIgnoreCase("start")) {
      return Arrays.asList("pvpon", "pvpoff", "easy", "medium", "hard");
    }
    // At the fourth position only difficulties are offered, matching the parsing in onCommand.
    if (args.length == 4 && args[0].equalsIgnoreCase("start")) {
      return Arrays.asList("easy", "medium", "hard");
    }
    return Collections.emptyList();
  }
}
