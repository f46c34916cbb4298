// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    int broadcastMessage(String message);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Messenger getMessenger();

    String getBukkitVersion();

    boolean dispatchCommand(CommandSender sender, String commandLine);
}
