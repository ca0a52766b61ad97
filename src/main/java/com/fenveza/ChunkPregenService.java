/*
 * Loads every chunk in a square around the world border centre in the background, a configurable
 * number per server tick, once chunkPregen.enabled is true (the default). startForWorld reads the
 * settings, queues the whole square of chunk coordinates up front, then starts a repeating task
 * that drains the queue and cancels itself once the queue is empty.
 */
package com.fenveza;

import java.util.ArrayDeque;
import java.util.Queue;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Лёгкое прогревание мира (квадрат чанков вокруг центра границы).
 * Не использует сторонние API, просто запрашивает getChunkAt() порциями по тикам.
 */
public final class ChunkPregenService {
    private final JavaPlugin plugin;

    public ChunkPregenService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void startForWorld(World world) {
        if (world == null) return;
        if (!plugin.getConfig().getBoolean("chunkPregen.enabled", true)) return;

        // Clamped to at least 1, so a zero or negative setting still makes progress.
        final int perTick = Math.max(1, plugin.getConfig().getInt("chunkPregen.chunksPerTick", 3));

        int radiusBlocks = 2000;
        if (plugin.getConfig().getBoolean("chunkPregen.useBorderRadius", true)) {
            WorldBorder wb = world.getWorldBorder();
            // Border size is the full side length, so half of it is the radius: a 4000-block
            // border gives 2000 blocks, which is 125 chunks.
            radiusBlocks = (int) Math.floor(wb.getSize() / 2.0);
        }
        final int radiusChunks = Math.max(1, radiusBlocks / 16);

        // Shifting right by 4 divides by 16 and rounds towards negative infinity, so block -1 maps
        // to chunk -1, not 0.
        final int centerX = (int) Math.floor(world.getWorldBorder().getCenter().getX()) >> 4;
        final int centerZ = (int) Math.floor(world.getWorldBorder().getCenter().getZ()) >> 4;

        // Holds (2r+1)² pairs: with r = 125 that is 251 × 251 = 63001 entries, all built before
        // the first tick.
        final Queue<long[]> q = new ArrayDeque<>();
        for (int x = -radiusChunks; x <= radiusChunks; x++) {
            for (int z = -radiusChunks; z <= radiusChunks; z++) {
                q.add(new long[]{centerX + x, centerZ + z});
            }
        }

        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            // warm the border center chunk first
            if (!world.isChunkGenerated(centerX, centerZ) && !world.isChunkLoaded(centerX, centerZ)) {
                world.getChunkAt(centerX, centerZ);
            }

            for (int done = 0; done < perTick; done++) {
                long[] c = q.poll();
                // An empty queue means the square is done, so the repeating task stops itself.
                if (c == null) {
                    task.cancel();
                    return;
                }
                world.getChunkAt((int) c[0], (int) c[1]);
            }
        }, 1L, 1L);
    }
}
