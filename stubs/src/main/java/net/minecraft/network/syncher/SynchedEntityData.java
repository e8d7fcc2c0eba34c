// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.SynchedEntityData): only what the mod uses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

/** An entity's synched values by accessor id; set() tells the entity when a value changes. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> itemsById = new LinkedHashMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: ids are handed out per class, continuing after the highest id of its superclasses. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ENTITY_ID_POOL) {
            int id;
            if (ENTITY_ID_POOL.containsKey(clazz)) {
                id = ENTITY_ID_POOL.get(clazz) + 1;
            } else {
                int last = -1;
                for (Class<?> c = clazz.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    Integer i = ENTITY_ID_POOL.get(c);
                    if (i != null) { last = i; break; }
                }
                id = last + 1;
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            ENTITY_ID_POOL.put(clazz, id);
            return serializer.m_135021_(id);
        }
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (itemsById.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        itemsById.put(id, new DataItem<>(key, value));
    }

    /** hasItem (plain helper) */
    public boolean hasItem(EntityDataAccessor<?> key) {
        return itemsById.containsKey(key.m_135015_());
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> key) {
        DataItem<T> item = (DataItem<T>) itemsById.get(key.m_135015_());
        if (item == null) throw new IllegalStateException("Unknown data key " + key + " for " + entity.getClass().getName());
        return item;
    }

    /** get */
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return getItem(key).value;
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = getItem(key);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            isDirty = true;
            entity.m_7350_(key);
        }
    }

    public <T> T get(EntityDataAccessor<T> key) { return m_135370_(key); }

    public <T> void define(EntityDataAccessor<T> key, T value) { m_135372_(key, value); }

    public <T> void set(EntityDataAccessor<T> key, T value) { m_135381_(key, value); }

    /** Plain helper: copy every value from another entity's data (used when the client mirror follows the server). */
    public void copyFrom(SynchedEntityData other) {
        for (Map.Entry<Integer, DataItem<?>> e : other.itemsById.entrySet()) {
            if (itemsById.containsKey(e.getKey())) copyItem(e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void copyItem(DataItem<T> from) {
        DataItem<T> mine = (DataItem<T>) itemsById.get(from.accessor.m_135015_());
        set(mine.accessor, from.accessor.m_135016_().m_7020_(from.value));
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }
}
