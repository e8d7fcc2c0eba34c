// Stand-in for Forge 47 (net.minecraftforge.client.model.data.ModelData): only what the mod uses; an immutable property map.
package net.minecraftforge.client.model.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An immutable property map filled through Builder; unlike Forge's ModelData it has no derive, has
 * or getProperties.
 */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) { this.properties = properties; }

    public static Builder builder() { return new Builder(null); }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) properties.get(property); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties = new HashMap<>();

        private Builder(ModelData parent) { if (parent != null) properties.putAll(parent.properties); }

        public <T> Builder with(ModelProperty<T> property, T value) {
            if (!property.test(value)) throw new IllegalArgumentException("Value " + value + " is invalid for property " + property);
            properties.put(property, value);
            return this;
        }

        public ModelData build() { return new ModelData(Collections.unmodifiableMap(new HashMap<>(properties))); }
    }
}
