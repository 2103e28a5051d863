// Stand-in for Forge's event bus: listeners added for an event class, and events posted to them.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus {
    private record Listener(Class<?> type, boolean receiveCancelled, Consumer<Event> consumer) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        // Priority is ignored here; Forge calls higher-priority listeners first.
        listeners.add(new Listener(eventType, receiveCancelled, (Consumer<Event>) consumer));
    }

    /** Returns true when the event ended up cancelled. */
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type().isInstance(event) && (l.receiveCancelled() || !event.isCanceled())) l.consumer().accept(event);
        }
        return event.isCanceled();
    }
}
