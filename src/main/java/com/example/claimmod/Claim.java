package com.example.claimmod;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * One claimed rectangle of whole blocks, corners included, in one dimension key (the text that
 * ClaimMod.getDimensionString gives), with the players trusted in it.
 */
public class Claim {
    /**
     * Keeps the name so trust can be found and listed by name while the player is offline.
     */
    public record TrustedPlayer(String name, int level) {}

    private final int id;
    private final UUID owner;
    private final String ownerName;
    private final String dimension;
    private final int minX, minZ, maxX, maxZ;
    private final int level;
    /**
     * Read on the web panel's thread while the server thread changes trust.
     */
    private final ConcurrentHashMap<UUID, TrustedPlayer> trusted = new ConcurrentHashMap<>();

    public Claim(int id, UUID owner, String ownerName, String dimension, int minX, int minZ, int maxX, int maxZ, int level) {
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.dimension = dimension;
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
        this.level = level;
    }

    public int getId() { return id; }
    public UUID getOwner() { return owner; }
    public String getOwnerName() { return ownerName; }
    public String getDimension() { return dimension; }
    public int getMinX() { return minX; }
    public int getMinZ() { return minZ; }
    public int getMaxX() { return maxX; }
    public int getMaxZ() { return maxZ; }
    public int getLevel() { return level; }

    public int getSize() {
        // Corners count on both sides: (0, 0) to (9, 4) is 10 by 5, so 50 blocks.
        return (maxX - minX + 1) * (maxZ - minZ + 1);
    }

    public boolean isOwner(UUID player) {
        return owner.equals(player);
    }

    /** The owner has full trust (3); a trusted player has its level; anyone else 0. */
    public int getTrustLevel(UUID player) {
        // The owner needs no entry in the map.
        if (isOwner(player)) return 3;
        TrustedPlayer t = trusted.get(player);
        return t != null ? t.level() : 0;
    }

    /** Level 0 takes the player's trust away. */
    public void setTrustLevel(UUID player, String name, int level) {
        // So no entry is ever held at level 0 or below.
        if (level <= 0) trusted.remove(player);
        else trusted.put(player, new TrustedPlayer(name, level));
    }

    /** The trusted player with this name, or null. */
    public UUID getTrustedUUID(String name) {
        // Case is ignored. If two names match, whichever the map yields first wins.
        return trusted.entrySet().stream().filter(e -> e.getValue().name().equalsIgnoreCase(name)).map(e -> e.getKey()).findFirst().orElse(null);
    }

    /** The trusted players as "Name (level)", or "none". */
    public String getTrustedList() {
        if (trusted.isEmpty()) return "none";
        // Sorted on the whole text so the order does not depend on the map.
        return trusted.values().stream().map(t -> t.name() + " (" + t.level() + ")").sorted().collect(Collectors.joining(", "));
    }
}
