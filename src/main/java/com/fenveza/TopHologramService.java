/*
 * Shows a leaderboard of the top five players by wins as a column of invisible marker armor
 * stands, one per text line, at a position stored in top-hologram.yml. setLocation and remove save
 * the position and then rebuild or clear the stands. respawn always despawns first, so the list
 * never holds two sets. updateText renames the existing stands in place and falls back to respawn
 * when none are tracked but a position is saved.
 */
package com.fenveza;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public final class TopHologramService {
    private final JavaPlugin plugin;
    private final WinsService wins;

    private final File file;
    private final YamlConfiguration yml;
    /**
     * Ordered top to bottom, so stand i shows line i of buildLines.
     */
    private final List<ArmorStand> stands = new ArrayList<>();

    public TopHologramService(JavaPlugin plugin, WinsService wins) {
        this.plugin = plugin;
        this.wins = wins;

        this.file = new File(plugin.getDataFolder(), "top-hologram.yml");
        this.yml = YamlConfiguration.loadConfiguration(file);
    }

    public boolean hasLocation() {
        // Only the world key is checked, so getLocation can still return null if that world is not
        // loaded.
        return yml.contains("loc.world");
    }

    public Location getLocation() {
        String wName = yml.getString("loc.world");
        World w = (wName == null) ? null : Bukkit.getWorld(wName);
        // Null when no world name is saved or that world is not loaded; missing coordinates read
        // as 0.
        if (w == null) return null;
        double x = yml.getDouble("loc.x");
        double y = yml.getDouble("loc.y");
        double z = yml.getDouble("loc.z");
        float yaw = (float) yml.getDouble("loc.yaw");
        float pitch = (float) yml.getDouble("loc.pitch");
        return new Location(w, x, y, z, yaw, pitch);
    }

    public void setLocation(Location loc) {
        yml.set("loc.world", loc.getWorld().getName());
        yml.set("loc.x", loc.getX());
        yml.set("loc.y", loc.getY());
        yml.set("loc.z", loc.getZ());
        yml.set("loc.yaw", loc.getYaw());
        yml.set("loc.pitch", loc.getPitch());
        save();
        respawn();
    }

    public void remove() {
        yml.set("loc", null);
        save();
        despawn();
    }

    public void respawn() {
        despawn();
        Location base = getLocation();
        if (base == null) return;

        // Each following line sits this far lower: with the default 0.27 and six lines, the last
        // stand is 1.35 blocks below the base.
        double spacing = plugin.getConfig().getDouble("topHologram.lineSpacing", 0.27);
        List<String> lines = buildLines();
        Location cur = base.clone();
        for (String line : lines) {
            ArmorStand as = (ArmorStand) base.getWorld().spawnEntity(cur, EntityType.ARMOR_STAND);
            as.setVisible(false);
            as.setGravity(false);
            as.setMarker(true);
            as.setCustomName(line);
            as.setCustomNameVisible(true);
            as.setInvulnerable(true);
            as.setPersistent(true);
            stands.add(as);
            cur = cur.clone().add(0, -spacing, 0);
        }
    }

    public void updateText() {
        if (stands.isEmpty()) {
            // Covers the case where a position is saved but nothing is spawned yet.
            if (hasLocation()) respawn();
            return;
        }
        List<String> lines = buildLines();
        // Only min(stands, lines) names are rewritten, so a change in the number of ranked players
        // shows fully only after respawn.
        for (int i = 0; i < stands.size() && i < lines.size(); i++) {
            ArmorStand as = stands.get(i);
            if (as.isValid()) as.setCustomName(lines.get(i));
        }
    }

    private List<String> buildLines() {
        List<String> lines = new ArrayList<>();
        lines.add("§6§lТоп Bingo (победы)");
        // One header plus up to five rows, or the header and a placeholder line when no one has
        // wins.
        List<Map.Entry<UUID, Integer>> top = wins.top(5);
        if (top.isEmpty()) {
            lines.add("§7Пока пусто");
            return lines;
        }
        int pos = 1;
        for (Map.Entry<UUID, Integer> e : top) {
            lines.add("§e" + pos + ". §f" + wins.name(e.getKey()) + " §7- §a" + e.getValue());
            pos++;
        }
        return lines;
    }

    public void despawn() {
        // Errors from remove are swallowed, so clear always runs and the list is emptied.
        for (ArmorStand as : new ArrayList<>(stands)) {
            try {
                as.remove();
            } catch (Throwable ignored) {
            }
        }
        stands.clear();
    }

    public void save() {
        try {
            // The data folder is created first, because saving into a missing folder fails; save
            // errors are logged, not thrown.
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            yml.save(file);
        } catch (Exception e) {
            plugin.getLogger().warning("Не удалось сохранить top-hologram.yml: " + e.getMessage());
        }
    }
}
