package miravik.miravik.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import miravik.miravik.MiravikPlugin;

/**
 * Posts a prepared JSON body to a Discord webhook URL. Callers run send on an async task, so a
 * failure is logged and never thrown.
 */
public class DiscordWebhook {

    private final String url;

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void send(String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status >= 300) {
                MiravikPlugin.getInstance().getLogger().warning("Discord webhook answered HTTP " + status);
            }
        } catch (Exception e) {
            MiravikPlugin.getInstance().getLogger().warning("Could not send Discord webhook: " + e);
        }
    }
}
