// Stand-in for Forge's TickEvent: one server tick, and one tick of each player.
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/**
 * No phase here: Forge posts each tick event twice, at START and at END.
 */
public class TickEvent extends Event {
    public static class ServerTickEvent extends TickEvent {
    }

    public static class PlayerTickEvent extends TickEvent {
        private final ServerPlayer player;

        public PlayerTickEvent(ServerPlayer player) {
            this.player = player;
        }

        public ServerPlayer getEntity() {
            return player;
        }
    }
}
