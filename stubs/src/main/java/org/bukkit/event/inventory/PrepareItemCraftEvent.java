// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

/** A crafting grid whose result is about to be shown. */
public class PrepareItemCraftEvent extends InventoryEvent {
    private final CraftingInventory inventory;

    public PrepareItemCraftEvent(InventoryView view, CraftingInventory inventory) {
        super(view);
        this.inventory = inventory;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }
}
