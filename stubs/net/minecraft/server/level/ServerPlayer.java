// Stand-in for Minecraft's ServerPlayer: a player on the server. Its UUID comes from its name, as
// in offline mode, so the same name is the same player after a restart. Chat sent to it is kept in
// chat until the console prints it.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerPlayer extends Entity {
    private final String name;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    public int experienceLevel;
    public int particlesReceived;
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(String name, ServerLevel level) {
        super(level, 0, 64, 0);
        this.name = name;
    }

    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Component getName() {
        return Component.literal(name);
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    public void giveExperienceLevels(int levels) {
        // Clamped at 0 as in Minecraft, which also resets progress and total experience then.
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
    }
}
