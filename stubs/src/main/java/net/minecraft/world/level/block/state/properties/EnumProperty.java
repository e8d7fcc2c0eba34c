// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.EnumProperty): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        // Unlike Minecraft, which throws when two values share one serialized name, this stub
        // accepts such duplicates.
        this.values = List.copyOf(values);
    }

    /** create(name, class) */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    @Override
    public Collection<T> m_6908_() { return values; }

    @Override
    public String m_6940_(T value) { return value.m_7912_(); }

    @Override
    public Optional<T> m_6215_(String name) {
        for (T v : values) if (v.m_7912_().equals(name)) return Optional.of(v);
        return Optional.empty();
    }
}
