// Stand-in for Forge 47 (net.minecraftforge.eventbus.api.GenericEvent): an event with a generic type used to filter listeners.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) { this.type = type; }

    public Type getGenericType() { return type; }
}
