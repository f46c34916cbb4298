// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.inventory;

/** An open inventory window: its title and the item held on the cursor. */
public interface InventoryView {
    String getTitle();

    ItemStack getCursor();

    void setCursor(ItemStack item);
}
