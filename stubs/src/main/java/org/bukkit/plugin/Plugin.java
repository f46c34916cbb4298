// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
