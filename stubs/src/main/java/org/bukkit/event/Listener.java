// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.event;

/** A class whose @EventHandler methods the plugin manager registers. */
public interface Listener {
}
