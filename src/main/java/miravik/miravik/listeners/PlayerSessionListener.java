package miravik.miravik.listeners;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import miravik.miravik.MiravikPlugin;
import miravik.miravik.utils.PunishmentManager;

/**
 * Starts and ends each player's session in the player data, and refuses banned players and
 * addresses at login while the custom punishment system is enabled.
 */
public class PlayerSessionListener implements Listener {

    private final MiravikPlugin plugin;

    public PlayerSessionListener(MiravikPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        if (!plugin.isCustomPunishmentEnabled()) return;

        PunishmentManager punishments = plugin.getPunishmentManager();
        // A ban of the player is checked before a ban of the address.
        String format = "punishments.ban_kick_format";
        PunishmentManager.PunishmentEntry ban = punishments.getBan(event.getUniqueId());
        if (ban == null) {
            format = "punishments.ipban_kick_format";
            ban = punishments.getIpBan(event.getAddress().getHostAddress());
        }
        if (ban == null) return;

        String kickMsg = plugin.getLang().get(format)
                .replace("%reason%", ban.reason)
                .replace("%expiry%", PunishmentManager.formatRemaining(ban.expiry))
                .replace("%operator%", ban.operator);
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, ChatColor.translateAlternateColorCodes('&', kickMsg));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getPlayerDataManager().onJoin(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getPlayerDataManager().onQuit(event.getPlayer().getUniqueId());
    }
}
