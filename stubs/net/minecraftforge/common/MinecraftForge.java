// Stand-in for Forge's MinecraftForge: holds the game's event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

public class MinecraftForge {
    /** Not final here: each stand-in server start lays a new bus, as a new game process would. */
    public static EventBus EVENT_BUS = new EventBus();
}
