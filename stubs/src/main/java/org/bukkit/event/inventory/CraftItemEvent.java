// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Recipe;

public final class CraftItemEvent extends Event implements Cancellable {
  private final Recipe recipe;
  private final Entity whoClicked;
  private boolean cancelled;

  public CraftItemEvent(Recipe recipe, Entity whoClicked) {
    this.recipe = recipe;
    this.whoClicked = whoClicked;
  }

  public Recipe getRecipe() { return recipe; }
  /**
   * This stub returns a plain Entity, whereas Bukkit's getWhoClicked returns a HumanEntity.
   */
  public Entity getWhoClicked() { return whoClicked; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
