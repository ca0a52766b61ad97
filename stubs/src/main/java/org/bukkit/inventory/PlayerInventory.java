// Stand-in for the host's Bukkit API (see stubs/pom.xml): not the real server.
package org.bukkit.inventory;

public final class PlayerInventory extends Inventory {
  private ItemStack[] armor = new ItemStack[4];
  private ItemStack offHand;

  public ItemStack[] getArmorContents() { return armor.clone(); }
  public void setArmorContents(ItemStack[] items) { armor = items == null ? new ItemStack[4] : items.clone(); }
  public ItemStack getItemInOffHand() { return offHand; }
  public void setItemInOffHand(ItemStack item) { offHand = item; }
}
