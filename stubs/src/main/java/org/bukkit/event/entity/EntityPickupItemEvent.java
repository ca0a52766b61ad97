// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public final class EntityPickupItemEvent extends Event implements Cancellable {
  private final Entity entity;
  private final Item item;
  private boolean cancelled;

  public EntityPickupItemEvent(Entity entity, Item item) {
    this.entity = entity;
    this.item = item;
  }

  /**
   * This stub returns a plain Entity, whereas Bukkit's getEntity returns a LivingEntity.
   */
  public Entity getEntity() { return entity; }
  public Item getItem() { return item; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
