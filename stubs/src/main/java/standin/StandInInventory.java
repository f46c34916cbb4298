// Stand-in for the Paper/Spigot server, not the real thing: a plain row of item slots.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots of items: a player's inventory, whose slot 0 is the main hand, or a crafting grid with its result. */
final class StandInInventory implements PlayerInventory, CraftingInventory {
    private final ItemStack[] slots;
    private ItemStack result;

    StandInInventory(int size) {
        slots = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return slots[0] != null ? slots[0] : new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    @Override
    public void setResult(ItemStack item) {
        result = item;
    }

    /** Puts the item into the first empty slot; false when every slot is taken. */
    boolean add(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || slots[i].getType().isAir()) {
                slots[i] = item;
                return true;
            }
        }
        return false;
    }
}
