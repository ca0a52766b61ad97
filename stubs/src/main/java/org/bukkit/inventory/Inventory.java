// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
  private final List<ItemStack> contents = new ArrayList<>();

  public void addItem(ItemStack item) { contents.add(item); }
  public List<ItemStack> getContents() { return new ArrayList<>(contents); }
  public void clear() { contents.clear(); }
}
