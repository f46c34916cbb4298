// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.event;

/** Something that happens on the server, handed to every listener registered for its type. */
public abstract class Event {
}
