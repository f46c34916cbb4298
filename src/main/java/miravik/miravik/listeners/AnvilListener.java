/*
 * Blocks anvil renames whose new display name has characters outside a configurable whitelist. The
 * constructor loads the pattern through reloadConfig, and each anvil preparation tests the
 * result's display name against it, emptying the output slot on a mismatch.
 */
package miravik.miravik.listeners;

import java.util.regex.Pattern;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import miravik.miravik.MiravikPlugin;

public class AnvilListener implements Listener {

    private final MiravikPlugin plugin;
    private Pattern allowedCharacters;

    public AnvilListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    public final void reloadConfig() {
        String regex = plugin.getConfig().getString("allowed_characters_regex",
                "^[a-zA-Z0-9 \\!\\?\\.\\,\\:\\;\\-\\_\\+\\=\\(\\)\\[\\]\\{\\}\\*\\&\\%\\$\\#\\@\\'\\\"\\/\\\\ğüşıöçĞÜŞİÖÇ]*$");
        // An invalid configured regex throws PatternSyntaxException here, before the assignment,
        // so construction fails and a failed reload keeps the previous pattern.
        this.allowedCharacters = Pattern.compile(regex);
    }

    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        ItemStack result = event.getResult();
        if (result == null || !result.hasItemMeta()) {
            return;
        }

        ItemMeta meta = result.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) {
            return;
        }

        // matches() needs the entire name to fit the pattern, so one stray character anywhere
        // blocks the rename.
        String displayName = meta.getDisplayName();
        // Clear the anvil output when the new name contains disallowed characters
        if (!allowedCharacters.matcher(displayName).matches()) {
            event.setResult(null);
        }
    }
}
