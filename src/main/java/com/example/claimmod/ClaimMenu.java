/*
 * Sends the player chat lines listing the claims they own, each with its corners, size, level and
 * trusted players, then a fixed help list of the /claim sub-commands. Each line is a separate
 * system message, and the § codes set colour and bold.
 */
package com.example.claimmod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;

/** The chat menu that /claim alone opens: the player's claims, then the sub-commands. */
public class ClaimMenu {
    public static void openMainMenu(ServerPlayer player) {
        send(player, "§6§l===== [ClaimMod] Your Claims =====");
        List<Claim> claims = ClaimManager.getPlayerClaims(player.getUUID());
        // With no claims the notice is sent and the loop below adds nothing, so the command help
        // still follows.
        if (claims.isEmpty()) {
            send(player, "§7You do not own any claims.");
        }
        for (Claim c : claims) {
            send(player, "§b#" + c.getId() + " §f" + c.getDimension() + " §7(" + c.getMinX() + ", " + c.getMinZ() + ") to (" + c.getMaxX() + ", " + c.getMaxZ() + ") §f" + c.getSize() + " blocks, Level " + c.getLevel());
            send(player, "§7   Trusted: §f" + c.getTrustedList());
        }
        send(player, "§6§l===== Commands =====");
        send(player, "§e/claim pos1 §7- Set Position 1 where you stand");
        send(player, "§e/claim pos2 §7- Set Position 2 where you stand");
        send(player, "§e/claim create §7- Buy the selected area as a claim with XP levels");
        send(player, "§e/claim remove <id> §7- Remove one of your claims");
        send(player, "§e/claim trust <player> <level> §7- Trust a player in all your claims (1: use blocks; 2 or 3: also break, open containers, attack)");
        send(player, "§e/claim untrust <player> §7- Take a player's trust away");
    }

    private static void send(ServerPlayer player, String text) {
        // Component.literal keeps the text as is, so the client renders the § codes as formatting.
        player.sendSystemMessage(Component.literal(text));
    }
}
