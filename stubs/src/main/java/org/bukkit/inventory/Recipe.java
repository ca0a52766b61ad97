// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.inventory;

public interface Recipe {
  ItemStack getResult();
}
