/*
 * Drives the mod through console lines on a DedicatedServer. start writes a fresh properties file
 * and deletes the claims file, run sends lines and joins what they print, and the tests check that
 * text, "(cancelled)" markers, player XP and ClaimManager's state. Tests share the static server
 * field and the config directory, so most begin with start. The cases cover corner picks by tool
 * and by command, XP costs, expiry, ownership, trust levels, the menu, border particles,
 * persistence across a restart and tier limits.
 */
package com.example.claimmod;

import net.minecraft.server.dedicated.DedicatedServer;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Each test starts the stand-in server with the mod (working directory: target/) and plays console lines. */
class ClaimModTest {
    /**
     * Alice's corners are (0, 0) and (9, 4): 10x5 = 50 blocks, which is level 1 at 5 XP out of her
     * 100. She ends back at the first corner.
     */
    static final String[] ALICE_CLAIM = { "join Alice", "join Bob", "Alice xp 100", "Alice /claim pos1",
            "Alice tp 9 64 4", "Alice /claim pos2", "Alice /claim create", "Alice tp 0 64 0" };
    static DedicatedServer server;

    /** A fresh server with no claims; the config lines override a base that the tests rely on. */
    static DedicatedServer start(String... config) throws Exception {
        Files.createDirectories(Path.of("config"));
        // With no claims file, ids start again at #1.
        Files.deleteIfExists(Path.of("config/claimmod_claims.json"));
        // The extra lines come after the base, and a later duplicate key wins in Properties, so
        // start("level6MaxBlocks=30000") overrides 65536.
        Files.writeString(Path.of("config/claimmod.properties"), "enableWebPanel=false\nenableEconomy=true\n"
                + "claimTool=golden_shovel\nlevel6MaxBlocks=65536\n" + String.join("\n", config));
        // ClaimManager is static and keeps corner picks between tests in the same JVM.
        ClaimManager.pos1Map.clear();
        ClaimManager.pos2Map.clear();
        return server = new DedicatedServer(ClaimMod.class.getName());
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.run(line));
        return out.toString();
    }

    static void assertPrints(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), out);
    }

    static boolean cancelled(String line) {
        return server.run(line).contains("(cancelled)");
    }

    @Test
    void loadingWritesDefaultConfig() throws Exception {
        Files.deleteIfExists(Path.of("config/claimmod.properties"));
        // The default file is written from the fields' current values, which persist from earlier
        // tests, so the panel flag is reset first.
        ConfigManager.enableWebPanel = false;
        new DedicatedServer(ClaimMod.class.getName()).run("stop");
        assertPrints(Files.readString(Path.of("config/claimmod.properties")), "level1MaxBlocks=256", "level6XpCost=50", "webPanelPort=");
    }

    @Test
    void toolSelectsCornersAndCreateChargesXp() throws Exception {
        start();
        assertPrints(run("join Alice", "Alice hold golden_shovel", "Alice use 0 64 0"), "Position 1 set to X: 0, Z: 0", "(cancelled)");
        // Width 9-0+1 = 10 and depth 4-0+1 = 5 give 50 blocks; 50 ≤ 256 is level 1, which costs 5.
        assertPrints(run("Alice use 9 64 4"), "Position 2 set to X: 9, Z: 4", "10x5 (50 blocks) | Level: 1 | XP Cost: 5 levels", "(cancelled)");
        // 4 < 5, so the purchase is refused and the XP is left at 4.
        assertPrints(run("Alice xp 4", "Alice /claim create"), "Insufficient XP levels! Required: 5");
        assertEquals(4, server.getPlayerList().getPlayerByName("Alice").experienceLevel);
        assertPrints(run("Alice xp 50", "Alice /claim create"), "Successfully created Claim #1");
        // 50 - 5 = 45 levels remain.
        assertEquals(45, server.getPlayerList().getPlayerByName("Alice").experienceLevel);
        // (9, 4) to (12, 8) shares block (9, 4) with the first claim.
        assertPrints(run("Alice use 9 64 4", "Alice use 12 64 8", "Alice /claim create"), "overlaps with an existing claim");
        assertEquals(1, ClaimManager.getAllClaims().size());
    }

    @Test
    void commandSelectionNeedsBothCornersWithin30Seconds() throws Exception {
        start();
        assertPrints(run("join Alice", "Alice xp 50", "Alice /claim create"), "Please select Position 1 and Position 2 first");
        assertPrints(run("Alice tp 20 64 20", "Alice /claim pos1", "Alice tp 25 64 22", "Alice /claim pos2"),
                "Position 1 set to X: 20, Z: 20", "Position 2 set to X: 25, Z: 22");
        // Backdates the selection 31 seconds, past the 30-second window.
        ClaimManager.selectionTimes.put(server.getPlayerList().getPlayerByName("Alice").getUUID(), System.currentTimeMillis() - 31_000);
        assertPrints(run("Alice /claim create"), "Position selection expired");
        // Alice is still at (25, 22) for pos2 and then sets pos1 at (20, 20): 6x3 = 18 blocks.
        assertPrints(run("Alice /claim pos2", "Alice tp 20 64 20", "Alice /claim pos1", "Alice /claim create"), "Claim #1! Dimensions: 6x3 (18 blocks)");
    }

    @Test
    void onlyTheOwnerRemovesAClaim() throws Exception {
        start();
        run(ALICE_CLAIM);
        assertPrints(run("Bob /claim remove 1"), "not found or you do not own it");
        // The integer argument's minimum of 1 refuses 0 before the command runs.
        assertPrints(run("Alice /claim remove 0"), "Integer must not be less than 1, found 0");
        assertEquals(1, ClaimManager.getAllClaims().size());
        assertPrints(run("Alice /claim remove 1"), "Claim #1 removed successfully");
        assertTrue(ClaimManager.getAllClaims().isEmpty());
    }

    @Test
    void trustLevelsDecideWhatOthersMayDo() throws Exception {
        start();
        run(ALICE_CLAIM);
        // All actions target (1, 64, 1) inside Alice's claim. The chest and stone uses tell
        // container opening apart from plain interaction.
        String[] actions = { "break 1 64 1", "use 1 64 1 chest", "use 1 64 1 stone", "attack 1 64 1" };
        String[] refusals = { "break blocks", "open containers", "interact", "attack entities" };
        for (int i = 0; i < actions.length; i++) {
            assertPrints(run("Bob " + actions[i]), "(cancelled)", "permission to " + refusals[i]);
            assertFalse(cancelled("Alice " + actions[i]));
        }
        // (50, 50) lies outside the claim.
        assertFalse(cancelled("Bob break 50 64 50"));
        assertPrints(run("Alice /claim trust Bob 1"), "Granted Level 1 trust to Bob");
        // Level 1 allows only plain use: break, chest and attack stay refused.
        boolean[] refusedAtLevel1 = { true, true, false, true };
        for (int i = 0; i < actions.length; i++) assertEquals(refusedAtLevel1[i], cancelled("Bob " + actions[i]), actions[i]);
        run("Alice /claim trust Bob 2");
        for (String action : actions) assertFalse(cancelled("Bob " + action), action);
        // Trust levels are bounded 1..3 by the argument, which fails before the player is looked
        // up.
        assertPrints(run("Alice /claim trust Carol 5"), "Integer must not be more than 3, found 5");
        assertPrints(run("Alice /claim trust Dave 1"), "Player Dave is not online");
        assertPrints(run("Alice /claim untrust Bob"), "Removed trust for Bob");
        assertTrue(cancelled("Bob break 1 64 1"));
    }

    @Test
    void menuListsOwnClaimsWithTrust() throws Exception {
        start();
        run(ALICE_CLAIM);
        assertPrints(run("Alice /claim trust Bob 2", "Alice /claim"), "#1 minecraft:overworld (0, 0) to (9, 4) 50 blocks, Level 1",
                "Trusted: Bob (2)", "/claim untrust <player>");
        assertPrints(run("Bob /claim"), "You do not own any claims");
    }

    @Test
    void bordersShownToToolHoldersNearOwnOrTrustedClaims() throws Exception {
        start();
        run(ALICE_CLAIM);
        String out = run("Alice hold golden_shovel", "Bob hold golden_shovel", "Bob tp 5 64 5", "tick 5");
        // Alice owns the claim and Bob at (5, 5) is not trusted, so only Alice gets border
        // particles.
        assertTrue(out.matches("(?s).*\\[Alice] \\d+ particles.*") && !out.contains("[Bob]"), out);
        // No particles at 150 blocks away, in another dimension, or without the claim tool.
        assertFalse(run("Alice tp 150 64 0", "tick 5").contains("particles"));
        assertFalse(run("Alice tp 0 64 0 the_nether", "tick 5").contains("particles"));
        assertFalse(run("Alice tp 0 64 0", "Alice hold stick", "tick 5").contains("particles"));
        // Level 1 trust is enough for Bob to see the borders.
        assertPrints(run("Alice /claim trust Bob 1", "tick 5"), "[Bob]");
    }

    @Test
    void claimsAndTrustSurviveRestart() throws Exception {
        start();
        run(ALICE_CLAIM);
        run("join Carol", "Alice /claim trust Bob 2", "Alice /claim trust Carol 2", "stop");
        // The new server is built without start, so the claims file and config written before the
        // stop are kept.
        server = new DedicatedServer(ClaimMod.class.getName());
        assertPrints(run("join Alice", "Alice /claim untrust Carol"), "Removed trust for Carol");
        run("join Bob", "join Carol");
        assertFalse(cancelled("Bob break 1 64 1"));
        // Bob's level 2 trust survived the restart; Carol's was removed after it.
        assertTrue(cancelled("Carol break 1 64 1"));
    }

    @Test
    void configTiersAndFileValues() throws Exception {
        start();
        // The tier bounds are inclusive: 256 is still level 1 and 257 moves to level 2.
        assertEquals(1, ConfigManager.getRequiredLevel(256));
        assertEquals(2, ConfigManager.getRequiredLevel(257));
        assertEquals(6, ConfigManager.getRequiredLevel(65536));
        assertEquals(-1, ConfigManager.getRequiredLevel(65537));
        assertEquals(50, ConfigManager.getXpCostForLevel(6));
        // Economy off, a stick as the tool, and tier 6 capped at 30000.
        start("enableEconomy=false", "claimTool=stick", "level6MaxBlocks=30000");
        // 0..199 on both axes is 200x200 = 40000 blocks, above the 30000 cap.
        assertPrints(run("join Alice", "Alice hold stick", "Alice use 0 64 0", "Alice use 199 64 199", "Alice /claim create"),
                "exceeds maximum allowed size of 30000 blocks");
        // With economy off the charge is 0.
        assertPrints(run("Alice use 9 64 4", "Alice /claim create"), "Successfully created Claim #1", "XP Charged: 0");
    }
}
