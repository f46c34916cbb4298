/*
 * Hands console punishment commands (ban, mute, kick and their c-prefixed forms) to the
 * PunishmentManager while custom punishments are enabled, cancelling the server's own command only
 * when the manager reports it handled the line.
 */
package miravik.miravik.listeners;

import java.util.Arrays;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerCommandEvent;

import miravik.miravik.MiravikPlugin;

public class ConsoleCommandListener implements Listener {
    private final MiravikPlugin plugin;

    public ConsoleCommandListener(MiravikPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onConsoleCommand(ServerCommandEvent event) {
        if (!plugin.isCustomPunishmentEnabled()) return;

        String commandLine = event.getCommand();
        // Console lines have no leading slash, and splitting on whitespace runs means "ban  x"
        // still yields the label "ban".
        String[] args = commandLine.trim().split("\\s+");
        if (args.length == 0) return;

        String label = args[0].toLowerCase();
        List<String> targetCmds = Arrays.asList("ban", "tempban", "unban", "mute", "tempmute", "unmute", "ipban", "unipban", "kick", "cban", "ctempban", "cunban", "cmute", "ctempmute", "cunmute", "cipban", "cunipban", "ckick");
        if (targetCmds.contains(label)) {
            if (plugin.getPunishmentManager().handleCommandInternally(event.getSender(), commandLine)) {
                event.setCancelled(true);
            }
        }
    }
}
