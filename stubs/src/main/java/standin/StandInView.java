// Stand-in for the Paper/Spigot server, not the real thing: an open inventory window.
package standin;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

final class StandInView implements InventoryView {
    private final String title;
    private ItemStack cursor;

    StandInView(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ItemStack getCursor() {
        return cursor;
    }

    @Override
    public void setCursor(ItemStack item) {
        cursor = item;
    }
}
