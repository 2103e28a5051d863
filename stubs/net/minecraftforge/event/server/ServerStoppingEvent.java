// Stand-in for Forge's ServerStoppingEvent: posted by the host as the server stops.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's event also gives getServer(); this one carries nothing.
 */
public class ServerStoppingEvent extends Event {
}
