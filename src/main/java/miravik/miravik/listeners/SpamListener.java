/*
 * Detects chat flooding, repeated messages and excessive capitals for each player, keeping
 * per-UUID history in three concurrent maps. checkSpamAndCaps is the shared entry point.
 * PaperChatListener calls it with component callbacks, and onChat here calls it for the legacy
 * event only when the server is not Paper. Flood and repeat are checked against history before the
 * current message is recorded, so a blocked message is never recorded. Caps is corrected rather
 * than blocked. onQuit drops a player's history.
 */
package miravik.miravik.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import miravik.miravik.MiravikPlugin;
import miravik.miravik.utils.SchedulerUtils;

public class SpamListener implements Listener {

    private final MiravikPlugin plugin;

    /**
     * Timestamps of accepted messages per player. They are pruned lazily in isFlood, not on a
     * timer.
     */
    private final Map<UUID, List<Long>> messageTimes = new ConcurrentHashMap<>();
    /**
     * Last distinct message per player and how many consecutive times it has been accepted,
     * starting at 1. The two maps are updated together in recordMessage.
     */
    private final Map<UUID, String>     lastMessage  = new ConcurrentHashMap<>();
    private final Map<UUID, Integer>    repeatCount  = new ConcurrentHashMap<>();

    private boolean enabled;

    private boolean floodEnabled;
    private int     floodMax;
    private int     floodWindowSec;
    private String  floodCmd;

    private boolean repeatEnabled;
    private int     repeatMax;
    private String  repeatCmd;

    private boolean capsEnabled;
    private int     capsMinLen;
    private int     capsThreshold;
    private String  capsCmd;

    public SpamListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    /**
     * Re-reads every threshold with defaults. It is called from the constructor and again on
     * reload, so changes apply from the next message. Existing history is kept.
     */
    public final void reloadConfig() {
        enabled = plugin.getConfig().getBoolean("anti_spam.enabled", true);

        floodEnabled   = plugin.getConfig().getBoolean("anti_spam.flood.enabled", true);
        floodMax       = plugin.getConfig().getInt("anti_spam.flood.max_messages", 3);
        floodWindowSec = plugin.getConfig().getInt("anti_spam.flood.interval_seconds", 4);
        floodCmd       = plugin.getConfig().getString("anti_spam.flood.mute_command", "");

        repeatEnabled  = plugin.getConfig().getBoolean("anti_spam.repeat.enabled", true);
        repeatMax      = plugin.getConfig().getInt("anti_spam.repeat.max_repeats", 2);
        repeatCmd      = plugin.getConfig().getString("anti_spam.repeat.mute_command", "");

        capsEnabled    = plugin.getConfig().getBoolean("anti_spam.caps.enabled", true);
        capsMinLen     = plugin.getConfig().getInt("anti_spam.caps.min_length", 6);
        capsThreshold  = plugin.getConfig().getInt("anti_spam.caps.threshold", 70);
        capsCmd        = plugin.getConfig().getString("anti_spam.caps.mute_command", "");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // When isPaper reports true this handler does nothing, leaving the checks to
        // PaperChatListener's call of checkSpamAndCaps.
        if (plugin.isPaper()) return;

        Player player = event.getPlayer();
        String msg    = event.getMessage();

        checkSpamAndCaps(player, msg,
                event::setMessage,
                () -> event.setCancelled(true));
    }

    /**
     * Returns true only when the message is blocked, by flood or by repeat. A caps correction
     * returns false so the caller continues with its later checks. The order is flood, repeat,
     * caps.
     */
    public boolean checkSpamAndCaps(Player player, String message,
                                    Consumer<String> messageSetter,
                                    Runnable canceller) {
        if (!enabled) return false;
        // Players with either permission skip every check and have no history recorded.
        if (player.hasPermission("crunicoder.bypass") || player.hasPermission("crunicoder.admin")) return false;

        if (floodEnabled && isFlood(player)) {
            canceller.run();
            punish(player, "spam_warning", floodCmd);
            return true;
        }

        // With repeatMax 2: the first "hi" is recorded with count 1, and the second gives 1+1=2,
        // which is not above 2, so it is recorded with count 2. The third gives 3>2 and is
        // blocked. Because blocked messages are not recorded, every further identical message
        // stays blocked until a different one is sent.
        if (repeatEnabled && isRepeat(player, message)) {
            canceller.run();
            punish(player, "repeat_warning", repeatCmd);
            return true;
        }

        if (capsEnabled && isCaps(message)) {
            // The whole message is lowercased, then the first character is capitalized if it is a
            // letter, for example "HELLO THERE" becomes "Hello there".
            String corrected = message.toLowerCase();
            if (corrected.length() > 0 && Character.isLetter(corrected.charAt(0))) {
                corrected = Character.toUpperCase(corrected.charAt(0)) + corrected.substring(1);
            }
            messageSetter.accept(corrected);

            String prefix = plugin.getLang().getPrefix();
            String capsWarn = plugin.getLang().get("messages.caps_warning_corrected");
            if (capsWarn == null || capsWarn.isEmpty()) {
                capsWarn = "&eYour message was automatically converted to lowercase because of excessive CAPS.";
            }
            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', capsWarn));

            if (capsCmd != null && !capsCmd.isEmpty()) {
                String command = capsCmd.replace("%player%", player.getName());
                // The command goes to the punishment manager first when custom punishment is on.
                // Otherwise, or if the manager does not handle it, it is dispatched as the console
                // through SchedulerUtils.runTask rather than directly from the chat thread.
                if (!plugin.isCustomPunishmentEnabled() || !plugin.getPunishmentManager().handleCommandInternally(Bukkit.getConsoleSender(), command)) {
                    SchedulerUtils.runTask(plugin, () ->
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)
                    );
                }
            }

            // The corrected text is recorded, so later repeat checks compare against what was
            // actually sent.
            recordMessage(player, corrected);
            return false;
        }

        recordMessage(player, message);
        return false;
    }

    private boolean isFlood(Player player) {
        UUID uuid  = player.getUniqueId();
        long now   = System.currentTimeMillis();
        long window = floodWindowSec * 1000L;

        List<Long> times = messageTimes.computeIfAbsent(uuid, k -> new ArrayList<>());
        // Timestamps older than the window are removed in place, and the current message is not
        // yet in the list. With the defaults 3 and 4 seconds, a fourth message within 4 seconds is
        // blocked. A floodMax of 0 or less makes every message count as flood.
        times.removeIf(t -> now - t > window);
        return times.size() >= floodMax;
    }

    private boolean isRepeat(Player player, String msg) {
        UUID uuid = player.getUniqueId();
        String last = lastMessage.get(uuid);
        if (last != null && last.equalsIgnoreCase(msg)) {
            // The incremented count is only computed here, never stored; recordMessage does the
            // actual increment.
            int count = repeatCount.getOrDefault(uuid, 0) + 1;
            return count > repeatMax;
        }
        return false;
    }

    private boolean isCaps(String msg) {
        // Messages shorter than capsMinLen never count. The ratio uses letters only, with integer
        // division: "HELLO world" gives 5*100/10=50, below the default 70.
        if (msg.length() < capsMinLen) return false;
        long letters = msg.chars().filter(Character::isLetter).count();
        // A message with no letters returns early, which also avoids dividing by zero below.
        if (letters == 0) return false;
        long upper = msg.chars().filter(Character::isLetter).filter(Character::isUpperCase).count();
        return (upper * 100 / letters) >= capsThreshold;
    }

    private void recordMessage(Player player, String msg) {
        UUID uuid = player.getUniqueId();
        messageTimes.computeIfAbsent(uuid, k -> new ArrayList<>()).add(System.currentTimeMillis());
        String last = lastMessage.get(uuid);
        // The comparison ignores case, so "Hi" followed by "HI" counts as a repeat, and
        // lastMessage keeps the first spelling.
        if (last != null && last.equalsIgnoreCase(msg)) {
            repeatCount.merge(uuid, 1, Integer::sum);
        } else {
            lastMessage.put(uuid, msg);
            repeatCount.put(uuid, 1);
        }
    }

    private void punish(Player player, String msgKey, String cmd) {
        // The generic text is used only when the language file lacks the key.
        player.sendMessage(plugin.getLang().getPrefix() +
                plugin.getLang().get("messages." + msgKey, "&cViolation detected."));

        if (cmd != null && !cmd.isEmpty()) {
            String command = cmd.replace("%player%", player.getName());
            if (!plugin.isCustomPunishmentEnabled() || !plugin.getPunishmentManager().handleCommandInternally(Bukkit.getConsoleSender(), command)) {
                SchedulerUtils.runTask(plugin, () ->
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)
                );
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Clearing all three maps means a rejoining player starts with no flood or repeat history.
        messageTimes.remove(uuid);
        lastMessage.remove(uuid);
        repeatCount.remove(uuid);
    }
}
