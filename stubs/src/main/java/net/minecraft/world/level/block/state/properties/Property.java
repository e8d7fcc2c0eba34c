// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.Property): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/**
 * Unlike Minecraft, which compares properties by class and name, this stub keeps identity equals
 * and hashCode.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /** getName */
    public String m_61708_() { return name; }

    /** getValueClass */
    public Class<T> m_61709_() { return clazz; }

    /** getPossibleValues */
    public abstract Collection<T> m_6908_();

    /** getName(value) */
    public abstract String m_6940_(T value);

    /** getValue(name) */
    public abstract Optional<T> m_6215_(String value);

    @Override
    public String toString() { return name; }
}
