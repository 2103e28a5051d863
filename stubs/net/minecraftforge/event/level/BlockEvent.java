// Stand-in for Forge's BlockEvent: a player breaking a block.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    public static class BreakEvent extends BlockEvent {
        private final BlockPos pos;
        private final ServerPlayer player;

        /**
         * Lacks the level and block state, which Forge's BreakEvent carries.
         */
        public BreakEvent(BlockPos pos, ServerPlayer player) {
            this.pos = pos;
            this.player = player;
        }

        public BlockPos getPos() {
            return pos;
        }

        public ServerPlayer getPlayer() {
            return player;
        }
    }
}
