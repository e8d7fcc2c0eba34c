// Stand-in for Forge 47 (net.minecraftforge.eventbus.EventBus): a plain synchronous event bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Listeners run in priority order (HIGHEST first, registration order within a priority). A listener
 * gets every event that is an instance of its event class (subclass events included); a listener
 * declared for a parameterised GenericEvent (e.g. AttachCapabilitiesEvent&lt;Entity&gt;) only gets
 * events whose getGenericType() equals its type argument. Cancelled events skip listeners that did
 * not ask for receiveCanceled.
 */
public class EventBus implements IEventBus {
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> eventType;          // null: a lambda whose type is found by probing its cast
        final Type genericFilter;          // null: no generic filter
        final Consumer<Event> invoker;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Type genericFilter,
                 Consumer<Event> invoker, Object owner) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.eventType = eventType;
            this.genericFilter = genericFilter;
            this.invoker = invoker;
        }
    }

    private final String name;
    private volatile Listener[] listeners = new Listener[0];

    public EventBus(String name) { this.name = name; }

    private synchronized void add(Listener l) {
        List<Listener> list = new ArrayList<>(List.of(listeners));
        list.add(l);
        list.sort(Comparator.comparingInt(x -> x.priority.ordinal()));   // stable: keeps registration order
        listeners = list.toArray(new Listener[0]);
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
        for (Method m : clazz.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            }
            Class<?> type = m.getParameterTypes()[0];
            Type filter = null;
            Type generic = m.getGenericParameterTypes()[0];
            if (GenericEvent.class.isAssignableFrom(type) && generic instanceof ParameterizedType pt) {
                Type arg = pt.getActualTypeArguments()[0];
                if (!(arg instanceof WildcardType)) filter = arg instanceof ParameterizedType p2 ? p2.getRawType() : arg;
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), type, filter, e -> invoke(m, receiver, e), target));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        Class<?> type = typeOf(consumer);
        add(new Listener(priority, receiveCancelled, type, null, (Consumer<Event>) consumer, consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, eventType, null, (Consumer<Event>) consumer, consumer));
    }

    /** The event class of a consumer whose class declares Consumer&lt;X&gt;; null for lambdas (erased). */
    private static Class<?> typeOf(Consumer<?> consumer) {
        for (Type t : consumer.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType pt && pt.getRawType() == Consumer.class
                    && pt.getActualTypeArguments()[0] instanceof Class<?> c && Event.class.isAssignableFrom(c)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.eventType != null && !l.eventType.isInstance(event)) continue;
            if (l.genericFilter != null
                    && !(event instanceof GenericEvent<?> ge && l.genericFilter.equals(ge.getGenericType()))) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.eventType != null) {
                l.invoker.accept(event);
            } else {
                probe(l, event);
            }
        }
        return event.isCanceled();
    }

    /**
     * A lambda's parameter type is erased, but its generated accept() casts the event to that type
     * before calling the body. A ClassCastException raised by that cast (top frame here or in the
     * lambda class) means the listener does not take this event class; the answer is cached per class.
     */
    private static void probe(Listener l, Event event) {
        Boolean known = l.accepts.get(event.getClass());
        if (Boolean.FALSE.equals(known)) return;
        try {
            l.invoker.accept(event);
            l.accepts.put(event.getClass(), Boolean.TRUE);
        } catch (ClassCastException cce) {
            if (known == null && isCastOfArgument(cce)) {
                l.accepts.put(event.getClass(), Boolean.FALSE);
                return;
            }
            throw cce;
        }
    }

    private static boolean isCastOfArgument(ClassCastException cce) {
        StackTraceElement[] st = cce.getStackTrace();
        if (st.length == 0) return true;
        String top = st[0].getClassName();
        return top.equals(EventBus.class.getName()) || top.contains("$$Lambda");
    }

    @Override
    public String toString() { return "EventBus[" + name + "]"; }
}
