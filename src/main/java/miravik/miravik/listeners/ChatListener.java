/*
 * Filters player chat and selected player commands against rules loaded from the plugin config.
 * reloadConfig compiles the regex lists and anti-advertising settings into fields, and the
 * constructor calls it so the fields are set before any event arrives. onChat runs mute,
 * advertising, strict/character/pattern/swear and held-item-name checks in that order, and the
 * first hit cancels the event. onCommand routes punishment commands to the PunishmentManager,
 * applies the command blocklist, and runs the same advertising and message checks on
 * private-message text. Each violation path reports to a Discord webhook, logs through the plugin,
 * and may add a violation count or run a configured console command.
 */
package miravik.miravik.listeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import miravik.miravik.MiravikPlugin;
import miravik.miravik.utils.DiscordWebhook;
import miravik.miravik.utils.PunishmentManager;
import miravik.miravik.utils.SchedulerUtils;

public class ChatListener implements Listener {

    private final MiravikPlugin plugin;
    /**
     * Applied with matches(), not find(), so the whole message must fit; the default is anchored
     * with ^ and $ and accepts the empty string.
     */
    private Pattern allowedCharacters;

    // Filters
    private List<Pattern> blockedPatterns;
    /**
     * Swear lists are checked from level 3 down to level 1, and the level decides which
     * commands.punish_swear_level_N entry runs.
     */
    private List<Pattern> swearLevel1;
    private List<Pattern> swearLevel2;
    private List<Pattern> swearLevel3;

    /**
     * Compared as substrings of the lowercased message; the two-space entry blocks any message
     * containing a double space.
     */
    private List<String> strictBlockedExactWords;
    /**
     * In checkMessage these run before the bypass permission check, so they apply to every player.
     */
    private List<Pattern> strictBlockedPatterns;

    // Item in Chat Feature
    private boolean itemInChatEnabled;
    /**
     * Stored lowercased and compared against the lowercased message, so "[ITEM]" also triggers.
     */
    private String itemInChatTrigger;

    // Anti-Advertising Feature
    private boolean adEnabled;
    private boolean adBlockLinks;
    private boolean adBlockIps;
    private boolean adBlockDiscord;
    /**
     * Entries match as case-insensitive substrings, not as whole domains.
     */
    private List<String> adWhitelist;
    /**
     * %player% is replaced by the offender's name; an empty value runs no command.
     */
    private String adPunishCommand;

    public ChatListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    /**
     * Rebuilds every list as a new object instead of clearing the old one; an invalid regex is
     * logged and skipped, so a bad entry only drops that one rule.
     */
    @SuppressWarnings({ "deprecation" })
    public final void reloadConfig() {
        String regex = plugin.getConfig().getString("allowed_characters_regex",
                "^[a-zA-Z0-9 \\!\\?\\.\\,\\:\\;\\-\\_\\+\\=\\(\\)\\[\\]\\{\\}\\*\\&\\%\\$\\#\\@\\'\\\"\\/\\\\ğüşıöçĞÜŞİÖÇ]*$");
        // UNICODE_CASE changes nothing without CASE_INSENSITIVE, so this pattern is case-sensitive
        // and the character class must list upper- and lower-case forms itself, as the default
        // does for the Turkish letters.
        allowedCharacters = Pattern.compile(regex, Pattern.UNICODE_CASE);

        blockedPatterns = new ArrayList<>();
        List<String> patterns = plugin.getConfig().getStringList("blocked_patterns");
        for (String p : patterns) {
            try {
                // Pattern.compile throws PatternSyntaxException on bad syntax, which this catch
                // absorbs.
                blockedPatterns.add(Pattern.compile(p, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Invalid regex pattern: {0}", p);
            }
        }

        swearLevel1 = new ArrayList<>();
        for (String r : plugin.getConfig().getStringList("swear_filters.level_1")) {
            try {
                swearLevel1.add(Pattern.compile(r, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid Level 1 regex: " + r);
            }
        }

        swearLevel2 = new ArrayList<>();
        for (String r : plugin.getConfig().getStringList("swear_filters.level_2")) {
            try {
                swearLevel2.add(Pattern.compile(r, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid Level 2 regex: " + r);
            }
        }

        swearLevel3 = new ArrayList<>();
        for (String r : plugin.getConfig().getStringList("swear_filters.level_3")) {
            try {
                swearLevel3.add(Pattern.compile(r, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid Level 3 regex: " + r);
            }
        }

        strictBlockedExactWords = Arrays.asList(":miravik:", "%img_miravik%", "  ");
        strictBlockedPatterns = new ArrayList<>();
        strictBlockedPatterns.add(Pattern.compile("%img_[^%]*%", Pattern.CASE_INSENSITIVE));
        // Matches any colon-delimited token with no spaces, e.g. "at 10:30:00" contains ":30:" and
        // is blocked.
        strictBlockedPatterns.add(Pattern.compile(":[^:\\s]+:", Pattern.CASE_INSENSITIVE));
        // The section sign is the raw colour-code character, so players cannot type formatting
        // codes directly.
        strictBlockedPatterns.add(Pattern.compile("[\\u00A7]"));
        // The Private Use Area, plus the noncharacter, compatibility ideograph and U+0378–U+0379
        // ranges below.
        strictBlockedPatterns.add(Pattern.compile("[\\uE000-\\uF8FF]"));
        strictBlockedPatterns.add(Pattern.compile("[\\uFDD0-\\uFDEF]"));
        strictBlockedPatterns.add(Pattern.compile("[\\uF900-\\uFAFF]"));
        strictBlockedPatterns.add(Pattern.compile("[\\u0378-\\u0379]"));

        itemInChatEnabled = plugin.getConfig().getBoolean("item_in_chat.enabled", true);
        // Lowercased once here so onChat can compare it directly.
        itemInChatTrigger = plugin.getConfig().getString("item_in_chat.trigger", "[item]").toLowerCase();

        adEnabled = plugin.getConfig().getBoolean("anti_advertising.enabled", true);
        adBlockLinks = plugin.getConfig().getBoolean("anti_advertising.block_links", true);
        adBlockIps = plugin.getConfig().getBoolean("anti_advertising.block_ips", true);
        adBlockDiscord = plugin.getConfig().getBoolean("anti_advertising.block_discord", true);
        // Bukkit returns an empty list when the path is absent, so no whitelist means nothing is
        // exempt.
        adWhitelist = plugin.getConfig().getStringList("anti_advertising.whitelist");
        adPunishCommand = plugin.getConfig().getString("anti_advertising.punish_command", "");
    }

    public boolean isItemInChatEnabled() {
        return itemInChatEnabled;
    }

    public String getItemInChatTrigger() {
        return itemInChatTrigger;
    }

    /**
     * HIGHEST priority lets earlier listeners cancel first; when plugin.isPaper() is true the
     * method returns immediately and none of these chat checks run here.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncPlayerChatEvent event) {
        if (plugin.isPaper())
            return;
        if (event.isCancelled())
            return;

        Player player = event.getPlayer();
        String message = event.getMessage();

        // 1. Mute Check (Fast Exit)
        if (plugin.isCustomPunishmentEnabled() && checkMute(player, event))
            return;

        // 2. Advertising Filters
        if (checkAdvertising(player, message)) {
            event.setCancelled(true);
            // Besides cancelling, the text and recipient set are emptied, so even a listener that
            // ignores cancellation has nothing to send and nobody to send it to.
            event.setMessage("");
            if (event.getRecipients() != null) {
                event.getRecipients().clear();
            }
            return;
        }

        // 3. Strict & Symbol Filters
        if (checkMessage(player, message)) {
            event.setCancelled(true);
            event.setMessage("");
            if (event.getRecipients() != null) {
                event.getRecipients().clear();
            }
            return;
        }

        // 4. Item in Chat
        if (itemInChatEnabled && message.toLowerCase().contains(itemInChatTrigger)) {
            // checkItemInChat returns true if the held item's name violates the filters
            if (checkItemInChat(player)) {
                event.setCancelled(true);
                event.setMessage("");
                if (event.getRecipients() != null) {
                    event.getRecipients().clear();
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (event.isCancelled())
            return;

        Player player = event.getPlayer();
        String message = event.getMessage();
        // Splits on single spaces, so the first token includes the slash, e.g. "/MSG bob hi" gives
        // cmd "/msg".
        String[] args = message.split(" ");
        String cmd = args[0].toLowerCase();

        // 1. Mute Check
        if (plugin.isCustomPunishmentEnabled()) {
            // A muted player is stopped only for private-message commands and /me; other commands
            // continue to the steps below.
            if (plugin.getPunishmentManager().getMute(player.getUniqueId()) != null) {
                if (cmd.equals("/msg") || cmd.equals("/tell") || cmd.equals("/w") ||
                        cmd.equals("/r") || cmd.equals("/reply") || cmd.equals("/me")) {
                    event.setCancelled(true);
                    PunishmentManager.PunishmentEntry mute = plugin.getPunishmentManager()
                            .getMute(player.getUniqueId());
                    String muteMessage = plugin.getLang()
                            .get("punishments.mute_message", "&cYou are muted!\n&7Reason: &f%reason%\n&7Remaining: &f%expiry%")
                            .replace("%reason%", mute.reason)
                            .replace("%expiry%", PunishmentManager.formatRemaining(mute.expiry));
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', muteMessage));
                    return;
                }
            }

            // Internal command handling (e.g. cban, tempban)
            String cmdLabel = cmd.substring(1);
            if (Arrays.asList("ban", "tempban", "unban", "mute", "tempmute", "unmute", "ipban", "unipban",
                    "kick", "cban", "ctempban", "cunban", "cmute", "ctempmute", "cunmute", "cipban", "cunipban",
                    "ckick").contains(cmdLabel)) {
                // The c-prefixed aliases share the permission of the plain command: "cban" gives
                // "ban", so both need crunicoder.ban.
                String permSuffix = cmdLabel.startsWith("c") && !cmdLabel.equals("kick") ? cmdLabel.substring(1)
                        : cmdLabel;
                if (!player.hasPermission("crunicoder." + permSuffix)) {
                    player.sendMessage(plugin.getLang().getPrefix() + plugin.getLang().get("messages.no_permission"));
                    event.setCancelled(true);
                    return;
                }

                // Pass EXACT message so colorful names and reasons are untouched
                String cmdLine = message.substring(1);
                plugin.getPunishmentManager().handleCommandInternally(player, cmdLine);
                // Cancelled whatever handleCommandInternally returns, so the server's own command
                // of that name never runs while custom punishments are enabled.
                event.setCancelled(true);
                return;
            }
        }

        // 2. Command Blocker Check
        List<String> blockedCmds = plugin.getConfig().getStringList("blocked_commands");
        if (!player.hasPermission("crunicoder.bypass") && !player.hasPermission("crunicoder.admin") &&
                blockedCmds.contains(cmd)) {
            event.setCancelled(true);
            String blockedMsg = plugin.getConfig().getString("blocked_command_message",
                    "&6You are not allowed to use this command.");
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getPrefix() + blockedMsg));
            return;
        }

        // 3. Anti-Advertising & Strict Checks in Private Messages
        if (cmd.equals("/msg") || cmd.equals("/tell") || cmd.equals("/w") || cmd.equals("/r") || cmd.equals("/reply")) {
            // /msg, /tell and /w need a target plus at least one word; /r and /reply need one
            // word, e.g. "/msg bob hi" has 3 tokens, text starts at index 2 and is "hi".
            if (args.length > 2 || (cmd.equals("/r") && args.length > 1) || (cmd.equals("/reply") && args.length > 1)) {
                StringBuilder msgBuilder = new StringBuilder();
                int startIndex = (cmd.equals("/r") || cmd.equals("/reply")) ? 1 : 2;
                for (int i = startIndex; i < args.length; i++) {
                    msgBuilder.append(args[i]).append(" ");
                }
                // trim removes the trailing space the loop appends after the last word.
                String pmMsg = msgBuilder.toString().trim();

                // Both checks already warn, log and punish, so a hit only needs cancelling here.
                if (checkAdvertising(player, pmMsg)) {
                    event.setCancelled(true);
                    return;
                }

                if (checkMessage(player, pmMsg)) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /**
     * Exact words are checked against the lowercased text, patterns against the original text.
     */
    private boolean checkStrictWords(String message) {
        String lowerMessage = message.toLowerCase();
        for (String word : strictBlockedExactWords) {
            if (lowerMessage.contains(word)) {
                return true;
            }
        }
        for (Pattern pattern : strictBlockedPatterns) {
            if (pattern.matcher(message).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the held item's display name breaks a rule, after reporting it and telling
     * the player; unlike checkMessage it adds no violation, runs no command and ignores the bypass
     * permission. Order: allowed characters, levels 3, 2, 1, then strict patterns; the strict
     * exact words are not consulted.
     */
    public boolean checkItemInChat(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        // An empty hand or an unnamed item can never violate, so chat proceeds.
        if (held == null || held.getType() == Material.AIR)
            return false;

        ItemMeta meta = held.getItemMeta();
        if (meta == null || !meta.hasDisplayName())
            return false;

        String displayName = meta.getDisplayName();
        // Ampersand codes are converted and then stripped, so "&cSword" is checked as "Sword".
        String stripped = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', displayName));

        // Check if item name violates any rules
        boolean violation = false;
        if (!allowedCharacters.matcher(stripped).matches())
            violation = true;
        else {
            for (Pattern p : swearLevel3)
                if (p.matcher(stripped).find()) {
                    violation = true;
                    break;
                }
        }
        if (!violation) {
            for (Pattern p : swearLevel2)
                if (p.matcher(stripped).find()) {
                    violation = true;
                    break;
                }
        }
        if (!violation) {
            for (Pattern p : swearLevel1)
                if (p.matcher(stripped).find()) {
                    violation = true;
                    break;
                }
        }
        if (!violation) {
            for (Pattern p : strictBlockedPatterns)
                if (p.matcher(stripped).find()) {
                    violation = true;
                    break;
                }
        }

        if (violation) {
            // The report carries the raw name with its colour codes, not the stripped text.
            sendDiscordReport(player, "Item Name Violation", displayName);
            player.sendMessage(plugin.getLang().getPrefix() + plugin.getLang().get("messages.item_chat_violation"));
            return true; // Block send
        }

        return false; // Name is clean, proceed with chat (normal text)
    }

    /**
     * Checks Discord invites, then IP-like strings, then web links, stopping at the first hit;
     * each pattern is compiled again on every call.
     */
    public boolean checkAdvertising(Player player, String message) {
        // Players with crunicoder.bypass skip all advertising checks.
        if (!adEnabled || player.hasPermission("crunicoder.bypass")) return false;

        if (adBlockDiscord) {
            Pattern discordPattern = Pattern.compile("(?i)discord\\.(gg|com/invite)/[a-zA-Z0-9]+");
            // The whitelist test here scans the whole message, so any whitelisted text anywhere in
            // it exempts the invite.
            if (discordPattern.matcher(message).find() && !isWhitelisted(message)) {
                punishAd(player, message, "Discord Invite Link");
                return true;
            }
        }

        if (adBlockIps) {
            Pattern ipPattern = Pattern.compile("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b");
            if (ipPattern.matcher(message).find()) {
                punishAd(player, message, "IP Address");
                return true;
            }
        }

        if (adBlockLinks) {
            // Matches bare words joined by a dot, e.g. "ok.thanks" counts as a link; each match is
            // tested against the whitelist on its own and the first one not listed is punished.
            Pattern linkPattern = Pattern.compile("(?i)\\b(https?://)?(www\\.)?[a-zA-Z0-9-]{2,256}\\.[a-z]{2,6}\\b");
            Matcher matcher = linkPattern.matcher(message);
            while (matcher.find()) {
                String match = matcher.group();
                if (!isWhitelisted(match)) {
                    punishAd(player, message, "Web Link");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when any whitelist entry, ignoring case, appears anywhere in the given text.
     */
    private boolean isWhitelisted(String message) {
        String lower = message.toLowerCase();
        for (String white : adWhitelist) {
            if (lower.contains(white.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * Adds a violation, logs, reports, warns the player (with a fallback text if the language key
     * is empty), then runs the configured command.
     */
    private void punishAd(Player player, String message, String reason) {
        plugin.getPlayerDataManager().addViolation(player.getUniqueId());
        plugin.addBlockedLog(player.getName(), message, "Advertising (" + reason + ")");
        sendDiscordReport(player, "Advertising (" + reason + ")", message);

        String msg = plugin.getLang().get("messages.ad_blocked");
        if (msg == null || msg.isEmpty())
            msg = "&cAdvertising is not allowed!";
        player.sendMessage(plugin.getLang().getPrefix() + ChatColor.translateAlternateColorCodes('&', msg));

        if (adPunishCommand != null && !adPunishCommand.isEmpty()) {
            String command = adPunishCommand.replace("%player%", player.getName());
            // Pass to internal PunishmentManager if CustomPunishments is enabled
            if (!plugin.isCustomPunishmentEnabled() || !plugin.getPunishmentManager().handleCommandInternally(Bukkit.getConsoleSender(), command)) {
                SchedulerUtils.runTask(plugin,
                        () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
            }
        }
    }

    /**
     * Returns true on the first rule hit after reporting, punishing and logging. Strict
     * words/patterns come first and ignore bypass; then bypass holders pass; then allowed
     * characters, blocked patterns, and swear levels 3, 2, 1.
     */
    public boolean checkMessage(Player player, String message) {
        if (checkStrictWords(message)) {
            sendDiscordReport(player, "Strict Blocked Symbol/Emoji", message);
            // A null command key means only a violation count and a warning, no command.
            punishPlayer(player, null, "strict_emoji_warning");
            plugin.addBlockedLog(player.getName(), message, "Strict Word/Emoji");
            return true;
        }

        if (player.hasPermission("crunicoder.bypass"))
            return false;

        if (!allowedCharacters.matcher(message).matches()) {
            sendDiscordReport(player, "Unknown Unicode Character", message);
            punishPlayer(player, "punish_unicode", "unicode_warning");
            plugin.addBlockedLog(player.getName(), message, "Unicode Character");
            return true;
        }

        for (Pattern pattern : blockedPatterns) {
            if (pattern.matcher(message).find()) {
                sendDiscordReport(player, "Blocked Pattern", message);
                // Blocked patterns reuse the unicode punishment command and warning.
                punishPlayer(player, "punish_unicode", "unicode_warning");
                plugin.addBlockedLog(player.getName(), message, "Blocked Pattern");
                return true;
            }
        }

        for (Pattern pattern : swearLevel3) {
            if (pattern.matcher(message).find()) {
                sendDiscordReport(player, "Heavy Swear (Level 3)", message);
                punishPlayer(player, "punish_swear_level_3", "swear_warning");
                plugin.addBlockedLog(player.getName(), message, "Profanity (Level 3)");
                return true;
            }
        }
        for (Pattern pattern : swearLevel2) {
            if (pattern.matcher(message).find()) {
                sendDiscordReport(player, "Swear/Slang (Level 2)", message);
                punishPlayer(player, "punish_swear_level_2", "swear_warning");
                plugin.addBlockedLog(player.getName(), message, "Profanity (Level 2)");
                return true;
            }
        }
        for (Pattern pattern : swearLevel1) {
            if (pattern.matcher(message).find()) {
                sendDiscordReport(player, "Swear/Slang (Level 1)", message);
                punishPlayer(player, "punish_swear_level_1", "swear_warning");
                plugin.addBlockedLog(player.getName(), message, "Profanity (Level 1)");
                return true;
            }
        }

        return false;
    }

    /**
     * commandKey selects "commands.<key>" in config, e.g. "punish_swear_level_3" reads
     * commands.punish_swear_level_3; a missing or empty entry runs nothing, and the same
     * internal-then-console route as punishAd is used.
     */
    private void punishPlayer(Player player, String commandKey, String messageKey) {
        plugin.getPlayerDataManager().addViolation(player.getUniqueId());
        String msg = plugin.getLang().get("messages." + messageKey);
        if (msg != null && !msg.isEmpty()) {
            player.sendMessage(plugin.getLang().getPrefix() + msg);
        }
        if (commandKey != null) {
            String rawCommand = plugin.getConfig().getString("commands." + commandKey);
            if (rawCommand != null && !rawCommand.isEmpty()) {
                String command = rawCommand.replace("%player%", player.getName());
                if (!plugin.isCustomPunishmentEnabled() || !plugin.getPunishmentManager().handleCommandInternally(Bukkit.getConsoleSender(), command)) {
                    SchedulerUtils.runTask(plugin,
                            () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
                }
            }
        }
    }

    /**
     * Does nothing unless the Discord config is enabled and has a webhook URL that is not empty
     * and does not start with "PASTE".
     */
    private void sendDiscordReport(Player player, String offense, String messageContent) {
        FileConfiguration discordConfig = plugin.getDiscordConfig();
        if (discordConfig == null || !discordConfig.getBoolean("enabled", false)) {
            return;
        }

        String webhookUrl = discordConfig.getString("webhook_url");
        if (webhookUrl == null || webhookUrl.isEmpty() || webhookUrl.startsWith("PASTE")) {
            return;
        }

        String clientBrand = plugin.clientBrands.getOrDefault(player.getUniqueId(), "Unknown (or Vanilla)");
        // The brand is sent by the client, so escape it for JSON as well
        clientBrand = clientBrand.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        String clientVersion = getClientVersion(player);
        // Stays 0 when the server API has no getPing method.
        int ping = 0;
        try {
            ping = player.getPing();
        } catch (NoSuchMethodError ignored) {
        }

        // Escape strings for JSON
        String escapedMessage = messageContent.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");

        String username = discordConfig.getString("embed.username", "Miravik Guard");
        String avatar = discordConfig.getString("embed.avatar_url", "");
        String title = discordConfig.getString("embed.title", "⚠️ Violation Report");

        int color = discordConfig.getInt("embed.color", 16753920);
        String footer = discordConfig.getString("embed.footer", "Miravik System");

        // The JSON is built by concatenation: one embed with six fields, the caught message placed
        // in a code block.
        String json = "{\"username\": \"" + username + "\", " +
                "\"avatar_url\": \"" + avatar + "\", " +
                "\"embeds\": [{" +
                "\"title\": \"" + title + "\", " +
                "\"color\": " + color + ", " +
                "\"fields\": [" +
                "{\"name\": \"👤 Player\", \"value\": \"`" + player.getName() + "`\", \"inline\": true}, " +
                "{\"name\": \"🚩 Offense\", \"value\": \"`" + offense + "`\", \"inline\": true}, " +
                "{\"name\": \"🌐 Client Version\", \"value\": \"`" + clientVersion + "`\", \"inline\": true}, " +
                "{\"name\": \"💻 Client\", \"value\": \"`" + clientBrand + "`\", \"inline\": true}, " +
                "{\"name\": \"📡 Ping\", \"value\": \"`" + ping + "ms`\", \"inline\": true}, " +
                "{\"name\": \"💬 Caught Message\", \"value\": \"```" + escapedMessage + "```\", \"inline\": false} " +
                "], " +
                "\"footer\": {\"text\": \"" + footer + "\"}" +
                "}]}";

        // The HTTP send runs off the calling thread.
        SchedulerUtils.runAsync(plugin, () -> {
            new DiscordWebhook(webhookUrl).send(json);
        });
    }

    /**
     * Tries ViaVersion through reflection, so no compile-time dependency is needed, then the
     * player handle's getProtocolVersion, and finally falls back to the server's Bukkit version
     * text before the first hyphen, which describes the server rather than the client.
     */
    private String getClientVersion(Player player) {
        // Try ViaVersion first for exact client protocol translation
        try {
            Plugin via = Bukkit.getPluginManager().getPlugin("ViaVersion");
            if (via != null && via.isEnabled()) {
                Class<?> apiClass = Class.forName("com.viaversion.viaversion.api.Via");
                Object api = apiClass.getMethod("getAPI").invoke(null);
                int proto = (int) api.getClass().getMethod("getPlayerVersion", UUID.class)
                        .invoke(api, player.getUniqueId());
                // Yields the protocol number followed by " (protocol)".
                return proto + " (protocol)";
            }
        } catch (Exception ignored) {
        }

        // Try using reflection to get protocol version number when available
        try {
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            return String.valueOf(handle.getClass().getMethod("getProtocolVersion").invoke(handle));
        } catch (Exception ignored) {
        }

        return Bukkit.getBukkitVersion().split("-")[0];
    }

    /**
     * Takes any Cancellable so other events can reuse it; returns true and cancels when a mute
     * exists, and for chat events also empties the text and recipients. %reason% and %expiry% in
     * the mute message are replaced from the entry.
     */
    public boolean checkMute(Player player, Cancellable event) {
        PunishmentManager.PunishmentEntry mute = plugin.getPunishmentManager().getMute(player.getUniqueId());
        if (mute != null) {
            event.setCancelled(true);
            if (event instanceof AsyncPlayerChatEvent) {
                AsyncPlayerChatEvent chatEvent = (AsyncPlayerChatEvent) event;
                chatEvent.setMessage("");
                if (chatEvent.getRecipients() != null) {
                    chatEvent.getRecipients().clear();
                }
            }
            String muteMessage = plugin.getLang()
                    .get("punishments.mute_message", "&cYou are muted!\n&7Reason: &f%reason%\n&7Remaining: &f%expiry%")
                    .replace("%reason%", mute.reason)
                    .replace("%expiry%", PunishmentManager.formatRemaining(mute.expiry));
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', muteMessage));
            return true;
        }
        return false;
    }
}
