/*
 * Starts a new StandInServer in a temporary folder before each test, loads the plug-in from its
 * plugin.yml, and joins Steve as op and Alex with no permissions. Tests feed console lines through
 * run, advance time through ticks, and match the printed text. Both helpers clear the one shared
 * buffer first, so each result holds only that call's output. The config helper rewrites
 * config.yml on disk and then reloads it with the plug-in's own command.
 */
package renvalia.vkmacecontrol;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.DiscordStandIn;
import standin.StandInServer;

/** Loads the plug-in into the stand-in server by its plugin.yml and drives it with console lines. */
class VkMaceControlTest {

    @TempDir
    File dir;

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir, new PrintStream(buf, true, UTF_8));
        server.load(getClass().getClassLoader(), getClass().getResource("/plugin.yml"));
        run("join Steve op", "join Alex");
    }

    private String run(String... lines) {
        buf.reset();
        for (String line : lines)
            server.line(line);
        return buf.toString(UTF_8);
    }

    /**
     * Ticks run back to back with no sleep, so timers fire by tick count while little real time
     * passes.
     */
    private String ticks(int n) {
        buf.reset();
        for (int i = 0; i < n; i++)
            server.tick();
        return buf.toString(UTF_8);
    }

    private void config(String from, String to) throws Exception {
        Path file = dir.toPath().resolve("plugins/VkMaceControl/config.yml");
        // A plain string replace: a from text that is not in the file leaves it unchanged and
        // raises no error, so from must match the written defaults exactly, indentation included.
        Files.writeString(file, Files.readString(file).replace(from, to));
        run("vkmace reload");
    }

    private static void has(String out, String... parts) {
        for (String part : parts)
            assertTrue(out.contains(part), out);
    }

    // Jobs 1 to 7: enabling, crafting, the cap, the lock, shift-clicks, bypass and crafters.

    @Test
    void enableWritesDefaultsAndRestartKeepsCountAndLock() throws Exception {
        assertTrue(new File(dir, "plugins/VkMaceControl/config.yml").isFile());
        assertTrue(new File(dir, "plugins/VkMaceControl/database.db").isFile());
        run("craft Alex MACE", "vkmace lock 10m raid");
        // A second start builds a new server over the same folder, so this status can only come
        // from what was saved to disk.
        start();
        has(run("vkmace status"), "1/3", "true", "raid");
    }

    @Test
    void craftUnderCapIsCountedAndTrackedUntilCrafterLeaves() {
        has(run("craft Alex MACE", "vkmace status"), "craft MACE by Alex: allowed", "1/3");
        // The first tick sets the tracking title with Alex's block position; the names after ->
        // are the players the bar was shown to.
        has(ticks(1), "[bossbar] §cAlex crafted a mace at 0 64 0 -> Steve, Alex");
        run("tp Alex 5 70 -3");
        has(ticks(200), "Alex crafted a mace at 5 70 -3");
        run("quit Alex");
        has(ticks(200), "[bossbar] removed");
    }

    @Test
    void trackingBarIsRemovedAfterItsDuration() throws Exception {
        // With a zero duration the first tick removes the bar before any title is set, so nothing
        // else prints.
        config("duration-seconds: 60", "duration-seconds: 0");
        run("craft Alex MACE");
        assertEquals("[bossbar] removed\n", ticks(1));
    }

    @Test
    void craftAtCapIsCancelledWithFeedbackAndReport() {
        run("craft Alex MACE", "craft Alex MACE", "craft Alex MACE");
        has(run("craft Alex MACE"), "craft MACE by Alex: cancelled", "[Alex] sound: ENTITY_VILLAGER_NO 1.0 1.0",
                "[Alex] title: §cNo maces left", "Reason: MAXED");
    }

    @Test
    void lockCancelsCraftsAndAnExpiredOneIsLiftedByTheNextCraft() {
        has(run("vkmace lock 10m", "craft Alex MACE"), "cancelled", "[Alex] title: §cMace crafting is locked",
                "Reason: LOCKED");
        // A 0s lock is already expired, so Alex's next craft lifts it, tells each online player,
        // and is itself allowed.
        has(run("vkmace lock 0s", "craft Alex MACE", "vkmace status"), "craft MACE by Alex: allowed",
                "[Steve] title: §aMace crafting unlocked", "[Alex] title: §aMace crafting unlocked", "Locked: §efalse");
    }

    @Test
    void shiftClickIsRefusedEvenWithBypass() {
        // Steve is op and so holds every permission, bypass included.
        has(run("craft Steve MACE shift"), "craft MACE by Steve: cancelled",
                "[Steve] title: §cShift-crafting is disabled", "Reason: SHIFT_CRAFTING_DISABLED");
    }

    @Test
    void bypassCraftsPastLockAndCapAndIsCounted() {
        run("join Bob vkmace.bypass", "vkmace lock 10m");
        for (int i = 0; i < 4; i++)
            has(run("craft Bob MACE"), "allowed");
        has(run("vkmace status"), "4/3");
    }

    @Test
    void crafterSharesTheCapAndIsRefusedWhileLockedEvenExpired() {
        has(run("crafter MACE", "vkmace status"), "crafter MACE: allowed", "1/3");
        // Unlike a player's craft, a crafter's craft does not lift an expired lock; it is refused
        // at the crafter's fixed position 10 64 10.
        has(run("vkmace lock 0s", "crafter MACE"), "crafter MACE: cancelled",
                "Source: CRAFTER | World: world X:10 Y:64 Z:10 | Reason: BLOCKED");
        // After unlock the count is 1, so two crafters reach 3 and the third is refused; its
        // WARNING is logged before its verdict line prints.
        has(run("vkmace unlock", "crafter MACE", "crafter MACE", "crafter MACE"), "allowed\ncrafter MACE: allowed\nWARNING",
                "cancelled");
    }

    @Test
    void nonMaceResultsAreLeftAlone() {
        run("vkmace lock 10m");
        assertEquals("craft STICK by Alex: allowed\ncrafter STICK: allowed\n", run("craft Alex STICK", "crafter STICK"));
    }

    // Job 8: the refused-craft report on each channel.

    @Test
    void reportGoesToConsoleOpsAndDiscordUnlessAntiDupeIsOff() throws Exception {
        // The HTTP server's handler adds to this list from its own thread.
        List<String> posts = new CopyOnWriteArrayList<>();
        HttpServer discord = DiscordStandIn.start(0, posts::add);
        config("dupe-alerts: false\n  webhook-url: \"\"", "dupe-alerts: true\n  webhook-url: http://127.0.0.1:"
                + discord.getAddress().getPort());
        String out = run("craft Alex MACE shift");
        // One console warning and three lines to the op Steve; Alex, who crafted, does not get the
        // op report.
        assertEquals(1, out.lines().filter(line -> line.startsWith("WARNING: ")).count(), out);
        assertEquals(3, out.lines().filter(line -> line.startsWith("[Steve] ")).count(), out);
        assertFalse(out.contains("[Alex] §c[VkMaceControl]"), out);
        // Turns off the enabled key just before log-to-console; the single post checked below
        // shows that this second craft skipped Discord as well.
        config("enabled: true\n  log-to-console", "enabled: false\n  log-to-console");
        out = run("craft Alex MACE shift");
        assertFalse(out.contains("WARNING") || out.contains("[Steve]"), out);
        for (int i = 0; i < 40 && posts.isEmpty(); i++)
            Thread.sleep(50);
        Thread.sleep(300);
        discord.stop(0);
        // The report's newlines arrive as \n escapes inside one JSON string.
        assertEquals(List.of("{\"content\": \"🚫 Blocked Mace Craft\\nSource: Alex\\n"
                + "World: world X:0 Y:64 Z:0\\nReason: SHIFT_CRAFTING_DISABLED\"}"), posts);
    }

    // Jobs 9 to 12: /vkmace.

    @Test
    void helpIsClickableForPlayersAndPlainForTheConsole() {
        has(run("as Steve vkmace help"),
                "[Steve] §e/vkmace status (hover: §7View mace status\n§8Click to run) (click: /vkmace status)");
        has(run("vkmace"), "\n/vkmace status\n");
        has(run("vkmace lock", "vkmace status"), "VkMaceControl commands:", "Locked: §efalse");
        has(run("vkmace lock soon", "vkmace status"), "VkMaceControl commands:", "Locked: §efalse");
    }

    @Test
    void everySubcommandNeedsAdmin() {
        for (String sub : List.of("", " help", " status", " lock 10m", " unlock", " reset", " reload"))
            assertEquals("[Alex] §cNo permission.\n", run("as Alex vkmace" + sub));
    }

    @Test
    void lockStoresTheReasonAndShowsACountdownBarUntilUnlocked() {
        has(run("vkmace lock 10m griefing here", "vkmace status"), "Reason: §egriefing here");
        String bar = ticks(1);
        // The value is 599 or 600 because a second boundary may pass between the lock and the
        // tick.
        assertTrue(bar.matches("\\[bossbar] §cMace crafting locked: griefing here \\((599|600)s\\) -> Steve, Alex\n"), bar);
        run("vkmace unlock");
        assertEquals("[bossbar] removed\n", ticks(40));
    }

    @Test
    void resetZeroesTheCountAndReloadChangesTheCap() throws Exception {
        has(run("craft Alex MACE", "craft Alex MACE", "vkmace reset", "vkmace status"), "0/3");
        // The cap drops to 1 after the reset left the count at 0, so one craft passes and the next
        // is refused.
        config("max-mace-crafts: 3", "max-mace-crafts: 1");
        has(run("craft Alex MACE", "craft Alex MACE"), "allowed", "cancelled");
    }

    @Test
    void statusShowsCountLockReasonAndTimeLeft() {
        String out = run("craft Alex MACE", "vkmace lock 2m testing", "vkmace status");
        // The (?s) flag lets .* span lines; 119 or 120 seconds covers a second boundary passing
        // during the test.
        assertTrue(out.matches("(?s).*§6Maces crafted: §e1/3\n§6Locked: §etrue\n§6Reason: §etesting\n"
                + "§6Time left: §e1(19|20)s\n"), out);
    }
}
