// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class ItemStack {
  private final Material type;

  public ItemStack(Material type) {
    this.type = type;
  }

  public Material getType() { return type; }

  @Override
  public String toString() { return type.name(); }
}
