// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.plugin.messaging;

/** The record of one listener on one incoming channel. */
public final class PluginMessageListenerRegistration {
    private final String channel;
    private final PluginMessageListener listener;

    public PluginMessageListenerRegistration(String channel, PluginMessageListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    public String getChannel() {
        return channel;
    }

    public PluginMessageListener getListener() {
        return listener;
    }
}
