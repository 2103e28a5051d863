// Stand-in for Forge's PlayerInteractEvent: a player right-clicking a block with one hand.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends Event {
    /**
     * Only player, hand and position; Forge's also has the hit face, hit vector and use results.
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        private final ServerPlayer player;
        private final InteractionHand hand;
        private final BlockPos pos;

        public RightClickBlock(ServerPlayer player, InteractionHand hand, BlockPos pos) {
            this.player = player;
            this.hand = hand;
            this.pos = pos;
        }

        public ServerPlayer getEntity() {
            return player;
        }

        public InteractionHand getHand() {
            return hand;
        }

        public BlockPos getPos() {
            return pos;
        }
    }
}
