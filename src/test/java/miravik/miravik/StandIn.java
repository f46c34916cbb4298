package miravik.miravik;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;
import standin.WebhookReceiver;

/**
 * The plug-in as the stand-in server loads it (from target/classes), on a data folder of its own.
 * Lines are handled as the console handles them, with a tick after each.
 */
final class StandIn implements AutoCloseable {
    private final Path folder;
    private final boolean spigot;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
    private StandInServer server;
    private HttpServer webhook;

    StandIn(Path folder, boolean spigot) throws Exception {
        this.folder = folder;
        this.spigot = spigot;
        start();
    }

    private void start() throws Exception {
        server = new StandInServer(folder.toFile(), spigot, out);
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
    }

    /** Stops the server and starts a new one on the same folder. */
    void restart() throws Exception {
        server.shutdown();
        start();
    }

    String output() {
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Handles the lines and returns what they printed. */
    String run(String... lines) {
        int from = output().length();
        for (String line : lines) {
            server.handle(line);
            server.tick();
        }
        return output().substring(from);
    }

    /** Waits up to 5 s for the text to be printed, as an async webhook post prints it. */
    String await(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !output().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(output().contains(text), () -> "never printed: " + text + "\n" + output());
        return output();
    }

    Path data(String name) {
        return folder.resolve("plugins/CrMiravik/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(data(name));
    }

    /** Replaces text in a data-folder file, then reloads the plug-in and returns what that printed. */
    String edit(String name, String from, String to) throws IOException {
        String text = read(name);
        if (!text.contains(from)) {
            fail(name + " holds no " + from);
        }
        Files.writeString(data(name), text.replace(from, to));
        return run("miravik reload");
    }

    /** Starts the webhook stand-in, printing here, and points discord.yml at it. */
    void webhook() throws IOException {
        webhook = WebhookReceiver.start(0, out);
        reportTo("http://127.0.0.1:" + webhook.getAddress().getPort() + "/");
    }

    /** Enables Discord reports in discord.yml, sent to the URL. */
    void reportTo(String url) throws IOException {
        edit("discord.yml", "enabled: false\nwebhook_url: \"PASTE_YOUR_WEBHOOK_URL_HERE\"",
                "enabled: true\nwebhook_url: \"" + url + "\"");
    }

    @Override
    public void close() {
        server.shutdown();
        if (webhook != null) {
            webhook.stop(0);
        }
    }
}
