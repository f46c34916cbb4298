/*
 * Checks the chat guards end to end through StandIn: the swear filter and its punishment, the
 * ordered filter chain and the bypass permission, anti-advertising in chat and private messages,
 * blocked commands, the flood, repeat and caps limits, tab completion and Discord reports. Tests
 * whose behaviour depends on the chat listener path run once for each spigot flag. Config values
 * are changed with edit before the players join. Each test then reads the collected output for
 * what was sent to players, to the console and to the webhook.
 */
package miravik.miravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The chat filter, anti-advertising, the command filter, anti-spam, tab completion and Discord reports. */
class ChatJobsTest {
    /**
     * A fresh folder for each test keeps config edits and logs from leaking into the next test.
     */
    @TempDir
    Path dir;

    /**
     * Both chat listener paths must block, warn, punish and log in the same way.
     */
    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void swearIsBlockedWarnedCountedPunishedAndLogged(boolean spigot) throws Exception {
        try (StandIn server = new StandIn(dir, spigot)) {
            server.run("@join Alex 127.0.0.2");
            // A single message rated Level 3 must set off every effect checked below, including a
            // 30 minute temp-mute.
            String out = server.run("@chat Alex what the fuck");
            assertFalse(out.contains("<Alex>"));
            assertTrue(out.contains("[to Alex] CrMiravik » Please do not swear."));
            assertTrue(out.contains("CrMiravik » Successfully temp-muted player Alex for 30m."));
            assertTrue(server.run("crunicoder logs").contains("Alex » what the fuck (Reason: Profanity (Level 3))"));
            assertTrue(server.run("playerinfo Alex").contains("Violations:   1"));
        }
    }

    @Test
    void filtersApplyInOrderAndBypassSkipsAllButStrictSymbols() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2", "@join Vip 127.0.0.3 crunicoder.bypass");
            // Four messages, each aimed at a different filter in turn: an emoji code, an accented
            // letter, a blocked phrase and swears rated Level 2.
            String out = server.run("@chat Alex hi :smile:", "@chat Alex héllo", "@chat Alex free op", "@chat Alex stupid idiot shit");
            assertTrue(out.contains("[to Alex] CrMiravik » That symbol or emoji is not allowed in chat."));
            assertTrue(out.contains("[to Alex] CrMiravik » Your message holds characters that are not allowed."));
            // None of Alex's four messages may reach the chat.
            assertFalse(out.contains("<Alex>"));
            String logs = server.run("crunicoder logs");
            // The log must hold one entry for each filter, named by its reason.
            for (String reason : List.of("Strict Word/Emoji", "Unicode Character", "Blocked Pattern", "Profanity (Level 2)")) {
                assertTrue(logs.contains("(Reason: " + reason + ")"), reason);
            }
            // The Level 2 message earns a 5 minute temp-mute, against 30 minutes for Level 3 in
            // the test above.
            assertTrue(out.contains("Successfully temp-muted player Alex for 5m."));

            // Vip holds crunicoder.bypass, so swears and accented letters pass, but the
            // %img_miravik% token is still stopped by the strict symbol check.
            String vip = server.run("@chat Vip shit héllo", "@chat Vip look %img_miravik%");
            assertTrue(vip.contains("<Vip> shit héllo"));
            assertTrue(vip.contains("[to Vip] CrMiravik » That symbol or emoji is not allowed in chat."));
            assertFalse(vip.contains("<Vip> look"));
        }
    }

    @Test
    void advertisingIsBlockedInChatAndPrivateMessagesUnlessWhitelisted() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // The empty punish command is replaced with a kick, so each advertising hit shows up
            // as a kick line.
            server.edit("config.yml", "punish_command: \"\"", "punish_command: \"kick %player% Advertising\"");
            server.run("@join Alex 127.0.0.2", "@join Bob 127.0.0.3", "@join Carl 127.0.0.4");
            // A link to example.com goes through while the invite link is blocked and kicks, so
            // example.com must be on the whitelist.
            String out = server.run("@chat Alex see example.com", "@chat Alex join discord.gg/abc123");
            assertTrue(out.contains("<Alex> see example.com"));
            assertTrue(out.contains("[to Alex] CrMiravik » Advertising is not allowed!"));
            assertTrue(out.contains("[kick Alex] You were kicked from this server!\nReason: Advertising"));
            assertFalse(out.contains("<Alex> join"));

            // A private message is scanned too: an IP address sent to Carl gets Bob kicked.
            assertTrue(server.run("@cmd Bob /msg Carl play on 10.1.2.3").contains("[kick Bob]"));
            // evil.net, unlike example.com, is not whitelisted and counts as a Web Link.
            assertTrue(server.run("@chat Carl visit evil.net").contains("[kick Carl]"));
            String logs = server.run("crunicoder logs");
            // The log must hold one reason for each kind of advertising seen above.
            for (String reason : List.of("Discord Invite Link", "IP Address", "Web Link")) {
                assertTrue(logs.contains("(Reason: Advertising (" + reason + "))"), reason);
            }
        }
    }

    @Test
    void blockedCommandsAreRefusedAndPrivateMessagesFiltered() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // Op joins with the * permission, which the assertions expect to get past the command
            // filter.
            server.run("@join Alex 127.0.0.2", "@join Op 127.0.0.3 *");
            assertTrue(server.run("@cmd Alex /pl").contains("[to Alex] CrMiravik » You are not allowed to use this command."));
            // Op sees the real plugin list, in which this plugin is the only entry.
            assertTrue(server.run("@cmd Op /pl").contains("[to Op] Plugins (1): CrMiravik"));
            // The private message is caught by the swear filter and swallowed, so the server never
            // reports it as unknown.
            String pm = server.run("@cmd Alex /msg Op you idiot");
            assertTrue(pm.contains("[to Alex] CrMiravik » Please do not swear."));
            assertFalse(pm.contains("Unknown command"));
            // The reply command is not caught here, and the server answers that it is unknown.
            assertTrue(server.run("@cmd Alex /r hello").contains("Unknown command"));
        }
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void floodRepeatsAndCapsAreCaughtAndRunTheirCommands(boolean spigot) throws Exception {
        try (StandIn server = new StandIn(dir, spigot)) {
            // A mute command is set, so that each anti-spam hit shows up as a mute line.
            server.edit("config.yml", "mute_command: \"\"", "mute_command: \"mute %player% Spam\"");
            server.run("@join Alex 127.0.0.2", "@join Bob 127.0.0.3", "@join Carl 127.0.0.4");
            // Three messages pass inside the default 4 second window, and the fourth is refused.
            String flood = server.run("@chat Alex one", "@chat Alex two", "@chat Alex three", "@chat Alex four");
            assertTrue(flood.contains("<Alex> three"));
            assertFalse(flood.contains("<Alex> four"));
            assertTrue(flood.contains("[to Alex] CrMiravik » You are sending messages too fast."));
            assertTrue(flood.contains("CrMiravik » Successfully muted player Alex."));

            // The repeat check ignores case: 'hi' and 'HI' both pass, and a third 'hi' goes over
            // the default limit of two.
            String repeat = server.run("@chat Bob hi", "@chat Bob HI");
            // The number of pieces from the split, minus one, is the number of lines Bob
            // broadcast.
            assertEquals(2, repeat.split("<Bob>").length - 1);
            repeat = server.run("@chat Bob hi");
            assertTrue(repeat.contains("[to Bob] CrMiravik » Please do not repeat the same message."));
            assertTrue(repeat.contains("CrMiravik » Successfully muted player Bob."));

            // An all-caps message is not blocked: it is lowered to sentence case, the sender is
            // warned, and the mute command still runs.
            String caps = server.run("@chat Carl HELLO EVERYONE");
            assertTrue(caps.contains("[to Carl] CrMiravik » Your message was automatically converted to lowercase because of excessive CAPS."));
            assertTrue(caps.contains("CrMiravik » Successfully muted player Carl."));
            assertTrue(caps.contains("<Carl> Hello everyone"));
        }
    }

    @Test
    void floodWindowRepeatCountAndCapsThresholdHoldTheirLimits() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // With a 1 second window, the later wait of 25 ticks, just over a second, clears
            // Alex's flood count.
            server.edit("config.yml", "interval_seconds: 4", "interval_seconds: 1");
            // Raising the limit to 4 lets four identical messages through.
            server.edit("config.yml", "max_repeats: 2", "max_repeats: 4");
            server.run("@join Alex 127.0.0.2", "@join Bob 127.0.0.3");
            server.run("@chat Alex one", "@chat Alex two", "@chat Alex three", "@wait 25");
            assertTrue(server.run("@chat Alex four").contains("<Alex> four"));

            // The wait does not reset the repeat count: of five 'hi' messages, four pass and the
            // fifth is refused.
            String repeat = server.run("@chat Bob hi", "@chat Bob hi", "@chat Bob hi", "@wait 25", "@chat Bob hi", "@chat Bob hi");
            assertEquals(4, repeat.split("<Bob>").length - 1);
            assertTrue(repeat.contains("Please do not repeat"));
            // Only a message written wholly in capitals is lowered: 'HEY YOU' and the single word
            // 'HEYYOU' are lowered, while 'HELLO there' stays as typed.
            String caps = server.run("@chat Alex HEY YOU", "@wait 25", "@chat Alex HELLO there", "@chat Alex HEYYOU");
            assertTrue(caps.contains("<Alex> Hey you"));
            assertTrue(caps.contains("<Alex> HELLO there"));
            assertTrue(caps.contains("<Alex> Heyyou"));
        }
    }

    @Test
    void tabCompletionLeavesOutBlockedCommandsUnlessBypassed() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2", "@join Op 127.0.0.3 crunicoder.admin");
            // The tab list for Alex is a single line of command names separated by spaces.
            List<String> alex = List.of(server.run("@tab Alex").trim().split(" "));
            assertTrue(alex.contains("clearchat"));
            // No plugin or version alias may be offered to a player without the bypass.
            assertFalse(alex.contains("pl") || alex.contains("plugins") || alex.contains("ver") || alex.contains("version"));
            assertTrue(List.of(server.run("@tab Op").trim().split(" ")).contains("pl"));
        }
    }

    @Test
    void reportsArriveAtTheWebhookAsJson() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // webhook sets up a receiver whose posted bodies appear in the output after '[webhook]
            // '.
            server.webhook();
            // The quotes around the swear test how the message text is escaped in the JSON.
            server.run("@join Alex 127.0.0.2", "@brand Alex lunar", "@chat Alex what the \"fuck\"");
            // The report is sent from an async task, so the test waits for it instead of reading
            // the output at once.
            String report = server.await("[webhook] ");
            assertTrue(report.contains("[webhook] {\"username\": \"CrMiravik Guard\", \"avatar_url\": \"\", \"embeds\": [{\"title\": \"⚠️ Violation Report\", \"color\": 16753920"));
            assertTrue(report.contains("{\"name\": \"🚩 Offense\", \"value\": \"`Heavy Swear (Level 3)`\", \"inline\": true}"));
            assertTrue(report.contains("{\"name\": \"💻 Client\", \"value\": \"`lunar`\""));
            // Each inner quote must arrive as a backslash and a quote inside the code block.
            assertTrue(report.contains("\"value\": \"```what the \\\"fuck\\\"```\""));
        }
    }

    @Test
    void anUnreachableWebhookIsLoggedAndTheBlockStands() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // Nothing answers at this address, as the ConnectException expected below shows.
            server.reportTo("http://127.0.0.1:1/");
            String out = server.run("@join Alex 127.0.0.2", "@chat Alex you idiot");
            assertTrue(out.contains("[to Alex] CrMiravik » Please do not swear."));
            assertFalse(out.contains("<Alex>"));
            // DiscordWebhook.send logs the exception rather than throwing it, so the block above
            // stands; await waits for that log line, which comes from the async task.
            server.await("[WARNING] [CrMiravik] Could not send Discord webhook: java.net.ConnectException");
        }
    }
}
