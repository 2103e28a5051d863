/*
 * Holds every claim in memory and in config/claimmod_claims.json, together with each player's two
 * corner picks and the time of the latest pick. createClaim and removeClaim are synchronized and
 * rewrite the whole file after each change. The lookups iterate the copy-on-write list without
 * locking. loadClaims clears the list before reading the file, so claims created before it runs
 * are dropped. Ids are numbered from whatever claims are in the list at the time.
 */
package com.example.claimmod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The claims and the players' corner selections. The server thread reads the claims while the web
 * panel's thread may remove one, so the list is copy-on-write and every change is synchronized.
 */
public class ClaimManager {
    private static final File CLAIMS_FILE = new File("config/claimmod_claims.json");
    private static final long SELECTION_TIMEOUT_MS = 30_000;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Each add or remove copies the backing array, so a loop in getClaimAt or checkOverlap sees a
     * fixed snapshot even while the web thread removes a claim.
     */
    private static final List<Claim> claims = new CopyOnWriteArrayList<>();
    /**
     * Each value is { x, z } of one corner.
     */
    public static final Map<UUID, int[]> pos1Map = new ConcurrentHashMap<>();
    public static final Map<UUID, int[]> pos2Map = new ConcurrentHashMap<>();
    /** When each player's selection window last started. */
    static final Map<UUID, Long> selectionTimes = new ConcurrentHashMap<>();

    public static void setPos1(UUID player, int x, int z) {
        pos1Map.put(player, new int[] { x, z });
        // Either corner restarts the window for both. For example, pos1 at 0 s and pos2 at 25 s
        // keep the selection valid until 55 s.
        selectionTimes.put(player, System.currentTimeMillis());
    }

    public static void setPos2(UUID player, int x, int z) {
        pos2Map.put(player, new int[] { x, z });
        selectionTimes.put(player, System.currentTimeMillis());
    }

    /** A selection older than 30 seconds is cleared and answers true. */
    public static boolean isSelectionExpired(UUID player) {
        Long started = selectionTimes.get(player);
        // No recorded time counts as not expired. A selection exactly 30,000 ms old is still
        // valid.
        if (started == null || System.currentTimeMillis() - started <= SELECTION_TIMEOUT_MS) return false;
        // Clearing removes the time too, so a second call answers false.
        clearSelection(player);
        return true;
    }

    public static void clearSelection(UUID player) {
        pos1Map.remove(player);
        pos2Map.remove(player);
        selectionTimes.remove(player);
    }

    public static synchronized void loadClaims() {
        // Cleared first, so a missing or unreadable file leaves no claims rather than old ones.
        claims.clear();
        if (!CLAIMS_FILE.exists()) return;
        try (Reader reader = Files.newBufferedReader(CLAIMS_FILE.toPath(), StandardCharsets.UTF_8)) {
            // A file holding only "null" gives null, hence the check below.
            List<Claim> loaded = GSON.fromJson(reader, new TypeToken<List<Claim>>() {}.getType());
            if (loaded != null) claims.addAll(loaded);
            System.out.println("[ClaimMod] Loaded " + claims.size() + " claims.");
        } catch (Exception e) {
            System.out.println("[ClaimMod] Could not load claims from " + CLAIMS_FILE + ": " + e);
        }
    }

    public static synchronized void saveClaims() {
        try {
            // The result of mkdirs is not checked; a failure surfaces as the writer's exception
            // and is logged.
            CLAIMS_FILE.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(CLAIMS_FILE.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(new ArrayList<>(claims), writer);
            }
        } catch (Exception e) {
            System.out.println("[ClaimMod] Could not save claims to " + CLAIMS_FILE + ": " + e);
        }
    }

    public static List<Claim> getAllClaims() {
        // This is the live list, not a copy; iterating it walks a snapshot, and later changes show
        // up in the next iteration.
        return claims;
    }

    public static List<Claim> getPlayerClaims(UUID player) {
        List<Claim> result = new ArrayList<>();
        for (Claim c : claims) {
            if (c.isOwner(player)) result.add(c);
        }
        return result;
    }

    public static Claim getClaimAt(String dim, int x, int z) {
        for (Claim c : claims) {
            // Bounds are inclusive, and the first matching claim in list order is returned.
            if (c.getDimension().equals(dim) && x >= c.getMinX() && x <= c.getMaxX() && z >= c.getMinZ() && z <= c.getMaxZ()) return c;
        }
        return null;
    }

    /** Sharing even one block overlaps. */
    public static boolean checkOverlap(String dim, int minX, int minZ, int maxX, int maxZ) {
        for (Claim c : claims) {
            // Bounds are inclusive on both axes. For example, x 0..9 against x 9..12 shares column
            // 9, and with z also shared this counts as an overlap.
            if (c.getDimension().equals(dim) && minX <= c.getMaxX() && maxX >= c.getMinX() && minZ <= c.getMaxZ() && maxZ >= c.getMinZ()) return true;
        }
        return false;
    }

    public static synchronized Claim createClaim(UUID owner, String ownerName, String dim, int minX, int minZ, int maxX, int maxZ, int level) {
        int id = 1;
        // The new id is one past the highest current id, starting at 1. If #3 is the highest and
        // is removed, the next claim gets 3 again.
        for (Claim c : claims) id = Math.max(id, c.getId() + 1);
        Claim claim = new Claim(id, owner, ownerName, dim, minX, minZ, maxX, maxZ, level);
        claims.add(claim);
        // The save runs inside the same lock, so the file holds the list as this change left it.
        saveClaims();
        return claim;
    }

    /** Removes and saves only when that claim exists and that player owns it. */
    public static synchronized boolean removeClaim(int id, UUID player) {
        for (Claim c : claims) {
            if (c.getId() == id && c.isOwner(player)) {
                claims.remove(c);
                saveClaims();
                return true;
            }
        }
        return false;
    }
}
