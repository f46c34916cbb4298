/*
 * Checks the item guards through StandIn: the names of held items shown in chat, anvil renaming
 * and clicks inside auction windows. It also checks the blocked item list across crafting, pickup,
 * clicks, hoppers, held items and the periodic inventory sweep, and the rate limit on the Discord
 * reports this sends. Each line passed to run acts for one player or one hopper, and the outcome
 * is read back from the output.
 */
package miravik.miravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Items in chat, the anvil and auction guards, and blocked items. */
class ItemJobsTest {
    /**
     * The warning that blocked item actions send to Alex, shared by several tests.
     */
    private static final String BLOCKED_ITEM = "[to Alex] CrMiravik » You cannot obtain or use this item.";

    @TempDir
    Path dir;

    @Test
    void itemInChatIsBlockedOnlyWhenTheHeldNameBreaksTheFilters() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            // The held name puts an '&c' colour code before a swear, and the filter must still see
            // the word.
            server.run("@join Alex 127.0.0.2", "@hold Alex DIAMOND_SWORD &cshitty blade");
            String bad = server.run("@chat Alex look at my [ITEM]");
            assertTrue(bad.contains("[to Alex] CrMiravik » The name of the item you are holding is not allowed in chat."));
            assertFalse(bad.contains("<Alex>"));
            // A clean held name lets the message through unchanged, here with the tag written in
            // lowercase.
            assertTrue(server.run("@hold Alex DIAMOND_SWORD &bExcalibur", "@chat Alex look at my [item]")
                    .contains("<Alex> look at my [item]"));
            // A name coloured with the section sign instead of '&' must pass just the same.
            assertTrue(server.run("@hold Alex DIAMOND_SWORD §bExcalibur", "@chat Alex my [item]").contains("<Alex> my [item]"));
        }
    }

    @Test
    void anvilLeavesNoResultForDisallowedCharacters() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2");
            // The accented letter and the check mark leave the anvil with no result, so nothing
            // can be taken out.
            assertTrue(server.run("@anvil Alex NAME_TAG héllo ✓").contains("[anvil Alex] no result"));
            assertTrue(server.run("@anvil Alex NAME_TAG Good name").contains("[anvil Alex] result: Good name"));
        }
    }

    @Test
    void auctionGuardCancelsClicksOnBadNamesInAuctionWindowsOnly() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.webhook();
            // The auction title keyword becomes 'Auction House', which the window title 'The
            // Auction House' contains.
            server.edit("config.yml", "- \"auction\"", "- \"Auction House\"");
            server.run("@join Alex 127.0.0.2", "@open Alex Chest");
            // A plain chest is not an auction window, so even an item with a swear as its name may
            // be clicked.
            assertTrue(server.run("@click Alex PAPER idiot").contains("[click Alex] allowed"));
            server.run("@open Alex The Auction House");
            // The colour code does not hide the word; the warning is sent before the click is
            // cancelled.
            String bad = server.run("@click Alex PAPER &cidiot");
            assertTrue(bad.contains("[to Alex] CrMiravik » That item's name is not allowed in the auction house.\n[click Alex] cancelled"));
            // The report quotes the name with its '&c' code still in place.
            assertTrue(server.await("`Auction Item Name Violation`").contains("\"value\": \"```&cidiot```\""));
            assertTrue(server.run("@click Alex PAPER Fine paper").contains("[click Alex] allowed"));
        }
    }

    @Test
    void blockedItemsCannotBeCraftedPickedUpClickedOrMoved() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2");
            // BEDROCK is blocked and STONE is not, so only BEDROCK gives no result.
            assertTrue(server.run("@craft Alex BEDROCK").contains("[craft Alex] no result"));
            assertTrue(server.run("@craft Alex STONE").contains("[craft Alex] crafted STONE"));
            // A blocked pickup is cancelled, and the dropped item is removed from the world.
            assertTrue(server.run("@pickup Alex BARRIER").contains("[pickup Alex] cancelled, the dropped item was removed"));
            String click = server.run("@click Alex SPAWNER");
            assertTrue(click.contains("[click Alex] cancelled\n" + BLOCKED_ITEM), click);
            assertTrue(server.run("@hopper COMMAND_BLOCK").contains("[hopper] COMMAND_BLOCK did not move"));
            assertTrue(server.run("@hopper STONE").contains("[hopper] STONE moved"));
            // Holding BEDROCK and then opening a chest sends the warning again.
            assertTrue(server.run("@hold Alex BEDROCK", "@open Alex Chest").contains(BLOCKED_ITEM));
            assertTrue(server.run("playerinfo Alex").contains("Violations:   2"));
        }
    }

    @Test
    void inventoryIsCleanedAtLoginAndEveryThreeSeconds() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.run("@join Alex 127.0.0.2", "@join Vip 127.0.0.3 crunicoder.bypass");
            // After one second Alex is warned about the BEDROCK, while Vip, who has the bypass, is
            // left alone.
            assertTrue(server.run("@hold Alex BEDROCK", "@hold Vip BEDROCK", "@wait 20").contains(BLOCKED_ITEM));
            // Sixty ticks are three seconds, one full period of the sweep, so the BARRIER is found
            // without a new join.
            String periodic = server.run("@hold Alex BARRIER", "@wait 60");
            assertTrue(periodic.contains(BLOCKED_ITEM));
            assertFalse(periodic.contains("[to Vip]"));
        }
    }

    @Test
    void blockedItemReportsToDiscordAtMostEveryTenSeconds() throws Exception {
        try (StandIn server = new StandIn(dir, false)) {
            server.webhook();
            // Two blocked pickups in quick succession must give a single report, because reports
            // are limited to one every ten seconds.
            server.run("@join Alex 127.0.0.2", "@pickup Alex BEDROCK", "@pickup Alex BARRIER");
            String out = server.await("`Ground Pickup`");
            // Half a second gives a second async report time to arrive before the count is taken.
            Thread.sleep(500);
            // The number of '[webhook]' pieces minus one is the number of reports, which must be
            // one.
            assertEquals(1, server.output().split("\\[webhook]").length - 1, out);
            assertTrue(out.contains("\"title\": \"🚫 Blocked Item Attempt\""));
            assertTrue(out.contains("{\"name\": \"📦 Item\", \"value\": \"`BEDROCK`\""));
        }
    }
}
