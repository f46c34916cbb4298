/*
 * Checks the custom punishment system through StandIn, and two static helpers of
 * PunishmentManager. The server tests cover bans, temp bans, mutes, IP bans and kicks given by
 * players or on the console, whether they last through reload and restart, and how they are
 * lifted. A refused login carries the same text as the kick: PlayerSessionListener.onPreLogin
 * looks for a ban of the UUID first, checks the address only when there is none, and fills in the
 * reason, the remaining time and the operator. The last two tests call parseDuration and
 * formatRemaining directly, without a server.
 */
package miravik.miravik;

import static miravik.miravik.utils.PunishmentManager.formatRemaining;
import static miravik.miravik.utils.PunishmentManager.parseDuration;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Bans, mutes, IP bans and kicks, typed by players or on the console, and the rules behind them. */
class PunishmentJobsTest {
    /**
     * The full text for a console ban with reason spam and no duration, used both for the kick and
     * for the refused login.
     */
    private static final String BANNED = "You are Banned from this server!\nReason: spam\nExpiry: Permanent\nOperator: CONSOLE";

    @TempDir
    Path dir;

    @Test
    void banKicksRefusesLoginAcrossRestartsUntilUnbanned() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2");
            // A console ban kicks the online player at once and names CONSOLE as the operator.
            String ban = server.run("cban Alex spam");
            assertTrue(ban.contains("[kick Alex] " + BANNED));
            assertTrue(ban.contains("CrMiravik » Successfully banned player Alex."));
            assertTrue(server.run("@join Alex 127.0.0.2").contains("[refused Alex] " + BANNED));

            // The ban must still hold after a reload.
            server.run("miravik reload");
            assertTrue(server.run("@join Alex 127.0.0.2").contains("[refused Alex] " + BANNED));
            // A misspelt name matches no player, and nobody is banned.
            assertTrue(server.run("cban Alx spam").contains("CrMiravik » Player not found."));
            // The ban still holds after a restart, so it must have been kept on disk.
            server.restart();
            assertTrue(server.run("@join Alex 127.0.0.2").contains("[refused Alex] " + BANNED));

            server.run("cunban Alex");
            assertTrue(server.run("@join Alex 127.0.0.2").contains("Alex joined the game"));
        }
    }

    @Test
    void tempBanByAPlayerEndsByItselfAndABadDurationIsRefused() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Mod 127.0.0.2 crunicoder.tempban", "@join Alex 127.0.0.3");
            // The duration 'soon' is refused, and the message shows the accepted forms.
            assertTrue(server.run("@cmd Mod /ctempban Alex soon").contains("[to Mod] CrMiravik » Invalid duration format (e.g. 10m, 2h, 1d)."));
            // /tempban acts like /ctempban; the expiry text is not checked because it counts down.
            assertTrue(server.run("@cmd Mod /tempban Alex 1s rude").contains("[kick Alex] You are Banned from this server!\nReason: rude\nExpiry: "));
            assertTrue(server.run("@join Alex 127.0.0.3").contains("[refused Alex]"));
            // 25 ticks is just over the 1 second ban, so afterwards Alex may join and the stored
            // record reads active: false.
            server.run("@wait 25");
            assertTrue(server.run("@join Alex 127.0.0.3").contains("Alex joined the game"));
            assertTrue(server.read("punishments.yml").contains("active: false"));
        }
    }

    @Test
    void unbanClearsEveryRecordOfThePlayer() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // A permanent ban and a timed ban of the same player give two active records.
            server.run("@join Alex 127.0.0.2", "cban Alex first", "ctempban Alex 1h second");
            assertEquals(2, server.read("punishments.yml").split("active: true").length - 1);
            // A single unban must deactivate both records.
            server.run("cunban Alex");
            assertFalse(server.read("punishments.yml").contains("active: true"));
            assertTrue(server.run("@join Alex 127.0.0.2").contains("Alex joined the game"));
        }
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void muteBlocksChatAndPrivateMessagesUntilItEnds(boolean spigot) throws Exception {
        try (StandIn server = new StandIn(dir, spigot)) {
            server.run("@join Alex 127.0.0.2", "@join Mod 127.0.0.3 crunicoder.tempmute crunicoder.unmute");
            // The mute notice reaches Alex at once, with the reason and a countdown.
            assertTrue(server.run("@cmd Mod /ctempmute Alex 1s spamming").contains("[to Alex] You are muted!\nReason: spamming\nRemaining: "));
            // A reload in between must not lift the mute; chat, /msg and /me are each stopped with
            // the mute notice, three in all.
            String muted = server.run("miravik reload", "@chat Alex hello", "@cmd Alex /msg Mod hi", "@cmd Alex /me waves");
            assertEquals(3, muted.split("\\[to Alex] You are muted!").length - 1, muted);
            assertFalse(muted.contains("<Alex>"));
            // Once the 1 second mute has ended, Alex's chat goes through again.
            server.run("@wait 25");
            assertTrue(server.run("@chat Alex hello").contains("<Alex> hello"));

            // A console mute with no duration lasts until Mod, who holds crunicoder.unmute, lifts
            // it.
            server.run("cmute Alex");
            assertFalse(server.run("@chat Alex still there").contains("<Alex>"));
            server.run("@cmd Mod /unmute Alex");
            assertTrue(server.run("@chat Alex back again").contains("<Alex> back again"));
        }
    }

    @Test
    void ipBanRefusesTheAddressUntilUnbannedByNameOrAddress() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // An IP ban given by address needs no player online, and it refuses every name that
            // joins from that address.
            server.run("cipban 127.0.0.9 proxy");
            assertTrue(server.run("@join Alex 127.0.0.9").contains("[refused Alex] You are IP Banned from this server!\nReason: proxy"));
            assertTrue(server.run("@join Bob 127.0.0.9").contains("[refused Bob]"));

            server.run("@join Carl 127.0.0.10");
            // Given a player's name, cipban bans that player's current address and kicks them.
            assertTrue(server.run("cipban Carl").contains("[kick Carl] You are IP Banned from this server!"));
            assertTrue(server.run("@join Dave 127.0.0.10").contains("[refused Dave]"));
            // Unbanning by name finds the address that was banned.
            assertTrue(server.run("cunipban Carl").contains("CrMiravik » Successfully IP-unbanned 127.0.0.10."));
            assertTrue(server.run("@join Dave 127.0.0.10").contains("Dave joined the game"));

            // The first ban is lifted directly by its address.
            server.run("cunipban 127.0.0.9");
            assertTrue(server.run("@join Alex 127.0.0.9").contains("Alex joined the game"));
        }
    }

    @Test
    void kickByAPlayerWithThePermissionAndOnTheConsole() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Mod 127.0.0.2 crunicoder.kick", "@join Alex 127.0.0.3", "@join Bob 127.0.0.4");
            String kick = server.run("@cmd Mod /ckick Alex rude");
            // A player who kicks is named as the operator; a console kick with no reason uses
            // 'Kicked by system'.
            assertTrue(kick.contains("[kick Alex] You were kicked from this server!\nReason: rude\nOperator: Mod"));
            assertTrue(kick.contains("[to Mod] CrMiravik » Successfully kicked player Alex."));
            // Bob lacks crunicoder.kick, so /kick is refused.
            assertTrue(server.run("@cmd Bob /kick Mod").contains("[to Bob] CrMiravik » You do not have permission to do that."));
            assertTrue(server.run("ckick Bob").contains("[kick Bob] You were kicked from this server!\nReason: Kicked by system\nOperator: CONSOLE"));
        }
    }

    @Test
    void consoleCommandsGoToTheOwnSystemUnlessItIsDisabled() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2", "@join Mod 127.0.0.3 *");
            // While the system is on, the plain console mute command is handled by it.
            assertTrue(server.run("mute Alex").contains("CrMiravik » Successfully muted player Alex."));
            // Once the system is off, the c-prefixed commands answer that it is disabled, and
            // plain mute falls through to the server as an unknown command.
            server.edit("config.yml", "custom_punishment_system:\n  enabled: true", "custom_punishment_system:\n  enabled: false");
            String disabled = server.run("cban Alex", "@cmd Mod /cmute Alex", "mute Alex");
            assertTrue(disabled.contains("CrMiravik » Custom punishment system is disabled in config.\n"
                    + "[to Mod] CrMiravik » Custom punishment system is disabled in config.\nUnknown command."), disabled);
            // No punishment was applied, so Alex was never kicked.
            assertFalse(disabled.contains("[kick Alex]"));
        }
    }

    @Test
    void durationsParseEachUnitAndRejectBadInput() {
        // A bare number counts as seconds; the units are s, m, h, d and w, and 2H shows that case
        // is ignored.
        assertEquals(30_000L, parseDuration("30s"));
        assertEquals(30_000L, parseDuration("30"));
        assertEquals(600_000L, parseDuration("10m"));
        assertEquals(7_200_000L, parseDuration("2H"));
        assertEquals(86_400_000L, parseDuration("1d"));
        // 3w is 3 × 7 × 86,400,000 = 1,814,400,000 ms.
        assertEquals(1_814_400_000L, parseDuration("3w"));
        // null, the empty string, a unit with no number, an unknown unit and a plain word each
        // give -1.
        for (String bad : new String[] {null, "", "m", "5y", "soon"}) {
            assertEquals(-1L, parseDuration(bad), bad);
        }
    }

    @Test
    void remainingTimeShowsTheTwoLargestUnits() {
        // The clock is read once and every expiry is built from it, so formatRemaining sees
        // slightly less time than was added.
        long now = System.currentTimeMillis();
        // -1 means permanent, while any time already past reads Expired.
        assertEquals("Permanent", formatRemaining(-1L));
        assertEquals("Expired", formatRemaining(now - 1));
        // 52 hours 30 minutes is 2 days, 4 hours and 30 minutes; only the two largest units are
        // kept, so the 30 minutes are dropped.
        assertEquals("2d 4h", formatRemaining(now + (52 * 60 + 30) * 60_000L));
        // 3 hours, 5 minutes and 30 seconds shows as 3h 5m.
        assertEquals("3h 5m", formatRemaining(now + (3 * 60 + 5) * 60_000L + 30_000L));
        // 90.5 seconds shows as 1m 30s, with the half second dropped.
        assertEquals("1m 30s", formatRemaining(now + 90_500L));
        // 59,999 ms stays under a minute, so only seconds are shown: 59s.
        assertEquals("59s", formatRemaining(now + 59_999L));
    }
}
