// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.command;

import java.util.List;

/** A command as plugin.yml declares it, run by the executor that owns it. */
public class Command {
    private final String name;
    private final String usage;
    private final List<String> aliases;
    private final CommandExecutor executor;

    public Command(String name, String usage, List<String> aliases, CommandExecutor executor) {
        this.name = name;
        this.usage = usage;
        this.aliases = aliases;
        this.executor = executor;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
