// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** Taking the result out of a crafting grid. */
public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(InventoryView view, HumanEntity whoClicked, ItemStack currentItem, Recipe recipe) {
        super(view, whoClicked, currentItem);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
