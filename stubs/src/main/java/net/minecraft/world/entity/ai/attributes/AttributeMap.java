// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeMap): only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** An entity's attribute instances, created from its type's supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        for (Map.Entry<Attribute, Double> e : supplier.values().entrySet()) {
            // Change notices are dropped, unlike Minecraft, whose map records changed attributes
            // to sync them.
            AttributeInstance inst = new AttributeInstance(e.getKey(), i -> {});
            inst.m_22100_(e.getValue());
            attributes.put(e.getKey(), inst);
        }
    }

    /** getInstance */
    @Nullable
    public AttributeInstance m_22146_(Attribute attribute) { return attributes.get(attribute); }

    /** getValue */
    public double m_22181_(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return inst.m_22135_();
    }

    /** save */
    public ListTag m_22180_() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : attributes.values()) list.add(inst.m_22136_());
        return list;
    }

    /** load */
    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            String name = tag.m_128461_("Name");
            for (AttributeInstance inst : attributes.values()) {
                // Matches by description id, unlike Minecraft, which looks the attribute up by
                // registry id.
                if (inst.m_22099_().m_22087_().equals(name)) inst.m_22113_(tag);
            }
        }
    }
}
