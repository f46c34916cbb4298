// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of one material; its meta holds the display name. */
public class ItemStack {
    private final Material type;
    private String displayName;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return displayName != null;
    }

    /** The meta of this stack, or null for air; changes to it change the stack. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return new ItemMeta() {
            @Override
            public boolean hasDisplayName() {
                return displayName != null;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public void setDisplayName(String name) {
                displayName = name;
            }
        };
    }
}
