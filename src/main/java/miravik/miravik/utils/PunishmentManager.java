/*
 * Keeps bans, mutes and IP bans in a YAML file in the plugin's data folder, and mirrors the
 * active, unexpired ones in three concurrent maps so lookups never read the file. The constructor
 * calls load to rebuild the maps from disk. addBan, addMute and addIpBan put an entry into a map
 * and append a new section through save, while deactivate removes it from its map and marks the
 * matching sections inactive. The getters expire entries lazily: an expired entry found on read is
 * deactivated and reported as absent. handleCommandInternally and executePunishmentCommand parse a
 * typed command line, resolve the target to a UUID or IP, call these methods and message the
 * sender and, where online, the target player.
 */
package miravik.miravik.utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import miravik.miravik.MiravikPlugin;

public class PunishmentManager {

    private final MiravikPlugin plugin;
    /**
     * Backing file; every save and deactivate rewrites the whole file from config.
     */
    private final File file;
    /**
     * Parsed view of the file, replaced by load, changed in place by save and deactivate, and
     * scanned by getIpFromConfig, so the file and this object stay in step only through those
     * methods.
     */
    private FileConfiguration config;

    // In-memory caches of the currently active punishments
    private final Map<UUID, PunishmentEntry> bans = new ConcurrentHashMap<>();
    /**
     * Ban and mute maps are keyed by player UUID and hold at most one entry per player, so a
     * second addBan or addMute for the same UUID replaces the cached entry.
     */
    private final Map<UUID, PunishmentEntry> mutes = new ConcurrentHashMap<>();
    private final Map<String, PunishmentEntry> ipBans = new ConcurrentHashMap<>(); // Mapped by IP string

    /**
     * One record, used both as a cache value and as the shape of each section under punishments in
     * the file. The fields are public and mutable; deactivate sets active to false in the file but
     * drops the cached object rather than changing it.
     */
    public static class PunishmentEntry {
        public String type; // BAN, MUTE, IPBAN
        public String target; // UUID or IP address
        public String targetName;
        public String reason;
        public String operator; // Name of the command sender
        public long expiry; // Epoch millis. -1 means Permanent.
        public boolean active;

        public PunishmentEntry(String type, String target, String targetName, String reason, String operator, long expiry, boolean active) {
            this.type = type;
            this.target = target;
            this.targetName = targetName;
            this.reason = reason;
            this.operator = operator;
            this.expiry = expiry;
            this.active = active;
        }

        /**
         * An expiry of -1 never expires; any other value counts as expired only once the clock is
         * strictly past it, so with expiry 5000 the entry is still live at 5000 and expired at
         * 5001.
         */
        public boolean isExpired() {
            return expiry != -1 && System.currentTimeMillis() > expiry;
        }
    }

    /**
     * Loading happens at construction, so the maps are filled before any command or getter runs.
     */
    public PunishmentManager(MiravikPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "punishments.yml");
        load();
    }

    /**
     * Rebuilds all three caches from disk, clearing them first so entries no longer in the file do
     * not linger. It replaces config, so anything set on the previous config object but not yet
     * saved is dropped.
     */
    public synchronized void load() {
        bans.clear();
        mutes.clear();
        ipBans.clear();

        // A missing file is created empty; if creation fails the error is only logged and loading
        // continues.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create punishments.yml: " + e.getMessage());
            }
        }

        config = YamlConfiguration.loadConfiguration(file);
        // A new or empty file has no punishments section, which leaves all three maps empty.
        if (!config.isConfigurationSection("punishments")) {
            return;
        }

        // Each direct child key is one stored record, and getKeys(false) lists only those
        // children, so the fields below are read relative to it.
        for (String key : config.getConfigurationSection("punishments").getKeys(false)) {
            String path = "punishments." + key + ".";
            String type = config.getString(path + "type");
            String target = config.getString(path + "target");
            String targetName = config.getString(path + "targetName");
            String reason = config.getString(path + "reason");
            String operator = config.getString(path + "operator");
            // getLong returns 0 when expiry is absent, and 0 counts as expired, so such a record
            // is skipped below.
            long expiry = config.getLong(path + "expiry");
            boolean active = config.getBoolean(path + "active");

            PunishmentEntry entry = new PunishmentEntry(type, target, targetName, reason, operator, expiry, active);
            // Only records still marked active and not past their expiry are cached; the rest stay
            // in the file as history.
            if (!entry.active || entry.isExpired()) {
                continue;
            }

            // Types match case-insensitively and an unknown type is ignored. For BAN and MUTE the
            // target must be a UUID string, because UUID.fromString throws otherwise. If two
            // active records share a target, the one iterated later overwrites the earlier one in
            // the map.
            if ("BAN".equalsIgnoreCase(type)) {
                bans.put(UUID.fromString(target), entry);
            } else if ("MUTE".equalsIgnoreCase(type)) {
                mutes.put(UUID.fromString(target), entry);
            } else if ("IPBAN".equalsIgnoreCase(type)) {
                ipBans.put(target, entry);
            }
        }
    }

    public synchronized void save(PunishmentEntry entry) {
        String id = entry.type + "_" + entry.target.replace(":", "_").replace(".", "_") + "_" + System.currentTimeMillis();
        String path = "punishments." + id + ".";
        config.set(path + "type", entry.type);
        config.set(path + "target", entry.target);
        config.set(path + "targetName", entry.targetName);
        config.set(path + "reason", entry.reason);
        config.set(path + "operator", entry.operator);
        config.set(path + "expiry", entry.expiry);
        config.set(path + "active", entry.active);

        // A failed write is only logged. The record stays in config and in the cache, and reaches
        // disk with the next successful save, since each save writes all of config.
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save punishments.yml: " + e.getMessage());
        }
    }

    /**
     * Lifts a punishment in two steps: it drops the entry from the cache so checks stop seeing it
     * at once, then marks every matching file record inactive so a later load will not restore it.
     * type must not be null, and for BAN and MUTE the target must parse as a UUID.
     */
    public synchronized void deactivate(String type, String target) {
        if ("BAN".equalsIgnoreCase(type)) {
            bans.remove(UUID.fromString(target));
        } else if ("MUTE".equalsIgnoreCase(type)) {
            mutes.remove(UUID.fromString(target));
        } else if ("IPBAN".equalsIgnoreCase(type)) {
            ipBans.remove(target);
        }

        // Every record of this type and target is switched off, not only the newest, and target
        // matching ignores case. The file is saved only when the punishments section exists, since
        // otherwise there is nothing to persist.
        if (config.isConfigurationSection("punishments")) {
            for (String key : config.getConfigurationSection("punishments").getKeys(false)) {
                String path = "punishments." + key + ".";
                String entryType = config.getString(path + "type");
                String entryTarget = config.getString(path + "target");
                if (type.equalsIgnoreCase(entryType) && target.equalsIgnoreCase(entryTarget)) {
                    config.set(path + "active", false);
                }
            }
            try {
                config.save(file);
            } catch (IOException e) {
                plugin.getLogger().severe("Could not save punishments.yml: " + e.getMessage());
            }
        }
    }

    /**
     * Checks a ban through the cache and expires it lazily. A timed ban past its expiry is
     * deactivated in both cache and file on this read, and null is returned, so callers treat it
     * the same as no ban.
     */
    public PunishmentEntry getBan(UUID uuid) {
        PunishmentEntry entry = bans.get(uuid);
        if (entry != null && entry.isExpired()) {
            deactivate("BAN", uuid.toString());
            return null;
        }
        return entry;
    }

    /**
     * Applies the same lazy expiry as getBan, for mutes.
     */
    public PunishmentEntry getMute(UUID uuid) {
        PunishmentEntry entry = mutes.get(uuid);
        if (entry != null && entry.isExpired()) {
            deactivate("MUTE", uuid.toString());
            return null;
        }
        return entry;
    }

    /**
     * Applies the same lazy expiry to IP bans. ip must equal the stored text exactly, because the
     * map key is the string passed to addIpBan.
     */
    public PunishmentEntry getIpBan(String ip) {
        PunishmentEntry entry = ipBans.get(ip);
        if (entry != null && entry.isExpired()) {
            deactivate("IPBAN", ip);
            return null;
        }
        return entry;
    }

    /**
     * A positive duration becomes an absolute expiry of now plus durationMs, so 600000 at millis
     * 1000 gives expiry 601000. Zero or a negative duration gives -1, a permanent ban. The cache
     * is updated before the file, so the ban takes effect even if the write fails.
     */
    public void addBan(UUID uuid, String name, String reason, String operator, long durationMs) {
        long expiry = durationMs > 0 ? System.currentTimeMillis() + durationMs : -1L;
        PunishmentEntry entry = new PunishmentEntry("BAN", uuid.toString(), name, reason, operator, expiry, true);
        bans.put(uuid, entry);
        save(entry);
    }

    /**
     * Mute counterpart of addBan with the same expiry rule. The cached entry for the UUID is
     * replaced, while older file records stay as they were.
     */
    public void addMute(UUID uuid, String name, String reason, String operator, long durationMs) {
        long expiry = durationMs > 0 ? System.currentTimeMillis() + durationMs : -1L;
        PunishmentEntry entry = new PunishmentEntry("MUTE", uuid.toString(), name, reason, operator, expiry, true);
        mutes.put(uuid, entry);
        save(entry);
    }

    /**
     * IP counterpart of addBan. name is stored only as targetName, which is the field
     * getIpFromConfig later searches to map a player name back to this IP.
     */
    public void addIpBan(String ip, String name, String reason, String operator, long durationMs) {
        long expiry = durationMs > 0 ? System.currentTimeMillis() + durationMs : -1L;
        PunishmentEntry entry = new PunishmentEntry("IPBAN", ip, name, reason, operator, expiry, true);
        ipBans.put(ip, entry);
        save(entry);
    }

    // Utility: Parse duration strings like "10m", "2h", "1d", "3w", "30s" into milliseconds
    public static long parseDuration(String durationStr) {
        // Null or empty input returns -1, which callers reject because they require a positive
        // result.
        if (durationStr == null || durationStr.isEmpty()) return -1L;
        try {
            // The last character picks the unit and the rest must parse as a long: 10m gives 10 *
            // 60 * 1000 = 600000, 1d gives 86400000 and a bare 90 gives 90000. A lone unit such as
            // m leaves an empty number, which makes parseLong throw, and an unknown unit such as x
            // returns -1.
            char unit = durationStr.charAt(durationStr.length() - 1);
            if (Character.isDigit(unit)) {
                // If no unit is supplied, assume seconds
                return Long.parseLong(durationStr) * 1000L;
            }
            long num = Long.parseLong(durationStr.substring(0, durationStr.length() - 1));
            // Units match case-insensitively, so 2H equals 2h. parseLong accepts a leading minus,
            // so -5m gives -300000, which the command paths reject as not positive.
            switch (Character.toLowerCase(unit)) {
                case 's': return num * 1000L;
                case 'm': return num * 60L * 1000L;
                case 'h': return num * 60L * 60L * 1000L;
                case 'd': return num * 24L * 60L * 60L * 1000L;
                case 'w': return num * 7L * 24L * 60L * 60L * 1000L;
                default: return -1L;
            }
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    // Utility: Format the time left until an expiry timestamp like "2d 4h" or "Permanent"
    public static String formatRemaining(long expiry) {
        // -1 is the permanent marker set by the add methods; any other value is an absolute
        // epoch-millisecond time.
        if (expiry == -1L) return "Permanent";
        long diff = expiry - System.currentTimeMillis();
        // Zero or negative time left reads Expired.
        if (diff <= 0) return "Expired";

        // Units are truncated, and only the two largest units are shown. For 93784000 ms left the
        // steps give 93784 s, 1563 min, 26 h and 1 day, so the result is 1d 2h; 90000 ms gives 1m
        // 30s.
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if (days > 0) return days + "d " + (hours % 24) + "h";
        if (hours > 0) return hours + "h " + (minutes % 60) + "m";
        if (minutes > 0) return minutes + "m " + (seconds % 60) + "s";
        return seconds + "s";
    }

    // Handles a raw punishment command line; returns false if it is not a punishment command
    public boolean handleCommandInternally(CommandSender sender, String commandLine) {
        // Returns true whenever the first word names a punishment command, even when it then
        // prints only a usage or error message, so the caller knows the line was consumed. False
        // means the line should be handled elsewhere. Surrounding whitespace and one leading slash
        // are stripped first.
        String clean = commandLine.trim();
        if (clean.startsWith("/")) {
            clean = clean.substring(1);
        }

        // The line splits on runs of whitespace. An empty line yields one empty token, which
        // matches no command, so false is returned.
        String[] args = clean.split("\\s+");
        if (args.length == 0) return false;

        // Lower-casing lets BAN and Ban match as well.
        String cmd = args[0].toLowerCase();
        // Handle aliases starting with 'c'
        if (cmd.startsWith("c")) {
            // One leading 'c' is dropped, so "cban" becomes "ban" and "ckick" becomes "kick". Other
            // c-words such as "clear" become "lear" and fall through.
            cmd = cmd.substring(1);
        }

        // These are the punishment commands handled here
        List<String> interceptedCommands = Arrays.asList("ban", "tempban", "unban", "mute", "tempmute", "unmute", "ipban", "unipban", "kick");
        if (!interceptedCommands.contains(cmd)) {
            return false;
        }

        // The sender's name is stored as the operator and printed in kick messages.
        String opName = sender.getName();
        // Every command needs at least a target. args[0] is echoed exactly as typed, alias
        // included.
        if (args.length < 2) {
            sender.sendMessage(plugin.getLang().getPrefix() + "§cUsage: /" + args[0] + " <player> [reason/duration]");
            return true;
        }

        // args[1] is a player name for every command, and may also be a literal IP for ipban and
        // unipban.
        String targetName = args[1];

        switch (cmd) {
            // Each case returns true itself, including on its error paths.
            case "ban" -> {
                // Resolves players who are online or who have joined before; an unknown name stops
                // here and nothing is stored.
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return true;
                }
                // Every remaining word except --sender= tokens forms the reason, so /cban Steve
                // griefing spawn --sender=Console gives the reason griefing spawn.
                StringBuilder reason = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    if (!args[i].startsWith("--sender=")) {
                        reason.append(args[i]).append(" ");
                    }
                }
                String reasonStr = reason.toString().trim();
                // A blank reason gets a default, so the stored record and the kick message always
                // show text.
                if (reasonStr.isEmpty()) reasonStr = "Banned by system";

                // A duration of -1 makes addBan store a permanent ban.
                addBan(targetUuid, targetName, reasonStr, opName, -1);

                // Kick if online
                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer != null) {
                    // The template comes from the language file, with this text as the fallback.
                    // Placeholders are filled first and the & codes are turned into colours
                    // afterwards, so & codes inside a reason are translated too.
                    String kickMsg = plugin.getLang().get("punishments.ban_kick_format", "&cYou are Banned from this server!\n&7Reason: &f%reason%\n&7Expiry: &f%expiry%\n&7Operator: &f%operator%")
                            .replace("%reason%", reasonStr)
                            .replace("%expiry%", formatRemaining(-1))
                            .replace("%operator%", opName);
                    targetPlayer.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMsg));
                }

                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully banned player §e" + targetName + "§a.");
                return true;
            }
            case "tempban" -> {
                // tempban needs a duration as its third word, so the reason words start at index
                // 3.
                if (args.length < 3) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cUsage: /" + args[0] + " <player> <duration> [reason]");
                    return true;
                }
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return true;
                }
                // Any text parseDuration cannot read, and any zero or negative duration, is
                // rejected before anything is stored.
                long duration = parseDuration(args[2]);
                if (duration <= 0L) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cInvalid duration format (e.g. 10m, 2h, 1d).");
                    return true;
                }
                StringBuilder reason = new StringBuilder();
                for (int i = 3; i < args.length; i++) {
                    if (!args[i].startsWith("--sender=")) {
                        reason.append(args[i]).append(" ");
                    }
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "Temporarily banned by system";

                // addBan receives the duration rather than an expiry, and adds the current time
                // itself.
                addBan(targetUuid, targetName, reasonStr, opName, duration);

                // Kick if online
                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer != null) {
                    // The shown expiry reads the clock again, slightly after addBan did, so it can
                    // show one unit less than typed. For 2h it prints 2h 0m if both reads fall in
                    // the same millisecond, and 1h 59m if even one millisecond passes.
                    String kickMsg = plugin.getLang().get("punishments.ban_kick_format", "&cYou are Banned from this server!\n&7Reason: &f%reason%\n&7Expiry: &f%expiry%\n&7Operator: &f%operator%")
                            .replace("%reason%", reasonStr)
                            .replace("%expiry%", formatRemaining(System.currentTimeMillis() + duration))
                            .replace("%operator%", opName);
                    targetPlayer.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMsg));
                }

                // The success message echoes the duration text exactly as typed.
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully temp-banned player §e" + targetName + " §afor §e" + args[2] + "§a.");
                return true;
            }
            case "unban" -> {
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return true;
                }
                // deactivate runs even if the player is not currently banned, and the success
                // message is sent either way.
                deactivate("BAN", targetUuid.toString());
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully unbanned player §e" + targetName + "§a.");
                return true;
            }
            case "mute" -> {
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return true;
                }
                StringBuilder reason = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    if (!args[i].startsWith("--sender=")) {
                        reason.append(args[i]).append(" ");
                    }
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "Muted by system";

                // Unlike a ban, a mute leaves the player online and only sends them a notice.
                addMute(targetUuid, targetName, reasonStr, opName, -1);

                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer != null) {
                    // The template is filled the same way as the kick message but sent as chat;
                    // the expiry placeholder reads Permanent here.
                    String muteMsg = plugin.getLang().get("punishments.mute_message", "&cYou are muted!\n&7Reason: &f%reason%\n&7Remaining: &f%expiry%")
                            .replace("%reason%", reasonStr)
                            .replace("%expiry%", formatRemaining(-1));
                    targetPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', muteMsg));
                }

                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully muted player §e" + targetName + "§a.");
                return true;
            }
            case "tempmute" -> {
                if (args.length < 3) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cUsage: /" + args[0] + " <player> <duration> [reason]");
                    return true;
                }
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return true;
                }
                long duration = parseDuration(args[2]);
                if (duration <= 0L) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cInvalid duration format (e.g. 10m, 2h, 1d).");
                    return true;
                }
                StringBuilder reason = new StringBuilder();
                for (int i = 3; i < args.length; i++) {
                    if (!args[i].startsWith("--sender=")) {
                        reason.append(args[i]).append(" ");
                    }
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "Temporarily muted by system";

                addMute(targetUuid, targetName, reasonStr, opName, duration);

                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer != null) {
                    // Remaining time is computed as in tempban, so it may show one unit less than
                    // the typed duration.
                    String muteMsg = plugin.getLang().get("punishments.mute_message", "&cYou are muted!\n&7Reason: &f%reason%\n&7Remaining: &f%expiry%")
                            .replace("%reason%", reasonStr)
                            .replace("%expiry%", formatRemaining(System.currentTimeMillis() + duration));
                    targetPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', muteMsg));
                }

                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully temp-muted player §e" + targetName + " §afor §e" + args[2] + "§a.");
                return true;
            }
            case "unmute" -> {
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return true;
                }
                // Lifts the mute in both cache and file; the target gets no message.
                deactivate("MUTE", targetUuid.toString());
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully unmuted player §e" + targetName + "§a.");
                return true;
            }
            case "ipban" -> {
                // The IP comes from the online player's connection first. Only when no player of
                // that name is online is the name tested as a literal IPv4 address.
                String targetIp = "";
                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer != null && targetPlayer.getAddress() != null) {
                    // getHostAddress gives the numeric address text, which becomes both the map
                    // key and the stored target.
                    targetIp = targetPlayer.getAddress().getAddress().getHostAddress();
                } else if (targetName.matches("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b")) {
                    targetIp = targetName; // given directly as IP
                } else {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer is not online, or invalid IP format.");
                    return true;
                }

                StringBuilder reason = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    if (!args[i].startsWith("--sender=")) {
                        reason.append(args[i]).append(" ");
                    }
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "IP Banned by system";

                // Both the IP and the name typed are stored; that name is what unipban later
                // resolves by.
                addIpBan(targetIp, targetName, reasonStr, opName, -1);

                // targetPlayer is non-null only in the online branch, so banning a literal IP
                // kicks nobody here.
                if (targetPlayer != null) {
                    String kickMsg = plugin.getLang().get("punishments.ipban_kick_format", "&cYou are IP Banned from this server!\n&7Reason: &f%reason%\n&7Expiry: &f%expiry%\n&7Operator: &f%operator%")
                            .replace("%reason%", reasonStr)
                            .replace("%expiry%", formatRemaining(-1))
                            .replace("%operator%", opName);
                    targetPlayer.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMsg));
                }

                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully IP banned §e" + targetIp + " §a(Player: §e" + targetName + "§a).");
                return true;
            }
            case "unipban" -> {
                // A literal IPv4 address is used as given; anything else is treated as the player
                // name recorded at ban time.
                String targetIp = targetName;
                if (!targetIp.matches("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b")) {
                    // Try to resolve player name to IP
                    targetIp = getIpFromConfig(targetName);
                    // Null means no stored IP ban record carries this name.
                    if (targetIp == null) {
                        sender.sendMessage(plugin.getLang().getPrefix() + "§cCould not resolve IP for: " + targetName);
                        return true;
                    }
                }
                // The cache needs an exact text match on the IP, while the file match ignores
                // case.
                deactivate("IPBAN", targetIp);
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully IP-unbanned §e" + targetIp + "§a.");
                return true;
            }
            case "kick" -> {
                // Kick requires the player to be online and stores nothing, so it leaves no
                // record.
                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer is not online.");
                    return true;
                }
                StringBuilder reason = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    if (!args[i].startsWith("--sender=")) {
                        reason.append(args[i]).append(" ");
                    }
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "Kicked by system";

                // The kick template has no expiry placeholder, only reason and operator.
                String kickMsg = plugin.getLang().get("punishments.kick_format", "&cYou were kicked from this server!\n&7Reason: &f%reason%\n&7Operator: &f%operator%")
                        .replace("%reason%", reasonStr)
                        .replace("%operator%", opName);
                targetPlayer.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMsg));

                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully kicked player §e" + targetName + "§a.");
                return true;
            }
        }

        return false;
    }

    // Executes a punishment command for the given label
    public void executePunishmentCommand(CommandSender sender, String label, String commandLine) {
        // label: ban, tempban, unban, mute, tempmute, unmute, ipban, unipban, kick (optionally prefixed with 'c')
        String clean = commandLine.trim();
        // The command is chosen by label, and the first word of commandLine is skipped. Unlike
        // handleCommandInternally, --sender= tokens stay in the reason, the default reasons say by
        // an administrator, and nothing is returned to tell whether the label was recognised.
        if (clean.startsWith("/")) clean = clean.substring(1);
        String[] args = clean.split("\\s+");
        // The target check runs before the label is looked at, so even an unknown label gets this
        // usage message when no target is given.
        if (args.length < 2) {
            sender.sendMessage(plugin.getLang().getPrefix() + "§cUsage: /" + label + " <player> [reason/duration]");
            return;
        }

        String targetName = args[1];
        String opName = sender.getName();

        String actualLabel = label.toLowerCase();
        // One leading c is removed, so cban becomes ban. A label that matches no case below does
        // nothing and sends no message.
        if (actualLabel.startsWith("c") && !actualLabel.equals("kick")) {
            actualLabel = actualLabel.substring(1);
        }

        switch (actualLabel) {
            case "ban" -> {
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return;
                }
                StringBuilder reason = new StringBuilder();
                // All words from index 2 onward form the reason, --sender= tokens included.
                for (int i = 2; i < args.length; i++) {
                    reason.append(args[i]).append(" ");
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "Banned by an administrator";

                // A duration of -1 stores a permanent ban, as on the other path.
                addBan(targetUuid, targetName, reasonStr, opName, -1);

                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer != null) {
                    String kickMsg = plugin.getLang().get("punishments.ban_kick_format", "&cYou are Banned from this server!\n&7Reason: &f%reason%\n&7Expiry: &f%expiry%\n&7Operator: &f%operator%")
                            .replace("%reason%", reasonStr)
                            .replace("%expiry%", formatRemaining(-1))
                            .replace("%operator%", opName);
                    targetPlayer.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMsg));
                }
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully banned player §e" + targetName + "§a.");
            }
            case "tempban" -> {
                if (args.length < 3) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cUsage: /" + label + " <player> <duration> [reason]");
                    return;
                }
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return;
                }
                // Same duration rule as in handleCommandInternally: unreadable or non-positive
                // values are rejected.
                long duration = parseDuration(args[2]);
                if (duration <= 0L) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cInvalid duration format (e.g. 10m, 2h, 1d).");
                    return;
                }
                StringBuilder reason = new StringBuilder();
                for (int i = 3; i < args.length; i++) {
                    reason.append(args[i]).append(" ");
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "Temporarily banned by an administrator";

                addBan(targetUuid, targetName, reasonStr, opName, duration);

                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer != null) {
                    String kickMsg = plugin.getLang().get("punishments.ban_kick_format", "&cYou are Banned from this server!\n&7Reason: &f%reason%\n&7Expiry: &f%expiry%\n&7Operator: &f%operator%")
                            .replace("%reason%", reasonStr)
                            .replace("%expiry%", formatRemaining(System.currentTimeMillis() + duration))
                            .replace("%operator%", opName);
                    targetPlayer.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMsg));
                }
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully temp-banned player §e" + targetName + " §afor §e" + args[2] + "§a.");
            }
            case "unban" -> {
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return;
                }
                // Clears the ban whether or not one was active.
                deactivate("BAN", targetUuid.toString());
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully unbanned player §e" + targetName + "§a.");
            }
            case "mute" -> {
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return;
                }
                StringBuilder reason = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    reason.append(args[i]).append(" ");
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "Muted by an administrator";

                // On this path the muted player gets no notice.
                addMute(targetUuid, targetName, reasonStr, opName, -1);
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully muted player §e" + targetName + "§a.");
            }
            case "tempmute" -> {
                if (args.length < 3) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cUsage: /" + label + " <player> <duration> [reason]");
                    return;
                }
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return;
                }
                long duration = parseDuration(args[2]);
                if (duration <= 0L) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cInvalid duration format (e.g. 10m, 2h, 1d).");
                    return;
                }
                StringBuilder reason = new StringBuilder();
                for (int i = 3; i < args.length; i++) {
                    reason.append(args[i]).append(" ");
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "Temporarily muted by an administrator";

                addMute(targetUuid, targetName, reasonStr, opName, duration);
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully temp-muted player §e" + targetName + " §afor §e" + args[2] + "§a.");
            }
            case "unmute" -> {
                UUID targetUuid = getPlayerUUID(targetName);
                if (targetUuid == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer not found.");
                    return;
                }
                deactivate("MUTE", targetUuid.toString());
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully unmuted player §e" + targetName + "§a.");
            }
            case "ipban" -> {
                String targetIp = "";
                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer != null && targetPlayer.getAddress() != null) {
                    // Same online-first address resolution as the ipban case in
                    // handleCommandInternally.
                    targetIp = targetPlayer.getAddress().getAddress().getHostAddress();
                } else if (targetName.matches("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b")) {
                    targetIp = targetName;
                } else {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer is not online, or invalid IP format.");
                    return;
                }

                StringBuilder reason = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    reason.append(args[i]).append(" ");
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "IP Banned by an administrator";

                addIpBan(targetIp, targetName, reasonStr, opName, -1);

                if (targetPlayer != null) {
                    String kickMsg = plugin.getLang().get("punishments.ipban_kick_format", "&cYou are IP Banned from this server!\n&7Reason: &f%reason%\n&7Expiry: &f%expiry%\n&7Operator: &f%operator%")
                            .replace("%reason%", reasonStr)
                            .replace("%expiry%", formatRemaining(-1))
                            .replace("%operator%", opName);
                    targetPlayer.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMsg));
                }
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully IP banned §e" + targetIp + " §a(Player: §e" + targetName + "§a).");
            }
            case "unipban" -> {
                String targetIp = targetName;
                if (!targetIp.matches("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b")) {
                    // Falls back to the first IP ban record, active or not, whose stored name
                    // matches.
                    targetIp = getIpFromConfig(targetName);
                    if (targetIp == null) {
                        sender.sendMessage(plugin.getLang().getPrefix() + "§cCould not resolve IP for: " + targetName);
                        return;
                    }
                }
                deactivate("IPBAN", targetIp);
                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully IP-unbanned §e" + targetIp + "§a.");
            }
            case "kick" -> {
                Player targetPlayer = Bukkit.getPlayerExact(targetName);
                if (targetPlayer == null) {
                    sender.sendMessage(plugin.getLang().getPrefix() + "§cPlayer is not online.");
                    return;
                }
                StringBuilder reason = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    reason.append(args[i]).append(" ");
                }
                String reasonStr = reason.toString().trim();
                if (reasonStr.isEmpty()) reasonStr = "Kicked by an administrator";

                String kickMsg = plugin.getLang().get("punishments.kick_format", "&cYou were kicked from this server!\n&7Reason: &f%reason%\n&7Operator: &f%operator%")
                        .replace("%reason%", reasonStr)
                        .replace("%operator%", opName);
                // Stores nothing; the player is only disconnected with the filled template.
                targetPlayer.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMsg));

                sender.sendMessage(plugin.getLang().getPrefix() + "§aSuccessfully kicked player §e" + targetName + "§a.");
            }
        }
    }

    /**
     * Online players are matched by exact name first. For any other name Bukkit returns an
     * OfflinePlayer object, which is accepted only if it has played before. Otherwise this returns
     * null, and callers report "Player not found".
     */
    private UUID getPlayerUUID(String name) {
        Player onlinePlayer = Bukkit.getPlayerExact(name);
        if (onlinePlayer != null) return onlinePlayer.getUniqueId();

        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(name);
        if (offlinePlayer.hasPlayedBefore()) {
            return offlinePlayer.getUniqueId();
        }
        return null;
    }

    /**
     * Scans file records in iteration order and returns the target of the first IPBAN record whose
     * stored name equals name, ignoring case, whether or not it is still active. Returns null when
     * there is no punishments section or no record matches. name must not be null.
     */
    private String getIpFromConfig(String name) {
        if (config.isConfigurationSection("punishments")) {
            for (String key : config.getConfigurationSection("punishments").getKeys(false)) {
                String path = "punishments." + key + ".";
                String type = config.getString(path + "type");
                String targetName = config.getString(path + "targetName");
                if ("IPBAN".equalsIgnoreCase(type) && name.equalsIgnoreCase(targetName)) {
                    return config.getString(path + "target");
                }
            }
        }
        return null;
    }
}
