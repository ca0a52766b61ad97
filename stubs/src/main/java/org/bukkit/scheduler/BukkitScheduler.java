// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

/** Tasks run on the host's ticks, in the order they were scheduled; a delay under one tick means the next tick. */
public final class BukkitScheduler {
  public final List<Throwable> errors = new ArrayList<>();
  private final List<BukkitTask> tasks = new ArrayList<>();
  private long tick;
  private int nextId = 1;

  private BukkitTask add(Runnable body, long delay, long period) {
    BukkitTask t = new BukkitTask(nextId++, body, tick + Math.max(1, delay), period);
    tasks.add(t);
    return t;
  }

  public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
    return add(task, delay, -1);
  }

  public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
    return add(task, delay, Math.max(1, period)).getTaskId();
  }

  public void runTaskTimer(JavaPlugin plugin, Consumer<BukkitTask> task, long delay, long period) {
    BukkitTask[] self = new BukkitTask[1];
    self[0] = add(() -> task.accept(self[0]), delay, Math.max(1, period));
  }

  public void cancelTask(int id) {
    for (BukkitTask t : tasks) if (t.id == id) t.cancel();
  }

  public void cancelTasks() {
    tasks.forEach(BukkitTask::cancel);
    tasks.clear();
  }

  /** One server tick: every task that is due runs once; a failing task is recorded and the others go on. */
  public void tick() {
    tick++;
    for (BukkitTask t : new ArrayList<>(tasks)) {
      if (t.cancelled || t.nextTick > tick) continue;
      try {
        t.body.run();
      } catch (Throwable e) {
        errors.add(e);
        System.err.println("Task " + t.id + " failed: " + e);
      }
      if (t.period > 0) t.nextTick = tick + t.period;
      else t.cancel();
    }
    tasks.removeIf(t -> t.cancelled);
  }
}
