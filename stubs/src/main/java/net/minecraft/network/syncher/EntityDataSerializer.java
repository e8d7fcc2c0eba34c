// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataSerializer): only what the mod uses.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** How a synched value is copied (the stand-in keeps both sides in one JVM, so no wire format is needed). */
public interface EntityDataSerializer<T> {
    /** copy */
    T m_7020_(T value);

    /** createAccessor */
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }

    static <T> EntityDataSerializer<T> simple(UnaryOperator<T> copy) {
        return copy::apply;
    }
}
