/*
 * Cancels clicks in auction-style menus when the item involved has a custom name that breaks the
 * character whitelist or hits a configured swear pattern, then warns the player and posts a
 * Discord webhook report. reloadConfig fills the enabled flag, title keywords, whitelist and three
 * swear-pattern lists, and the constructor calls it once. onInventoryClick decides whether the
 * open view is an auction menu, picks one item and asks hasViolation; only a violation leads to
 * sendDiscordReport.
 */
package miravik.miravik.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import miravik.miravik.MiravikPlugin;
import miravik.miravik.utils.DiscordWebhook;
import miravik.miravik.utils.SchedulerUtils;

public class AuctionGuardListener implements Listener {

    private final MiravikPlugin plugin;
    private boolean enabled;
    private List<String> auctionKeywords;
    private Pattern allowedCharacters;

    /**
     * Kept final and cleared in place on reload, so repeated reloads replace the patterns instead
     * of appending to them.
     */
    private final List<Pattern> swearLevel1 = new ArrayList<>();
    private final List<Pattern> swearLevel2 = new ArrayList<>();
    private final List<Pattern> swearLevel3 = new ArrayList<>();

    public AuctionGuardListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    public final void reloadConfig() {
        this.enabled = plugin.getConfig().getBoolean("auction_guard.enabled", true);
        this.auctionKeywords = plugin.getConfig().getStringList("auction_guard.title_keywords");

        String regex = plugin.getConfig().getString("allowed_characters_regex",
                "^[a-zA-Z0-9 \\!\\?\\.\\,\\:\\;\\-\\_\\+\\=\\(\\)\\[\\]\\{\\}\\*\\&\\%\\$\\#\\@\\'\\\"\\/\\\\ğüşıöçĞÜŞİÖÇ]*$");
        // The whitelist compile is not wrapped in a try, so a bad regex leaves reloadConfig by
        // exception before the swear lists are rebuilt.
        this.allowedCharacters = Pattern.compile(regex, Pattern.UNICODE_CHARACTER_CLASS);

        // Reset filters
        swearLevel1.clear();
        // Each entry compiles case-insensitively with Unicode classes; an entry that fails to
        // compile is logged and skipped, so the other patterns of that level still load.
        for (String r : plugin.getConfig().getStringList("swear_filters.level_1")) {
            try {
                swearLevel1.add(Pattern.compile(r, Pattern.UNICODE_CHARACTER_CLASS | Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid Level 1 regex in auction guard: " + r);
            }
        }
        swearLevel2.clear();
        for (String r : plugin.getConfig().getStringList("swear_filters.level_2")) {
            try {
                swearLevel2.add(Pattern.compile(r, Pattern.UNICODE_CHARACTER_CLASS | Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid Level 2 regex in auction guard: " + r);
            }
        }
        swearLevel3.clear();
        for (String r : plugin.getConfig().getStringList("swear_filters.level_3")) {
            try {
                swearLevel3.add(Pattern.compile(r, Pattern.UNICODE_CHARACTER_CLASS | Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid Level 3 regex in auction guard: " + r);
            }
        }
    }

    /**
     * Returns true on the first failing check. & codes are translated to section-sign codes before
     * stripColor so both forms are removed, and '&cfoo' is checked as 'foo'. The whitelist must
     * match the whole text, while each swear pattern uses find() and fires on a match anywhere;
     * since every level returns true, level order only decides which list is scanned first. Null
     * or empty text never counts.
     */
    private boolean hasViolation(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }

        // Strip color codes for regex checking
        String stripped = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text));

        // 1. Bad characters
        if (!allowedCharacters.matcher(stripped).matches()) {
            return true;
        }

        // 2. Swear filter
        for (Pattern p : swearLevel3) {
            if (p.matcher(stripped).find()) {
                return true;
            }
        }
        for (Pattern p : swearLevel2) {
            if (p.matcher(stripped).find()) {
                return true;
            }
        }
        for (Pattern p : swearLevel1) {
            if (p.matcher(stripped).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * HIGHEST with ignoreCancelled means clicks already cancelled by other listeners are not
     * checked at all.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!enabled) {
            return;
        }

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getWhoClicked();

        if (player.hasPermission("crunicoder.bypass")) {
            return;
        }

        // Title and keywords are compared lowercased. With no keywords, no GUI counts as an auction.
        String title = event.getView().getTitle().toLowerCase();
        // Keywords are plain substrings: with keyword 'Auction', the title 'Global Auction House'
        // becomes 'global auction house' and matches; an empty-string keyword would match every
        // title.
        boolean isAuction = auctionKeywords.stream().anyMatch(k -> title.contains(k.toLowerCase()));

        if (!isAuction) {
            // Not an auction house GUI
            return;
        }

        // Check the item being placed or picked up
        ItemStack toCheck = event.getCursor();
        // The cursor item takes precedence; the clicked slot is checked only when the cursor is
        // null or air, so each click checks a single item.
        if (toCheck == null || toCheck.getType().isAir()) {
            toCheck = event.getCurrentItem();
        }

        if (toCheck == null || toCheck.getType().isAir()) {
            return;
        }

        ItemMeta meta = toCheck.getItemMeta();
        // Only custom names are inspected; an item without meta or display name passes.
        if (meta != null && meta.hasDisplayName()) {
            String displayName = meta.getDisplayName();
            if (hasViolation(displayName)) {
                event.setCancelled(true);
                player.sendMessage(plugin.getLang().getPrefix()
                        + plugin.getLang().get("messages.blocked_item_auction"));

                sendDiscordReport(player, "Auction Item Name Violation", displayName);
            }
        }
    }

    private void sendDiscordReport(Player player, String offense, String itemName) {
        FileConfiguration discordConfig = plugin.getDiscordConfig();
        if (discordConfig != null && discordConfig.getBoolean("enabled", false)) {
            String webhookUrl = discordConfig.getString("webhook_url");
            // Reports are dropped silently when Discord is disabled, the URL is missing or empty,
            // or it begins with "PASTE".
            if (webhookUrl == null || webhookUrl.isEmpty() || webhookUrl.startsWith("PASTE")) {
                return;
            }

            String username = discordConfig.getString("embed.username", "CrMiravik Guard");
            String avatar = discordConfig.getString("embed.avatar_url", "");
            String title = discordConfig.getString("embed.title", "⚠️ Violation Report");
            // The int is concatenated in decimal, so the default 0xFFA500 appears in the JSON as
            // 16753920.
            int color = discordConfig.getInt("embed.color", 0xFFA500);
            String footer = discordConfig.getString("embed.footer", "CrMiravik System");

            // Backslash is doubled first so the backslashes added for quotes and newlines are not
            // doubled again; a name like a"b becomes a\"b and stays inside its JSON string.
            String escapedItem = itemName.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");

            String json = "{"
                    + "\"username\": \"" + username + "\", "
                    + "\"avatar_url\": \"" + avatar + "\", "
                    + "\"embeds\": ["
                    + "{"
                    + "\"title\": \"" + title + "\", "
                    + "\"color\": " + color + ", "
                    + "\"fields\": ["
                    + "{\"name\": \"👤 Player\", \"value\": \"`" + player.getName() + "`\", \"inline\": true}, "
                    + "{\"name\": \"🚩 Offense\", \"value\": \"`" + offense + "`\", \"inline\": true}, "
                    + "{\"name\": \"🏷️ Item Name\", \"value\": \"```" + escapedItem + "```\", \"inline\": false}"
                    + " ], "
                    + "\"footer\": {\"text\": \"" + footer + "\"}"
                    + "}"
                    + "]"
                    + "}";

            // The JSON is fully built on the event's thread; only the webhook send is handed to
            // SchedulerUtils.runAsync, capturing the local URL and JSON.
            SchedulerUtils.runAsync(plugin, () -> {
                new DiscordWebhook(webhookUrl).send(json);
            });
        }
    }
}
