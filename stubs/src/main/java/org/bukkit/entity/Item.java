// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public final class Item extends Entity {
  private final ItemStack stack;

  public Item(Location location, ItemStack stack) {
    super(location);
    this.stack = stack;
  }

  public ItemStack getItemStack() { return stack; }
}
