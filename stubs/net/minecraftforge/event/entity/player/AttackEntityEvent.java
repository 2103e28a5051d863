// Stand-in for Forge's AttackEntityEvent: a player attacking an entity.
package net.minecraftforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Extends Event directly; Forge's AttackEntityEvent is a PlayerEvent.
 */
public class AttackEntityEvent extends Event {
    private final ServerPlayer player;
    private final Entity target;

    public AttackEntityEvent(ServerPlayer player, Entity target) {
        this.player = player;
        this.target = target;
    }

    public ServerPlayer getEntity() {
        return player;
    }

    public Entity getTarget() {
        return target;
    }
}
