/*
 * Removes configured commands from the command list sent to each player for tab completion, unless
 * the player has the bypass or admin permission. A blocked_commands entry matches whether it is
 * written with or without a leading slash. Entries are compared exactly against the lowercased
 * command name, so an entry containing uppercase letters never matches.
 */
package miravik.miravik.listeners;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

import miravik.miravik.MiravikPlugin;

public class TabCompleteListener implements Listener {

    private final MiravikPlugin plugin;
    private boolean enabled;
    private List<String> blockedCommands;

    public TabCompleteListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    public final void reloadConfig() {
        enabled = plugin.getConfig().getBoolean("tab_complete_blocker.enabled", true);
        // Read fresh on each reload. An absent key gives an empty list, which blocks nothing.
        blockedCommands = plugin.getConfig().getStringList("blocked_commands");
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommandSend(PlayerCommandSendEvent event) {
        if (!enabled) return;

        Player player = event.getPlayer();
        if (player.hasPermission("crunicoder.bypass") || player.hasPermission("crunicoder.admin")) return;

        event.getCommands().removeIf(cmd -> blockedCommands.contains("/" + cmd.toLowerCase()) || blockedCommands.contains(cmd.toLowerCase()));
    }
}
