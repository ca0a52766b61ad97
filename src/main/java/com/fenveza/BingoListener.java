/*
 * Keeps players who are in a bingo game inside that game's own overworld, nether and end, and
 * passes their item pickups, crafts and player damage on to the game. Each handler first asks the
 * manager which game the player is in and does nothing when there is none. Portal, teleport and
 * respawn targets are rewritten to a random passable spot around a base point, found by the ring
 * search and surface lookup below. Each teleport redirect stores a per-player guard time, and
 * until it runs out the teleport handler leaves that player's teleports unchanged.
 */
package com.fenveza;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public final class BingoListener implements Listener {
    private final BingoManager manager;

    /**
     * Epoch millisecond until which onTeleport ignores a player, written for 1.5 seconds ahead on
     * each teleport redirect and removed when the player quits.
     */
    private final Map<UUID, Long> teleportGuardUntil = new ConcurrentHashMap<>();

    public BingoListener(BingoManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // The manager decides here whether a player who quit during a game and came back is
        // banned.
        manager.onRejoin(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        teleportGuardUntil.remove(p.getUniqueId());

        // Remembers the game at quit time, so the next join can be judged by whether that game is
        // still running.
        manager.getPlayerGame(p.getUniqueId()).ifPresent(g ->
                manager.onQuitDuringGame(p.getUniqueId(), g.getId())
        );
    }

    /**
     * HIGHEST runs this after lower-priority listeners, so its destination wins over theirs, and
     * ignoreCancelled skips portals already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPortal(PlayerPortalEvent e) {
        Player p = e.getPlayer();
        manager.getPlayerGame(p.getUniqueId()).ifPresent(g -> {
            World from = p.getWorld();
            World over = g.getOverworld();
            World nether = g.getNether();
            World end = g.getTheEnd();
            // Without a game overworld there is no reference point, so the server's own
            // destination stands.
            if (over == null) return;

            if (e.getCause() == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) {
                if (nether == null) return;

                // Nether coordinates are one eighth of overworld ones: leaving from x=800, z=-160
                // gives a base of x=100, z=-20, with y clamped to 20..120, so y=150 becomes 120.
                if (from == over) {
                    Location base = nether.getSpawnLocation().clone();
                    Location fr = e.getFrom();
                    if (fr != null) {
                        base.setX(fr.getX() / 8.0);
                        base.setZ(fr.getZ() / 8.0);
                        base.setY(Math.min(120, Math.max(20, fr.getY())));
                    }
                    Location safe = randomOffsetSafe(base, nether, 10, 20);
                    e.setTo(safe);
                    // Lets the server build an exit portal near the chosen spot if none is found
                    // there.
                    e.setCanCreatePortal(true);
                } else if (from == nether) {
                    // The reverse scale: from nether x=100 the base is overworld x=800, with y
                    // clamped to 70..300.
                    Location base = over.getSpawnLocation().clone();
                    Location fr = e.getFrom();
                    if (fr != null) {
                        base.setX(fr.getX() * 8.0);
                        base.setZ(fr.getZ() * 8.0);
                        base.setY(Math.min(300, Math.max(70, fr.getY())));
                    }
                    Location safe = randomOffsetSafe(base, over, 10, 20);
                    e.setTo(safe);
                    e.setCanCreatePortal(true);
                }
                // Returning here keeps a nether portal out of the end branch; a portal used from a
                // world outside the game keeps its normal destination.
                return;
            }

            if (e.getCause() == PlayerTeleportEvent.TeleportCause.END_PORTAL) {
                if (end == null) return;

                if (from == over) {
                    // Entering the end uses the game end's spawn exactly, with no random offset.
                    e.setTo(end.getSpawnLocation());
                    e.setCanCreatePortal(true);
                } else if (from == end) {
                    // Leaving the end lands around the game overworld's spawn, not around the
                    // player's portal coordinates.
                    Location safe = randomOffsetSafe(over.getSpawnLocation().clone(), over, 10, 20);
                    e.setTo(safe);
                    e.setCanCreatePortal(true);
                }
            }
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent e) {
        Player p = e.getPlayer();
        UUID u = p.getUniqueId();
        long now = System.currentTimeMillis();

        Long guard = teleportGuardUntil.get(u);
        // During the 1.5 seconds after a redirect, teleports pass unchanged, so one redirect
        // cannot set off another.
        if (guard != null && guard > now) return;

        manager.getPlayerGame(u).ifPresent(g -> {
            World over = g.getOverworld();
            World nether = g.getNether();
            World end = g.getTheEnd();
            if (over == null) return;

            Location to = e.getTo();
            if (to == null || to.getWorld() == null) return;

            World toW = to.getWorld();
            World fromW = p.getWorld();
            // The server's first world is the default target for leaving the end, which is why
            // that case is sent to the game overworld instead.
            World first = Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);

            if (end != null && fromW == end && first != null && toW.equals(first)) {
                teleportGuardUntil.put(u, now + 1500);
                e.setTo(randomOffsetSafe(over.getSpawnLocation().clone(), over, 10, 20));
            }

            // A teleport landing within 3.5 blocks of the game world's spawn is scattered around
            // that point: with spawn at (0, 64, 0), a target of (0.5, 64, 2) is about 2.06 blocks
            // away and gets moved.
            if (fromW == over && toW == over && isNear(to, over.getSpawnLocation(), 3.5)) {
                teleportGuardUntil.put(u, now + 1500);
                e.setTo(randomOffsetSafe(to.clone(), over, 10, 20));
            }

            if (nether != null && fromW == nether && toW == nether && isNear(to, nether.getSpawnLocation(), 3.5)) {
                teleportGuardUntil.put(u, now + 1500);
                e.setTo(randomOffsetSafe(to.clone(), nether, 10, 20));
            }
        });
    }

    /**
     * Moves a respawn in the game end, or one aimed at the server's first world, to near the game
     * overworld spawn; both an overworld and an end must exist.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRespawn(PlayerRespawnEvent e) {
        Player p = e.getPlayer();
        manager.getPlayerGame(p.getUniqueId()).ifPresent(g -> {
            World over = g.getOverworld();
            World end = g.getTheEnd();
            if (over == null || end == null) return;

            if (p.getWorld() == end || (e.getRespawnLocation() != null && e.getRespawnLocation().getWorld() != null
                    && e.getRespawnLocation().getWorld().equals(Bukkit.getWorlds().get(0)))) {
                e.setRespawnLocation(randomOffsetSafe(over.getSpawnLocation().clone(), over, 10, 20));
            }
        });
    }

    private static boolean isNear(Location a, Location b, double r) {
        // Points in different worlds, or null points, never count as near.
        if (a == null || b == null || a.getWorld() != b.getWorld()) return false;
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        double dz = a.getZ() - b.getZ();
        // Squared distance is compared with r squared, so no square root is needed.
        return dx * dx + dy * dy + dz * dz <= r * r;
    }

    /**
     * Tries up to 60 random points on a ring around base: the angle covers a full turn and the
     * distance is drawn from [min, max + 1), so 10 and 20 give 10 to just under 21 blocks. A point
     * is kept only if feet and head blocks are passable. If no try succeeds, the surface of base's
     * own column is returned without that check. Yaw and pitch come from base.
     */
    private static Location randomOffsetSafe(Location base, World targetWorld, int min, int max) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        for (int attempt = 0; attempt < 60; attempt++) {
            double angle = r.nextDouble(0, Math.PI * 2);
            double dist = r.nextDouble(min, max + 1.0);

            // Floor keeps negative coordinates in the right block: -3.7 becomes block -4, where a
            // plain cast would give -3.
            int x = (int) Math.floor(base.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(base.getZ() + Math.sin(angle) * dist);

            // A spot is accepted only if the feet and head blocks are both passable.
            int y = surfaceY(targetWorld, base, x, z);

            // The +0.5 puts the player in the middle of the block.
            Location loc = new Location(targetWorld, x + 0.5, y, z + 0.5, base.getYaw(), base.getPitch());
            if (loc.getBlock().isPassable() && loc.clone().add(0, 1, 0).getBlock().isPassable()) {
                return loc;
            }
        }

        int x = base.getBlockX();
        int z = base.getBlockZ();
        int y = surfaceY(targetWorld, base, x, z);
        return new Location(targetWorld, x + 0.5, y, z + 0.5, base.getYaw(), base.getPitch());
    }

    /**
     * One above the highest block puts feet on the surface. The nether's highest block is its
     * bedrock roof, so there the feet go on the floor below the base height, or on top of the rock
     * that the base height is in.
     */
    private static int surfaceY(World w, Location base, int x, int z) {
        int top = w.getHighestBlockYAt(x, z);
        if (w.getEnvironment() != World.Environment.NETHER) return top + 1;
        // Example: base y=70 in open air above a floor whose top block is y=64 walks down to 65;
        // base y=70 inside rock that reaches y=74 walks up to 75, never past the highest block.
        int y = base.getBlockY();
        while (y > 0 && w.getBlockAt(x, y - 1, z).isPassable()) y--;
        while (y < top && !w.getBlockAt(x, y, z).isPassable()) y++;
        return y;
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) {
        // Pickups and crafts both report only the item's type to the player's game.
        if (!(e.getEntity() instanceof Player p)) return;
        manager.getPlayerGame(p.getUniqueId()).ifPresent(g ->
                g.onPlayerGotItem(p, e.getItem().getItemStack().getType())
        );
    }

    @EventHandler
    public void onCraft(CraftItemEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // The type comes from the recipe result, so a craft reports one type however many items it
        // makes.
        manager.getPlayerGame(p.getUniqueId()).ifPresent(g ->
                g.onPlayerGotItem(p, e.getRecipe().getResult().getType())
        );
    }

    @EventHandler
    public void onPvp(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player victim)) return;
        // An arrow or other projectile is the damager itself, not a Player, so its damage passes
        // this check and is never cancelled here.
        if (!(e.getDamager() instanceof Player damager)) return;

        manager.getPlayerGame(victim.getUniqueId()).ifPresent(g -> {
            World vw = victim.getWorld();
            World dw = damager.getWorld();

            // Both players must be in the same world for the round's setting to apply.
            if (vw == null || vw != dw) return;

            // Player damage between players is cancelled in the game's worlds when the round is
            // PvP off.
            if (!g.isPvpEnabled() && (vw == g.getOverworld() || vw == g.getNether() || vw == g.getTheEnd())) {
                e.setCancelled(true);
            }
        });
    }
}
