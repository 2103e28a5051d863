/*
 * Subscribes eight ClaimMod methods to Forge events: server starting and stopping, command
 * registration, server and player ticks, block breaking, right-clicking a block and attacking an
 * entity. Every listener has normal priority and receiveCancelled false, so a handler is not
 * called for an event another listener has already cancelled. Calling this again adds each
 * listener a second time.
 */
package com.example.claimmod;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.EventPriority;

/** Joins each of ClaimMod's handlers to its Forge event on the game's event bus. */
public class EventRegistrationHelper {
    public static void registerAllEvents(ClaimMod mod) {
        // The game event bus, where these server and gameplay events are posted.
        EventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener(EventPriority.NORMAL, false, ServerStartingEvent.class, mod::onServerStarting);
        bus.addListener(EventPriority.NORMAL, false, ServerStoppingEvent.class, mod::onServerStopping);
        bus.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class, mod::onRegisterCommands);
        bus.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, mod::onServerTick);
        bus.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, mod::onPlayerTick);
        bus.addListener(EventPriority.NORMAL, false, BlockEvent.BreakEvent.class, mod::onBlockBreak);
        bus.addListener(EventPriority.NORMAL, false, PlayerInteractEvent.RightClickBlock.class, mod::onRightClickBlock);
        bus.addListener(EventPriority.NORMAL, false, AttackEntityEvent.class, mod::onAttackEntity);
        System.out.println("[ClaimMod] Event handlers registered.");
    }
}
