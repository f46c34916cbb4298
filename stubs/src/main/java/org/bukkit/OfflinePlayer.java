// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOnline();
}
