/*
 * Runs a plugin server through StandIn on a temporary folder and checks the administrative side:
 * the files written at startup, the reload command, the blocked-message log, clearing the chat,
 * the player info view and the choice of language file. Each test opens its own StandIn in a
 * try-with-resources block, so the server is closed when the test ends. Players and commands are
 * fed in through run, and the collected text output is matched. Files are changed through data and
 * read, so that later commands can see the change.
 */
package miravik.miravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Loading, reload, logs, clearchat, playerinfo and the language. */
class AdminJobsTest {
    /**
     * JUnit gives each test a fresh, empty folder, so no data file carries over from one test to
     * the next.
     */
    @TempDir
    Path dir;

    /**
     * This test runs once with spigot false and once with spigot true, so both chat listener paths
     * start up; the name shows which run failed.
     */
    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void loadWritesTheDataFolderAndRegistersTheServersChatListener(boolean spigot) throws Exception {
        try (StandIn server = new StandIn(dir, spigot)) {
            // The file name is the assertion message, so a failure names the file that is missing.
            for (String file : List.of("config.yml", "discord.yml", "blocked-items.yml", "lang/en.yml", "punishments.yml")) {
                assertTrue(Files.exists(server.data(file)), file);
            }
            assertTrue(server.output().contains("Chat & Swear Filter (EN)"));
            // The startup log must name the chat listener that matches the spigot flag, which
            // shows that the flag reached the detection.
            assertTrue(server.output().contains(spigot ? "Paper not detected. Using legacy Spigot chat listener."
                    : "Paper detected. Registered Paper-specific chat listener."));
        }
    }

    @Test
    void reloadRereadsEveryFileAndNeedsAdmin() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // The words after the address are the player's permissions: Alex has none and Op has
            // crunicoder.admin, as the permission checks below show.
            server.run("@join Alex 127.0.0.2", "@join Op 127.0.0.3 crunicoder.admin");
            assertTrue(server.run("@cmd Alex /miravik reload").contains("[to Alex] CrMiravik » You do not have permission to do that."));

            // The files in the data folder are changed while the server runs, so only a reload can
            // make the later output differ.
            Files.writeString(server.data("config.yml"), server.read("config.yml")
                    .replace("You are not allowed to use this command.", "No plugin list here."));
            Files.writeString(server.data("lang/en.yml"), server.read("lang/en.yml")
                    .replace("Please do not swear.", "Mind your language."));
            // The indent and the dash form a YAML list entry that adds STONE to the blocked items.
            Files.writeString(server.data("blocked-items.yml"), server.read("blocked-items.yml") + "  - STONE\n");
            // /crunicoder must act as reload for an admin, since the reload confirmation follows
            // it.
            assertTrue(server.run("@cmd Op /crunicoder").contains("[to Op] CrMiravik » Configuration, language, Discord, blocked items and punishments reloaded."));

            // Each edited file is probed once: the blocked-command text from config, the swear
            // warning from the language file and the new blocked item, which must not pass through
            // a hopper.
            String after = server.run("@cmd Alex /pl", "@chat Alex idiot", "@hopper STONE");
            assertTrue(after.contains("[to Alex] CrMiravik » No plugin list here."));
            assertTrue(after.contains("[to Alex] CrMiravik » Mind your language."));
            assertTrue(after.contains("[hopper] STONE did not move"));
        }
    }

    @Test
    void logsListBlockedMessagesNewestFirst() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2");
            // With nothing blocked yet, the log command answers with its empty message rather than
            // an empty list.
            assertTrue(server.run("crunicoder logs").contains("CrMiravik » No blocked messages logged yet."));
            server.run("@chat Alex you idiot", "@chat Alex free op please");
            String logs = server.run("crunicoder logs");
            // The (?s) flag lets .* cross line breaks; the second blocked message must sit on the
            // line above the first, each with an HH:MM:SS stamp, which is the newest-first order.
            assertTrue(logs.matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d] Alex » free op please \\(Reason: Blocked Pattern\\)\n"
                    + "\\[\\d\\d:\\d\\d:\\d\\d] Alex » you idiot \\(Reason: Profanity \\(Level 1\\)\\).*"), logs);
        }
    }

    @Test
    void logKeepsOnlyTheLastTen() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2");
            // Eleven blocked messages, numbered 1 to 11, go one past the log's limit of ten.
            for (int i = 1; i <= 11; i++) {
                server.run("@chat Alex idiot number" + i);
            }
            String logs = server.run("crunicoder logs");
            // Splitting on the reason gives one more piece than there are matches, hence the minus
            // one; exactly ten entries must remain.
            assertEquals(10, logs.split("Reason: Profanity").length - 1);
            // The trailing space tells number1 apart from number10 and number11, so this checks
            // that the oldest entry was dropped.
            assertFalse(logs.contains("number1 "));
            // number11, the newest, must come before number2, which is now the oldest entry kept.
            assertTrue(logs.indexOf("number11") < logs.indexOf("number2 "));
        }
    }

    @Test
    void clearChatSendsBlankLinesThenNamesWhoCleared() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2", "@join Mod 127.0.0.3 crunicoder.clearchat");
            // Alex lacks crunicoder.clearchat, so the command is refused and nothing is cleared.
            assertTrue(server.run("@cmd Alex /clearchat").contains("[to Alex] CrMiravik » You do not have permission to do that."));
            String out = server.run("@cmd Mod /clearchat");
            // Each blank line reaches Alex as a line that holds only a space; the -1 limit keeps
            // trailing empty pieces, so the separators counted are exactly the 100 blank lines.
            assertEquals(100, out.split("\\[to Alex]  \n", -1).length - 1);
            // After the blank lines, the notice goes to each online player and then to the
            // console, in that order, and nothing follows it.
            assertTrue(out.endsWith("[to Alex] CrMiravik » The chat was cleared by Mod.\n"
                    + "[to Mod] CrMiravik » The chat was cleared by Mod.\nCrMiravik » The chat was cleared by Mod.\n"));
        }
    }

    @Test
    void playerInfoShowsTheSession() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // '@wait 20' lets 20 ticks, one second, pass so that playtime has started; the brand
            // line sets the client text that the info view reports.
            server.run("@join Alex 127.0.0.2", "@brand Alex fabric/forge", "@wait 20");
            String info = server.run("playerinfo Alex");
            // The label spacing is part of the expected layout; the address and the brand come
            // back exactly as given.
            assertTrue(info.contains(" UUID:         36532b5e-c442-3dbb-a24c-c7e55d0f979a\n IP Address:   127.0.0.2\n"
                    + " Client:       fabric/forge\n Version:      1.21.1\n Ping:         0ms\n"), info);
            // Playtime may read one or two seconds, depending on when the wait ends, hence 0[12];
            // the raw brand is expected split at the slash into capitalised names.
            assertTrue(info.matches("(?s).* Playtime:     00h 00m 0[12]s\n Violations:   0\n"
                    + " Detected Mods: Fabric, Forge \\[raw: fabric/forge].*"), info);
            // Without a name, the command shows its usage line; an unknown name gets the
            // not-online message.
            assertTrue(server.run("playerinfo").contains("CrMiravik » Usage: /playerinfo <name>"));
            assertTrue(server.run("playerinfo Nobody").contains("CrMiravik » Player Nobody is not online."));
        }
    }

    @Test
    void localePicksItsFileAndFallsBackToEnglish() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // The de file is a copy of the English one with one word changed, so seeing that word
            // proves the de file was read.
            Files.writeString(server.data("lang/de.yml"), server.read("lang/en.yml")
                    .replace("&aConfiguration, language", "&aKonfiguration, language"));
            // edit changes config.yml, and its output holds the reload confirmation, which must
            // now come from the de file.
            assertTrue(server.edit("config.yml", "locale: en", "locale: de").contains("CrMiravik » Konfiguration, language"));

            // An unknown locale must log a warning and fall back to the English file.
            String fallback = server.edit("config.yml", "locale: de", "locale: xx");
            assertTrue(fallback.contains("[WARNING] [CrMiravik] Lang file not found for locale 'xx', falling back to 'en'."));
            assertTrue(fallback.contains("CrMiravik » Configuration, language"));
        }
    }
}
