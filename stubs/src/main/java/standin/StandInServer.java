// Stand-in for the Paper/Spigot server, not the real thing: it loads plug-in jars as a server does and
// lets pretend players act from console lines. No world, no network protocol, no game commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.messaging.PluginMessageListenerRegistration;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: plug-ins from plugins/*.jar, events, commands from plugin.yml, a scheduler ticking 20
 * times a second, and the console. Everything that happens is printed to one stream.
 */
public final class StandInServer implements Server, PluginManager, Messenger {
    static final String VERSION = "1.21.1-R0.1-SNAPSHOT";
    private static final List<String> BUILT_IN = List.of("stop", "plugins", "pl", "version", "ver");
    private static final String END_OF_INPUT = new String("end of input");

    private record Handler(Class<?> type, EventHandler settings, Listener listener, Method method) {
    }

    private final File folder;
    private final boolean spigot;
    private final PrintStream out;
    private final StandInScheduler scheduler;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final List<PluginMessageListenerRegistration> channels = new ArrayList<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Set<String> playedBefore = new HashSet<>();
    private volatile boolean running = true;

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /**
     * A server in the folder, whose plugins/ holds the plug-ins' data and played-before.txt the names
     * that have joined; with spigot, Paper's classes are hidden.
     */
    public StandInServer(File folder, boolean spigot, PrintStream out) {
        this.folder = folder;
        this.spigot = spigot;
        this.out = out;
        this.scheduler = new StandInScheduler(out);
        Bukkit.setServer(this);
        try {
            if (Files.exists(playedBeforeFile())) {
                playedBefore.addAll(Files.readAllLines(playedBeforeFile()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path playedBeforeFile() {
        return new File(folder, "played-before.txt").toPath();
    }

    /** java -jar standin-server.jar [--spigot] [--webhook PORT], in the folder that holds plugins/. */
    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        if (options.contains("--webhook")) {
            int index = options.indexOf("--webhook") + 1;
            int port = index < args.length ? Integer.parseInt(args[index]) : WebhookReceiver.DEFAULT_PORT;
            WebhookReceiver.start(port, System.out);
        }
        StandInServer server = new StandInServer(new File("."), options.contains("--spigot"), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                server.loadPlugin(jar);
            }
        }
        server.enablePlugins();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // The console is gone: the server stops as at the end of the input.
            }
            lines.add(END_OF_INPUT);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        // One tick, then at most one console line, every 50 ms.
        while (server.running) {
            // Ticks are spaced by a fixed 50 ms sleep on top of the work done, so under load they
            // run slower than 20 a second, unlike the real server, which paces its ticks to hold
            // 20.
            server.tick();
            String line = lines.poll();
            if (line == END_OF_INPUT) {
                server.shutdown();
            } else if (line != null) {
                server.handle(line);
            }
            Thread.sleep(50);
        }
        System.exit(0);
    }

    // ── plug-ins ─────────────────────────────────────────────────────────

    /** Loads a plug-in jar (or a folder laid out as one): its plugin.yml, class loader, main class and commands. */
    public void loadPlugin(File jar) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), getClass().getClassLoader(), spigot);
        URL pluginYml = loader.findResource("plugin.yml");
        if (pluginYml == null) {
            throw new IllegalArgumentException(jar + " holds no plugin.yml");
        }
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(pluginYml.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        print("[INFO] Loading " + description.getName() + " v" + description.getVersion());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader,
                logger(description.getName()));
        plugins.add(plugin);
        for (String name : description.getCommandNames()) {
            Command command = new Command(name, description.getUsage(name), description.getAliases(name), plugin);
            // A later plug-in's command of the same name replaces the earlier one here, whereas
            // Bukkit keeps the first on the plain label; nor is a pluginname:command form
            // registered, as Bukkit does.
            commands.put(name.toLowerCase(), command);
            command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
        }
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            print("[INFO] Enabling " + plugin.getName());
            try {
                plugin.setEnabled(true);
            } catch (RuntimeException | LinkageError e) {
                print("[SEVERE] Error occurred while enabling " + plugin.getName());
                e.printStackTrace(out);
                plugin.setEnabled(false);
            }
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Loads the plug-in's own classes first; on Spigot, io.papermc classes do not exist. */
    private static final class PluginClassLoader extends URLClassLoader {
        private final boolean spigot;

        PluginClassLoader(URL jar, ClassLoader parent, boolean spigot) {
            super(new URL[] {jar}, parent);
            this.spigot = spigot;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (spigot && name.startsWith("io.papermc.")) {
                throw new ClassNotFoundException(name);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null) {
                    // The jar is searched before the parent, whereas Bukkit's plug-in loader asks
                    // the server's loader first and also finds classes in other plug-ins' jars,
                    // which this loader never does.
                    try {
                        type = findClass(name);
                    } catch (ClassNotFoundException notInJar) {
                        type = super.loadClass(name, false);
                    }
                }
                if (resolve) {
                    resolveClass(type);
                }
                return type;
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, and a wrong signature is skipped silently, whereas Bukkit
        // also takes private handlers, logs bad signatures and refuses a plug-in that is not
        // enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(method.getParameterTypes()[0], settings, listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Hands the event to each handler for its type, in priority order; a handler's failure is printed. */
    public <T extends Event> T callEvent(T event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.type().isInstance(event) || handler.settings().ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.listener().getClass().getSimpleName());
                e.getCause().printStackTrace(out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    @Override
    public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel,
            PluginMessageListener listener) {
        // The plug-in and the channel name go unchecked, and a duplicate is simply added again,
        // whereas Bukkit validates the name and throws for a registration that already exists.
        PluginMessageListenerRegistration registration = new PluginMessageListenerRegistration(channel, listener);
        channels.add(registration);
        return registration;
    }

    // ── the server's state ───────────────────────────────────────────────

    public void tick() {
        scheduler.tick();
    }

    public boolean isRunning() {
        return running;
    }

    /** Disables the plug-ins and ends the scheduler; the main loop then exits. */
    public void shutdown() {
        if (!running) {
            return;
        }
        running = false;
        // Plug-ins are disabled in load order, whereas Bukkit goes in reverse; Bukkit also cancels
        // each plug-in's tasks and unregisters its listeners and channels, which stay registered
        // here.
        for (JavaPlugin plugin : plugins) {
            print("[INFO] Disabling " + plugin.getName());
            plugin.setEnabled(false);
        }
        scheduler.shutdown();
    }

    /** Prints the text as the console shows it, without colour codes. */
    void print(String text) {
        out.println(ChatColor.stripColor(text));
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public int broadcastMessage(String message) {
        // Every online player receives the message regardless of permission, whereas Bukkit sends
        // it only to holders of bukkit.broadcast.user.
        online.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase());
    }

    /** As an offline-mode server: the UUID is made from the name. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        return new Offline(name, offlineUuid(name), playedBefore.contains(name.toLowerCase()));
    }

    private record Offline(String getName, UUID getUniqueId, boolean hasPlayedBefore) implements OfflinePlayer {
        @Override
        public boolean isOnline() {
            return false;
        }
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Messenger getMessenger() {
        return this;
    }

    @Override
    public String getBukkitVersion() {
        return VERSION;
    }

    // ── commands ─────────────────────────────────────────────────────────

    /** Runs a command line without its slash: a built-in, or a plug-in command whose false return sends the usage. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" ");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (BUILT_IN.contains(label)) {
            String name = label.equals("pl") ? "plugins" : label.equals("ver") ? "version" : label;
            if (!sender.hasPermission("bukkit.command." + name)) {
                sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            } else if (name.equals("stop")) {
                shutdown();
            } else if (name.equals("plugins")) {
                sender.sendMessage("Plugins (" + plugins.size() + "): "
                        + String.join(", ", plugins.stream().map(JavaPlugin::getName).toList()));
            } else {
                sender.sendMessage("This server is the Paper/Spigot stand-in, implementing API version " + VERSION);
            }
            return true;
        }
        Command command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            // The command runs even when its plug-in failed to enable, and no permission is tested
            // first, whereas Bukkit's plug-in commands refuse both cases.
            if (!command.getExecutor().onCommand(sender, command, label, args)) {
                sender.sendMessage(command.getUsage().replace("<command>", label));
            }
        } catch (RuntimeException | LinkageError e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace(out);
        }
        return true;
    }

    // ── the console ──────────────────────────────────────────────────────

    /** Handles one console line: a console command, or an @ line that a pretend player does. */
    public void handle(String line) {
        try {
            if (line.startsWith("@")) {
                act(line.substring(1).split(" ", 3));
            } else if (!line.isBlank()) {
                ServerCommandEvent event = callEvent(new ServerCommandEvent(console, line));
                if (!event.isCancelled()) {
                    dispatchCommand(console, event.getCommand());
                }
            }
        } catch (RuntimeException e) {
            print("Cannot do '" + line + "': " + e);
        }
    }

    private void act(String[] words) {
        String verb = words[0];
        String rest = words.length > 2 ? words[2] : "";
        switch (verb) {
            case "join" -> join(words[1], rest.isEmpty() ? new String[0] : rest.split(" "));
            case "wait" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    tick();
                    pause();
                }
            }
            case "hopper" -> {
                InventoryMoveItemEvent event = callEvent(new InventoryMoveItemEvent(item(words[1])));
                print("[hopper] " + words[1] + (event.isCancelled() ? " did not move" : " moved"));
            }
            default -> act(verb, player(words[1]), rest);
        }
    }

    private void act(String verb, StandInPlayer player, String rest) {
        String name = player.getName();
        switch (verb) {
            case "quit" -> quit(player);
            case "brand" -> {
                for (PluginMessageListenerRegistration registration : List.copyOf(channels)) {
                    if (registration.getChannel().equals("minecraft:brand")) {
                        registration.getListener().onPluginMessageReceived("minecraft:brand", player,
                                rest.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            case "chat" -> chat(player, rest);
            case "cmd" -> {
                PlayerCommandPreprocessEvent event = callEvent(new PlayerCommandPreprocessEvent(player,
                        rest.startsWith("/") ? rest : "/" + rest));
                if (!event.isCancelled()) {
                    dispatchCommand(player, event.getMessage().substring(1));
                }
            }
            case "tab" -> {
                List<String> names = new ArrayList<>(BUILT_IN);
                names.addAll(commands.keySet());
                names.sort(null);
                callEvent(new PlayerCommandSendEvent(player, names));
                print("[tab " + name + "] " + String.join(" ", names));
            }
            case "hold" -> player.getInventory().setItem(0, item(rest));
            case "anvil" -> {
                PrepareAnvilEvent event = callEvent(new PrepareAnvilEvent(player.getOpenInventory(), item(rest)));
                print("[anvil " + name + "] " + (event.getResult() == null ? "no result"
                        : "result: " + event.getResult().getItemMeta().getDisplayName()));
            }
            case "open" -> {
                StandInView view = new StandInView(rest);
                boolean cancelled = callEvent(new InventoryOpenEvent(view, player)).isCancelled();
                if (!cancelled) {
                    player.openInventory(view);
                }
                print("[open " + name + "] " + (cancelled ? "cancelled" : "opened " + rest));
            }
            case "click" -> {
                player.getOpenInventory().setCursor(item(rest));
                InventoryClickEvent event = callEvent(new InventoryClickEvent(player.getOpenInventory(), player, null));
                print("[click " + name + "] " + (event.isCancelled() ? "cancelled" : "allowed"));
            }
            case "craft" -> craft(player, item(rest));
            case "pickup" -> pickup(player, item(rest));
            default -> print("Unknown action @" + verb);
        }
    }

    /** An item of the material, with the display name that follows it, if any. */
    private static ItemStack item(String text) {
        String[] parts = text.split(" ", 2);
        ItemStack item = new ItemStack(Material.valueOf(parts[0].toUpperCase()));
        if (parts.length > 1 && !parts[1].isEmpty()) {
            item.getItemMeta().setDisplayName(parts[1]);
        }
        return item;
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = online.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The login (which a listener may refuse), then the join. words: [IP] [PERMISSION...]. */
    private void join(String name, String[] words) {
        if (online.containsKey(name.toLowerCase())) {
            throw new IllegalArgumentException(name + " is already online");
        }
        boolean hasAddress = words.length > 0 && words[0].matches("\\d+(\\.\\d+){3}|[0-9a-fA-F]*:[0-9a-fA-F:]*");
        InetAddress address;
        try {
            address = hasAddress ? InetAddress.getByName(words[0]) : InetAddress.getLoopbackAddress();
        } catch (java.net.UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
        UUID uniqueId = offlineUuid(name);
        // The pre-login and chat events run on the main loop's thread, whereas the real server
        // fires them off its main thread, and Bukkit throws when an async event is called from the
        // main thread; no PlayerLoginEvent follows here either.
        AsyncPlayerPreLoginEvent login = callEvent(new AsyncPlayerPreLoginEvent(address, uniqueId));
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("[refused " + name + "] " + login.getKickMessage());
            return;
        }
        Set<String> permissions = new HashSet<>(Arrays.asList(words).subList(hasAddress ? 1 : 0, words.length));
        StandInPlayer player = new StandInPlayer(this, name, uniqueId, new InetSocketAddress(address, 0), permissions);
        online.put(name.toLowerCase(), player);
        if (playedBefore.add(name.toLowerCase())) {
            try {
                Files.write(playedBeforeFile(), playedBefore);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        print(name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    void quit(StandInPlayer player) {
        if (online.remove(player.getName().toLowerCase()) != null) {
            print(player.getName() + " left the game");
            callEvent(new PlayerQuitEvent(player));
        }
    }

    /** Paper fires AsyncChatEvent, Spigot AsyncPlayerChatEvent; a message not cancelled is printed as delivered. */
    private void chat(StandInPlayer player, String text) {
        String delivered;
        if (spigot) {
            AsyncPlayerChatEvent event = callEvent(new AsyncPlayerChatEvent(player, text, new HashSet<>(online.values())));
            delivered = event.isCancelled() ? null : event.getMessage();
        } else {
            // On Paper only AsyncChatEvent fires here, whereas Paper also fires the legacy
            // AsyncPlayerChatEvent when listeners are registered for it.
            AsyncChatEvent event = callEvent(new AsyncChatEvent(player, Component.text(text)));
            delivered = event.isCancelled() ? null : PlainTextComponentSerializer.plainText().serialize(event.message());
        }
        if (delivered != null) {
            print("<" + player.getName() + "> " + delivered);
        }
    }

    /** The grid shows the result (PrepareItemCraftEvent); taking a result left there fires CraftItemEvent. */
    private void craft(StandInPlayer player, ItemStack result) {
        StandInInventory grid = new StandInInventory(9);
        grid.setResult(result);
        callEvent(new PrepareItemCraftEvent(player.getOpenInventory(), grid));
        ItemStack shown = grid.getResult();
        String outcome;
        if (shown == null || shown.getType().isAir()) {
            outcome = "no result";
        } else if (callEvent(new CraftItemEvent(player.getOpenInventory(), player, shown, () -> shown)).isCancelled()) {
            outcome = "cancelled";
        } else {
            player.getInventory().add(shown);
            outcome = "crafted " + shown.getType();
        }
        print("[craft " + player.getName() + "] " + outcome);
    }

    private void pickup(StandInPlayer player, ItemStack stack) {
        boolean[] removed = {false};
        Item dropped = new Item() {
            @Override
            public ItemStack getItemStack() {
                return stack;
            }

            @Override
            public void remove() {
                removed[0] = true;
            }
        };
        boolean cancelled = callEvent(new EntityPickupItemEvent(player, dropped)).isCancelled();
        if (!cancelled) {
            player.getInventory().add(stack);
        }
        print("[pickup " + player.getName() + "] " + (cancelled ? "cancelled" : "picked up " + stack.getType())
                + (removed[0] ? ", the dropped item was removed" : ""));
    }
}
