/*
 * Runs chat moderation for Paper's component-based async chat event. It turns the message into
 * plain text once and passes that string through a fixed chain of checks from ChatListener and the
 * plugin's SpamListener: mute (only when custom punishment is on), advertising, message filter,
 * flood/repeat/caps, then item-in-chat. The first check that blocks ends the handler and empties
 * the message component. Every blocking branch except the mute branch also cancels the event.
 */
package miravik.miravik.listeners;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

import miravik.miravik.MiravikPlugin;

public class PaperChatListener implements Listener {

    private final MiravikPlugin plugin;
    private final ChatListener chatListener;

    public PaperChatListener(MiravikPlugin plugin, ChatListener chatListener) {
        this.plugin = plugin;
        this.chatListener = chatListener;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncChatEvent event) {
        // The handler is not declared with ignoreCancelled, so this explicit check is what skips
        // messages that an earlier listener has already cancelled.
        if (event.isCancelled()) return;

        Player player = event.getPlayer();
        // Serializing to plain text strips formatting, so the string checks see only the
        // characters the player typed.
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());

        if (plugin.isCustomPunishmentEnabled()) {
            if (chatListener.checkMute(player, event)) {
                event.message(Component.empty());
                return;
            }
        }

        if (chatListener.checkAdvertising(player, message)) {
            event.setCancelled(true);
            event.message(Component.empty());
            return;
        }

        if (chatListener.checkMessage(player, message)) {
            event.setCancelled(true);
            event.message(Component.empty());
            return;
        }

        // The setter rebuilds the component from the corrected plain string, so caps correction
        // drops any original formatting. The canceller does the same cancel-and-empty as the other
        // checks. The call returns true only when flood or repeat blocked the message.
        boolean spamBlocked = plugin.getSpamListener().checkSpamAndCaps(
                player,
                message,
                msg -> event.message(Component.text(msg)),
                () -> {
                    event.setCancelled(true);
                    event.message(Component.empty());
                }
        );
        if (spamBlocked) return;

        // The trigger is compared against the lowercased message, so a trigger containing
        // uppercase letters could never match.
        if (chatListener.isItemInChatEnabled() && message.toLowerCase().contains(chatListener.getItemInChatTrigger())) {
            if (chatListener.checkItemInChat(player)) {
                event.setCancelled(true);
                event.message(Component.empty());
            }
        }
    }
}
