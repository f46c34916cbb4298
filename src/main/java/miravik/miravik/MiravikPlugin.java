/*
 * Main Bukkit plugin class that wires up a chat and item moderation toolkit and handles its
 * commands. onEnable saves the default config and checks for Paper by probing for a class. It then
 * builds the language, player-data and punishment managers, copies bundled YAML files, registers
 * every listener and subscribes to the client brand channel. onCommand sends the admin,
 * clear-chat, player-info and punishment commands down separate paths, and punishment work goes to
 * PunishmentManager. State shared across calls includes the clientBrands map, which plugin
 * messages fill and which player info and Discord reports read, and a ten-entry log of blocked
 * messages that listeners feed through addBlockedLog.
 */
package miravik.miravik;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

import miravik.miravik.listeners.AnvilListener;
import miravik.miravik.listeners.AuctionGuardListener;
import miravik.miravik.listeners.BlockedItemsListener;
import miravik.miravik.listeners.ChatListener;
import miravik.miravik.listeners.ConsoleCommandListener;
import miravik.miravik.listeners.CraftingListener;
import miravik.miravik.listeners.PaperChatListener;
import miravik.miravik.listeners.PlayerSessionListener;
import miravik.miravik.listeners.SpamListener;
import miravik.miravik.listeners.TabCompleteListener;
import miravik.miravik.utils.DiscordWebhook;
import miravik.miravik.utils.LangManager;
import miravik.miravik.utils.PlayerDataManager;
import miravik.miravik.utils.PunishmentManager;
import miravik.miravik.utils.SchedulerUtils;

/**
 * Serves as the executor for every command name tested in onCommand and as the receiver for the
 * brand plugin channel. getInstance exposes the enabled instance statically.
 */
public class MiravikPlugin extends JavaPlugin implements PluginMessageListener {
    /**
     * Assigned at the very start of onEnable, so it is null before enable.
     */
    private static MiravikPlugin instance;
    private ChatListener chatListener;
    private AnvilListener anvilListener;
    private BlockedItemsListener blockedItemsListener;
    private AuctionGuardListener auctionGuardListener;
    private SpamListener spamListener;
    private TabCompleteListener tabCompleteListener;
    private LangManager langManager;
    private PlayerDataManager playerDataManager;

    private boolean customPunishmentEnabled;
    private PunishmentManager punishmentManager;

    public boolean isCustomPunishmentEnabled() {
        return customPunishmentEnabled;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    /**
     * Keyed by player UUID and written only by onPluginMessageReceived in this class. Readers fall
     * back to "Vanilla" when a player has no entry.
     */
    public final Map<UUID, String> clientBrands = new HashMap<>();
    /**
     * Set once in onEnable from the class probe. It decides whether the Paper chat listener is
     * registered.
     */
    private boolean paper;

    // Log storage for last 10 blocked messages
    private final List<BlockedLogEntry> blockedLogs = new ArrayList<>();

    /**
     * Immutable record of one blocked message. The timestamp is taken at construction, so it is
     * the time of logging, not the time the message was sent.
     */
    public static class BlockedLogEntry {
        public final String playerName;
        public final String message;
        public final String reason;
        public final long timestamp;

        public BlockedLogEntry(String playerName, String message, String reason) {
            this.playerName = playerName;
            this.message = message;
            this.reason = reason;
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Keeps a sliding window of at most 10 entries, with the oldest at index 0. For example, with
     * 10 entries stored, adding an 11th first removes index 0, so the size stays 10. It shares the
     * instance lock with getBlockedLogs, so a reader never sees a list in the middle of a change.
     */
    public synchronized void addBlockedLog(String playerName, String message, String reason) {
        if (blockedLogs.size() >= 10) {
            blockedLogs.remove(0);
        }
        blockedLogs.add(new BlockedLogEntry(playerName, message, reason));
    }

    /**
     * Returns a snapshot copy so the logs command can iterate without holding the lock while new
     * entries arrive.
     */
    public synchronized List<BlockedLogEntry> getBlockedLogs() {
        return new ArrayList<>(blockedLogs);
    }

    public boolean isPaper() {
        return paper;
    }

    @Override
    public void onEnable() {
        // Set before any manager or listener is constructed, so code they run during construction
        // can already reach getInstance.
        instance = this;
        // Must run before the punishment flag is read, so that config.yml exists on first start.
        saveDefaultConfig();

        // Paper is detected by whether its async chat event class can be loaded. Nothing is
        // instantiated.
        try {
            Class.forName("io.papermc.paper.event.player.AsyncChatEvent");
            this.paper = true;
        } catch (ClassNotFoundException e) {
            this.paper = false;
        }

        // The language manager must exist before the listeners and before printStartupLogo, which
        // reads its locale.
        playerDataManager = new PlayerDataManager();
        langManager = new LangManager(this);

        // Initialize Custom Punishment
        customPunishmentEnabled = getConfig().getBoolean("custom_punishment_system.enabled", true);
        // Built even when the flag is false, so a reload can turn the system on without
        // rebuilding. Each punishment command checks the flag itself.
        punishmentManager = new PunishmentManager(this);

        // Both extra configs are loaded before the listeners are constructed, so their getters
        // return loaded configurations from then on.
        createDiscordConfig();
        createBlockedItemsConfig();

        // Each language file is copied only when it is missing on disk and bundled in the jar, so
        // files an admin has edited are never overwritten.
        saveBuiltinLang("lang/en.yml");
        saveBuiltinLang("lang/tr.yml");
        saveBuiltinLang("lang/ru.yml");
        saveBuiltinLang("lang/de.yml");
        saveBuiltinLang("lang/es.yml");
        saveBuiltinLang("lang/fr.yml");

        chatListener = new ChatListener(this);
        anvilListener = new AnvilListener(this);
        blockedItemsListener = new BlockedItemsListener(this);
        auctionGuardListener = new AuctionGuardListener(this);
        spamListener = new SpamListener(this);
        tabCompleteListener = new TabCompleteListener(this);

        // The base chat listener is always registered. On Paper a second listener wraps this same
        // instance and does not replace it.
        getServer().getPluginManager().registerEvents(chatListener, this);

        if (paper) {
            getServer().getPluginManager().registerEvents(new PaperChatListener(this, chatListener), this);
            getLogger().info("Paper detected. Registered Paper-specific chat listener.");
        } else {
            getLogger().info("Paper not detected. Using legacy Spigot chat listener.");
        }

        getServer().getPluginManager().registerEvents(anvilListener, this);
        getServer().getPluginManager().registerEvents(new CraftingListener(this), this);
        getServer().getPluginManager().registerEvents(blockedItemsListener, this);
        getServer().getPluginManager().registerEvents(auctionGuardListener, this);
        getServer().getPluginManager().registerEvents(spamListener, this);
        getServer().getPluginManager().registerEvents(tabCompleteListener, this);
        getServer().getPluginManager().registerEvents(new PlayerSessionListener(this), this);
        getServer().getPluginManager().registerEvents(new ConsoleCommandListener(this), this);

        // Track client brands via plugin messaging
        getServer().getMessenger().registerIncomingPluginChannel(this, "minecraft:brand", this);

        printStartupLogo();
    }

    /**
     * The existence check stops saveResource from replacing edited files. The getResource check
     * avoids Bukkit's IllegalArgumentException for a resource that is not in the jar.
     */
    private void saveBuiltinLang(String resourcePath) {
        File f = new File(getDataFolder(), resourcePath);
        if (!f.exists() && getResource(resourcePath) != null) {
            saveResource(resourcePath, false);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("CrMiravik disabled.");
    }

    /**
     * Uses raw section-sign colour codes, so no ampersand translation is needed. The locale is
     * shown upper-cased, for example "en" becomes "EN".
     */
    private void printStartupLogo() {
        ConsoleCommandSender console = Bukkit.getConsoleSender();
        String c = "§b", w = "§f", gr = "§a", r = "§r", y = "§e";
        console.sendMessage(r + "");
        console.sendMessage(c + "   ___      _   _       _               _           ");
        console.sendMessage(c + "  / __|_ _ | | | |_ _ (_)__ ___   __| |___ _ _   ");
        console.sendMessage(c + " | (__| '_|| |_| | ' \\| / _/ _ \\ / _` / -_) '_|  ");
        console.sendMessage(c + "  \\___|_|   \\___/|_||_|_\\__\\___/ \\__,_\\___|_|    ");
        console.sendMessage(r + "");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Chat & Swear Filter (" + y + langManager.getLocale().toUpperCase() + w + ")");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Blocked Items + Packet Guard");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Auction Guard");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Discord Reporting");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Anti-Spam & Tab Blocker");
        console.sendMessage(w + "    " + gr + "✔ " + w + "PlayerInfo Command");
        console.sendMessage(r + "");
        console.sendMessage(c + "    Running " + y + "CrMiravik v" + getDescription().getVersion() + " " + w + "by ExampleDev");
        console.sendMessage(r + "");
    }

    public FileConfiguration getLangConfig() { return langManager.getRaw(); }
    public LangManager getLang() { return langManager; }

    private FileConfiguration discordConfig;
    private File discordFile;

    /**
     * Copies the bundled default if the file is missing, then loads it from disk. It runs again on
     * reload so that disk edits are picked up. If the file still does not exist, Bukkit's loader
     * gives an empty configuration, and reporting then stays off because "enabled" defaults to
     * false.
     */
    public void createDiscordConfig() {
        discordFile = new File(getDataFolder(), "discord.yml");
        if (!discordFile.exists() && getResource("discord.yml") != null) {
            saveResource("discord.yml", false);
        }
        discordConfig = YamlConfiguration.loadConfiguration(discordFile);
    }
    public FileConfiguration getDiscordConfig() { return discordConfig; }

    private FileConfiguration blockedItemsConfig;
    private File blockedItemsFile;

    /**
     * Same copy-then-load pattern as the Discord config, and it also runs again on every reload.
     */
    public void createBlockedItemsConfig() {
        blockedItemsFile = new File(getDataFolder(), "blocked-items.yml");
        if (!blockedItemsFile.exists() && getResource("blocked-items.yml") != null) {
            saveResource("blocked-items.yml", false);
        }
        blockedItemsConfig = YamlConfiguration.loadConfiguration(blockedItemsFile);
    }
    public FileConfiguration getBlockedItemsConfig() { return blockedItemsConfig; }

    public PlayerDataManager getPlayerDataManager() { return playerDataManager; }
    public SpamListener getSpamListener() { return spamListener; }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (channel.equals("minecraft:brand")) {
            String brand = new String(message, StandardCharsets.UTF_8).replaceAll("[^a-zA-Z0-9_\\-/. ]", "").trim();
            clientBrands.put(player.getUniqueId(), brand.isEmpty() ? "Vanilla" : brand);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Branches compare the lower-cased registered command name, not the alias the player
        // typed.
        String cmd = command.getName().toLowerCase();

        // ── /crunicoder | /miravik ──────────────────────────────────
        if (cmd.equals("crunicoder") || cmd.equals("miravik")) {
            // /crunicoder logs - checked before the reload handling
            if (args.length > 0 && args[0].equalsIgnoreCase("logs")) {
                // The logs subcommand is tested first, because any other non-empty argument than
                // "reload" makes the reload branch return false.
                if (!sender.hasPermission("crunicoder.admin")) {
                    sender.sendMessage(langManager.getPrefix() + langManager.get("messages.no_permission"));
                    return true;
                }

                List<BlockedLogEntry> logs = getBlockedLogs();
                if (logs.isEmpty()) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', langManager.getPrefix() + "&cNo blocked messages logged yet."));
                    return true;
                }

                String bar = "&8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', bar));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&b&lCrMiravik - Last Blocked Messages"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', bar));

                // Iterates from the end, so the newest entry is shown first.
                for (int i = logs.size() - 1; i >= 0; i--) {
                    BlockedLogEntry entry = logs.get(i);
                    // Formats with the server's default time zone and shows only the time of day.
                    String time = new SimpleDateFormat("HH:mm:ss").format(new Date(entry.timestamp));
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            "&8[&7" + time + "&8] &e" + entry.playerName + " &7» &c" + entry.message + " &8(&7Reason: &d" + entry.reason + "&8)"));
                }

                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', bar));
                return true;
            }

            // /miravik reload
            if (args.length != 0 && !args[0].equalsIgnoreCase("reload")) return false;
            if (!sender.hasPermission("crunicoder.admin")) {
                sender.sendMessage(langManager.getPrefix() + langManager.get("messages.no_permission"));
                return true;
            }
            // The config must be re-read before the flag, otherwise the old value would be read
            // again.
            reloadConfig();
            // Reload custom punishments
            customPunishmentEnabled = getConfig().getBoolean("custom_punishment_system.enabled", true);
            // Reuses the existing manager by reloading its data, and constructs one only if it is
            // somehow absent.
            if (punishmentManager != null) {
                punishmentManager.load();
            } else {
                punishmentManager = new PunishmentManager(this);
            }

            // Language, Discord and blocked-item files are refreshed before each listener's
            // reloadConfig, so the listeners read the new values.
            langManager.reload();
            createDiscordConfig();
            createBlockedItemsConfig();
            chatListener.reloadConfig();
            anvilListener.reloadConfig();
            blockedItemsListener.reloadConfig();
            auctionGuardListener.reloadConfig();
            spamListener.reloadConfig();
            tabCompleteListener.reloadConfig();
            sender.sendMessage(langManager.getPrefix() + langManager.get("messages.reload_success"));
            return true;
        }

        // ── /clearchat ────────────────────────────────────────────────
        if (cmd.equals("clearchat")) {
            if (!sender.hasPermission("crunicoder.clearchat")) {
                sender.sendMessage(langManager.getPrefix() + langManager.get("messages.no_permission"));
                return true;
            }
            // Sends 100 blank lines to every online player to push older chat out of view, then
            // announces who cleared it using the sender's name.
            for (int i = 0; i < 100; i++)
                for (Player online : Bukkit.getOnlinePlayers())
                    online.sendMessage(" ");
            String clearedMsg = langManager.get("messages.chat_cleared").replace("%player%", sender.getName());
            Bukkit.broadcastMessage(langManager.getPrefix() + clearedMsg);
            return true;
        }

        // ── /playerinfo <player> ──────────────────────────────────────
        if (cmd.equals("playerinfo")) {
            if (!sender.hasPermission("crunicoder.admin")) {
                sender.sendMessage(langManager.getPrefix() + langManager.get("messages.no_permission"));
                return true;
            }
            if (args.length == 0) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', langManager.getPrefix() + "&cUsage: /playerinfo <name>"));
                return true;
            }
            handlePlayerInfo(sender, args[0]);
            return true;
        }

        // ── Custom Punishment Commands ────────────────────────────────
        List<String> punishCmds = Arrays.asList(
                "cban", "ctempban", "cunban", "cmute", "ctempmute", "cunmute", "cipban", "cunipban", "ckick");

        // When the system is disabled, the command is refused before any permission check, even
        // for admins.
        if (punishCmds.contains(cmd)) {
            if (!customPunishmentEnabled) {
                sender.sendMessage(langManager.getPrefix() + "§cCustom punishment system is disabled in config.");
                return true;
            }
            // e.g. /cban -> crunicoder.ban, /cunban -> crunicoder.unban
            String permissionSuffix = cmd.startsWith("c") && !cmd.equals("ckick") ? cmd.substring(1) : cmd;
            if (!sender.hasPermission("crunicoder." + permissionSuffix)) {
                sender.sendMessage(langManager.getPrefix() + langManager.get("messages.no_permission"));
                return true;
            }

            // Rebuild the full command line from the command name and its arguments
            StringBuilder cmdLineBuilder = new StringBuilder(cmd);
            for (String arg : args) cmdLineBuilder.append(" ").append(arg);

            punishmentManager.executePunishmentCommand(sender, cmd, cmdLineBuilder.toString());
            return true;
        }

        // Returning false for an unmatched command name lets Bukkit show that command's usage
        // message.
        return false;
    }

    // ── PlayerInfo logic ──────────────────────────────────────────────
    private void handlePlayerInfo(CommandSender sender, String targetName) {
        // Only an exact name of an online player matches. Offline players get the "not online"
        // reply.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', langManager.getPrefix() + "&cPlayer &e" + targetName + " &cis not online."));
            return;
        }

        // Violations and session join time come from the player-data record, while client brand
        // and version are looked up separately.
        PlayerDataManager.PlayerData pd = playerDataManager.get(target.getUniqueId());
        String client  = clientBrands.getOrDefault(target.getUniqueId(), "Vanilla");
        String version = getClientVersion(target);
        String ip      = target.getAddress() != null
                ? target.getAddress().getAddress().getHostAddress() : "Unknown";
        String uuid    = target.getUniqueId().toString();
        int violations = pd.violations;
        String joinTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pd.sessionJoin));
        // Playtime counts from the session join in whole seconds. For example, 3725 s gives 1
        // hour, 62 % 60 = 2 minutes and 5 seconds, shown as "01h 02m 05s".
        long onlineSec = (System.currentTimeMillis() - pd.sessionJoin) / 1000L;
        String playtime = String.format("%02dh %02dm %02ds",
                TimeUnit.SECONDS.toHours(onlineSec),
                TimeUnit.SECONDS.toMinutes(onlineSec) % 60,
                onlineSec % 60);
        int ping = 0;
        // Older server APIs have no getPing, so the NoSuchMethodError is caught and the ping stays
        // 0 here. The Discord report uses -1 for the same case.
        try { ping = target.getPing(); } catch (NoSuchMethodError ignored) {}

        String modInfo = detectMods(client);
        String bar = "&8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', bar));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                "&b&lPlayerInfo &8» &e" + target.getName()));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', bar));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &7UUID:         &f" + uuid));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &7IP Address:   &c" + ip));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &7Client:       &a" + client));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &7Version:      &a" + version));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &7Ping:         &a" + ping + "ms"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &7Joined:       &e" + joinTime));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &7Playtime:     &e" + playtime));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &7Violations:   &c" + violations));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', " &7Detected Mods:&d " + modInfo));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', bar));
    }

    /**
     * The substring checks are independent, so one brand can match several entries, listed in
     * check order. For example, "neoforge" contains "forge" and gives "Forge, NeoForge &8[raw:
     * &7neoforge&8]". "Vanilla" in any letter case, or null, gives "None detected".
     */
    private String detectMods(String brand) {
        if (brand == null || brand.equalsIgnoreCase("vanilla")) return "None detected";
        String lower = brand.toLowerCase();
        List<String> detected = new ArrayList<>();
        if (lower.contains("fabric"))    detected.add("Fabric");
        if (lower.contains("forge"))     detected.add("Forge");
        if (lower.contains("neoforge"))  detected.add("NeoForge");
        if (lower.contains("quilt"))     detected.add("Quilt");
        if (lower.contains("lunar"))     detected.add("Lunar Client");
        if (lower.contains("badlion"))   detected.add("Badlion Client");
        if (lower.contains("labymod"))   detected.add("LabyMod");
        if (lower.contains("meteor"))    detected.add("Meteor Client");
        if (lower.contains("impact"))    detected.add("Impact Client");
        if (lower.contains("wurst"))     detected.add("Wurst Client");
        if (lower.contains("feather"))   detected.add("Feather Client");
        if (lower.contains("optifine"))  detected.add("OptiFine");
        if (lower.contains("pvplounge")) detected.add("PvP Lounge");
        if (lower.contains("rankheim"))  detected.add("Rankheim");
        if (lower.contains("aristois"))  detected.add("Aristois");
        // If the brand is not vanilla but matches no known keyword, the raw brand is returned with
        // an "(unrecognized)" suffix.
        if (detected.isEmpty()) return brand + " (unrecognized)";
        return String.join(", ", detected) + " &8[raw: &7" + brand + "&8]";
    }

    /** Returns "Protocol <N>" via ViaVersion, else the handle's protocol version, else the Bukkit version. */
    private String getClientVersion(Player player) {
        // ViaVersion is reached through reflection, so the plugin compiles and runs without it.
        // Any failure, including a wrong method signature, falls through to the next approach.
        try {
            Plugin via = Bukkit.getPluginManager().getPlugin("ViaVersion");
            if (via != null && via.isEnabled()) {
                Class<?> apiClass = Class.forName("com.viaversion.viaversion.api.Via");
                Object api = apiClass.getMethod("getAPI").invoke(null);
                int proto = (int) api.getClass().getMethod("getPlayerVersion", UUID.class)
                        .invoke(api, player.getUniqueId());
                return "Protocol " + proto;
            }
        } catch (Exception ignored) {}
        // Reads the protocol version from the server's internal player handle by reflection. If
        // either method is missing, control moves on to the final fallback.
        try {
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            return String.valueOf(handle.getClass().getMethod("getProtocolVersion").invoke(handle));
        } catch (Exception ignored) {}
        // The last fallback reports the server's own version, not the client's. For example,
        // "1.20.4-R0.1-SNAPSHOT" becomes "1.20.4".
        return Bukkit.getBukkitVersion().split("-")[0];
    }

    /**
     * Returns silently when reporting is disabled, or when the webhook URL is empty or starts with
     * "PASTE". All player data is gathered on the calling thread, and only the HTTP send is
     * deferred.
     */
    public void sendBlockedItemDiscord(Player p, String itemName, String reason) {
        FileConfiguration dc = getDiscordConfig();
        if (dc == null || !dc.getBoolean("enabled", false)) return;
        String webhookUrl = dc.getString("webhook_url", "");
        if (webhookUrl.isEmpty() || webhookUrl.startsWith("PASTE")) return;

        String client = clientBrands.getOrDefault(p.getUniqueId(), "Vanilla");
        String version = getClientVersion(p);
        String ip = p.getAddress() != null ? p.getAddress().getAddress().getHostAddress() : "Unknown";
        int ping;
        try { ping = p.getPing(); } catch (NoSuchMethodError e) { ping = -1; }

        // Escape for JSON
        String escapedItem = itemName.replace("\\", "\\\\").replace("\"", "\\\"");
        String username = dc.getString("embed.username", "CrMiravik Guard");
        String avatar = dc.getString("embed.avatar_url", "");
        String footer = dc.getString("embed.footer", "CrMiravik System");

        // Written into the JSON as the decimal integer 16711680, which is the number form the
        // embed colour field takes.
        int color = 0xFF0000; // Red for blocked items

        String json = "{" +
                "\"username\": \"" + username + "\", " +
                "\"avatar_url\": \"" + avatar + "\", " +
                "\"embeds\": [{" +
                "\"title\": \"🚫 Blocked Item Attempt\", " +
                "\"color\": " + color + ", " +
                "\"fields\": [" +
                "{\"name\": \"👤 Player\", \"value\": \"`" + p.getName() + "`\", \"inline\": true}, " +
                "{\"name\": \"📦 Item\", \"value\": \"`" + escapedItem + "`\", \"inline\": true}, " +
                "{\"name\": \"⚠️ Reason\", \"value\": \"`" + reason + "`\", \"inline\": true}, " +
                "{\"name\": \"🌐 Version\", \"value\": \"`" + version + "`\", \"inline\": true}, " +
                "{\"name\": \"💻 Client\", \"value\": \"`" + client + "`\", \"inline\": true}, " +
                "{\"name\": \"🔌 IP\", \"value\": \"`" + ip + "`\", \"inline\": true}, " +
                "{\"name\": \"📡 Ping\", \"value\": \"`" + ping + "ms`\", \"inline\": true}" +
                "], " +
                "\"footer\": {\"text\": \"" + footer + "\"}" +
                "}]}";

        // Sends the webhook through SchedulerUtils.runAsync to keep network I/O off the calling
        // thread. The URL and the JSON are captured as fixed values when the task is scheduled.
        SchedulerUtils.runAsync(this, () -> {
            new DiscordWebhook(webhookUrl).send(json);
        });
    }

    /**
     * Returns null until onEnable has run.
     */
    public static MiravikPlugin getInstance() {
        return instance;
    }
}
