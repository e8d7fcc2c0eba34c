// Stand-in for Forge 47 (net.minecraftforge.eventbus.api.IEventBus): register listeners, post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is taken from the consumer (its class' generic interface, or by probing the lambda's cast). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Dispatches to every matching listener; returns true when the event ended cancelled. */
    boolean post(Event event);
}
