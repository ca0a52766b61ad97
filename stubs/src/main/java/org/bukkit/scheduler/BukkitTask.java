// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.scheduler;

public final class BukkitTask {
  final int id;
  final Runnable body;
  final long period;
  long nextTick;
  boolean cancelled;

  BukkitTask(int id, Runnable body, long nextTick, long period) {
    this.id = id;
    this.body = body;
    this.nextTick = nextTick;
    this.period = period;
  }

  public int getTaskId() { return id; }
  public void cancel() { cancelled = true; }
}
