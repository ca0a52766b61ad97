// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/** The host: the server's state, one plugin loaded from plugin.yml, players and the events they cause. */
public final class Server {
  public final PluginManager pluginManager = new PluginManager();
  public final BukkitScheduler scheduler = new BukkitScheduler();
  public final ScoreboardManager scoreboardManager = new ScoreboardManager();
  public final ConsoleCommandSender console = new ConsoleCommandSender();
  /** Where every message, broadcast and component that anyone receives goes, prefixed with who got it. */
  public Consumer<String> out = s -> {};

  private final File folder;
  private final List<World> worlds = new ArrayList<>();
  private final Map<String, Player> players = new LinkedHashMap<>();
  private final List<BossBar> bossBars = new ArrayList<>();
  private final Map<String, PluginCommand> commands = new HashMap<>();
  private JavaPlugin plugin;

  public Server(File folder) {
    this.folder = folder;
    folder.mkdirs();
    Bukkit.setServer(this);
    createWorld(WorldCreator.name("world"));
  }

  public void print(String who, String message) { out.accept("[" + who + "] " + message); }

  @SuppressWarnings("unchecked")
  public JavaPlugin load(ClassLoader loader) throws Exception {
    Map<String, Object> yml;
    try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
      if (in == null) throw new IllegalArgumentException("plugin.yml not found");
      yml = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    String name = (String) yml.get("name");
    var declared = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
    declared.forEach((cmd, info) -> commands.put(cmd, new PluginCommand(cmd, info == null ? null : (String) info.get("usage"))));
    plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
    plugin.init(name, new File(folder, "plugins/" + name), loader, commands);
    return plugin;
  }

  public void enable() { plugin.onEnable(); }

  public void disable() {
    plugin.onDisable();
    scheduler.cancelTasks();
    pluginManager.unregisterAll();
  }

  public void tick() { scheduler.tick(); }

  public void tick(int ticks) {
    for (int i = 0; i < ticks; i++) tick();
  }

  public File getWorldContainer() { return folder; }
  public List<World> getWorlds() { return new ArrayList<>(worlds); }

  public World getWorld(String name) {
    for (World w : worlds) if (w.getName().equals(name)) return w;
    return null;
  }

  World createWorld(WorldCreator c) {
    World w = getWorld(c.name);
    if (w != null) return w;
    File dir = new File(folder, c.name);
    try {
      dir.mkdirs();
      new File(dir, "level.dat").createNewFile();
    } catch (IOException e) {
      return null;
    }
    w = new World(c.name, c.environment, c.seed);
    worlds.add(w);
    return w;
  }

  /** Neither the first world nor one with players in it is unloaded; the folder stays. */
  public boolean unloadWorld(World w) {
    if (worlds.indexOf(w) <= 0) return false;
    for (Player p : getOnlinePlayers()) if (p.getWorld() == w) return false;
    return worlds.remove(w);
  }

  /**
   * Only a title is taken here, whereas Bukkit's createBossBar also needs a color and a style.
   */
  public BossBar createBossBar(String title) {
    BossBar bar = new BossBar(title);
    bossBars.add(bar);
    return bar;
  }

  /**
   * Every bar made by createBossBar is listed here in the order it was made, whereas Bukkit's
   * getBossBars gives an iterator over keyed bars only.
   */
  public List<BossBar> getBossBars() { return bossBars; }

  public List<Player> getOnlinePlayers() {
    return players.values().stream().filter(Player::isOnline).toList();
  }

  public Player getPlayer(UUID id) {
    for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
    return null;
  }

  /** A known player of that name, else a new one with the offline-mode UUID of the name. */
  public Player getOfflinePlayer(String name) {
    // The name is matched in lower case and always gets the offline-mode UUID, whereas Bukkit in
    // online mode may look the name up and get a different UUID.
    return players.computeIfAbsent(name.toLowerCase(Locale.ROOT),
        k -> new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))));
  }

  public int broadcast(String message) {
    List<Player> online = getOnlinePlayers();
    online.forEach(p -> p.sendMessage(message));
    console.sendMessage(message);
    return online.size();
  }

  public Player connect(String name, boolean op) {
    Player p = getOfflinePlayer(name);
    p.setOnline(true, op);
    p.place(worlds.getFirst().getSpawnLocation());
    pluginManager.callEvent(new PlayerJoinEvent(p));
    return p;
  }

  public void quit(Player p) {
    pluginManager.callEvent(new PlayerQuitEvent(p));
    p.setOnline(false, p.isOp());
  }

  /** Runs a command line for the sender; false when no plugin command has that name. */
  public boolean dispatch(CommandSender sender, String line) {
    String[] words = line.strip().replaceFirst("^/", "").split(" +");
    PluginCommand c = commands.get(words[0].toLowerCase(Locale.ROOT));
    if (c == null) return false;
    c.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    return true;
  }

  /** The completions of the command for the last word of the line, filtered by what is typed of it. */
  public List<String> tabComplete(CommandSender sender, String line) {
    String[] words = line.replaceFirst("^/", "").split(" ", -1);
    PluginCommand c = commands.get(words[0].toLowerCase(Locale.ROOT));
    if (c == null || words.length < 2) return List.of();
    String last = words[words.length - 1].toLowerCase(Locale.ROOT);
    return c.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length)).stream()
        .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(last)).toList();
  }

  /** True when the item went to the inventory. */
  public boolean pickup(Player p, Material m) {
    EntityPickupItemEvent e = new EntityPickupItemEvent(p, new Item(p.getLocation(), new ItemStack(m)));
    pluginManager.callEvent(e);
    if (!e.isCancelled()) p.getInventory().addItem(e.getItem().getItemStack());
    return !e.isCancelled();
  }

  public boolean craft(Player p, Material m) {
    ItemStack result = new ItemStack(m);
    CraftItemEvent e = new CraftItemEvent(() -> result, p);
    pluginManager.callEvent(e);
    if (!e.isCancelled()) p.getInventory().addItem(result);
    return !e.isCancelled();
  }

  public void portal(Player p, TeleportCause cause) {
    PlayerPortalEvent e = new PlayerPortalEvent(p, p.getLocation(), worlds.getFirst().getSpawnLocation(), cause);
    pluginManager.callEvent(e);
    if (!e.isCancelled() && e.getTo() != null) p.place(e.getTo());
  }

  public void respawn(Player p) {
    PlayerRespawnEvent e = new PlayerRespawnEvent(p, worlds.getFirst().getSpawnLocation());
    pluginManager.callEvent(e);
    p.place(e.getRespawnLocation());
  }

  /** True when the damage was cancelled. */
  public boolean hit(Player attacker, Player victim) {
    EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(attacker, victim);
    pluginManager.callEvent(e);
    return e.isCancelled();
  }
}
