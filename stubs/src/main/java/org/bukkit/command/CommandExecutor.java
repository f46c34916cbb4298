// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.command;

public interface CommandExecutor {
    /** Returns false to have the command's usage sent to the sender. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
