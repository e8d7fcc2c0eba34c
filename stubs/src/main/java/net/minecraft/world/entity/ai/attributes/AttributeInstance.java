// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeInstance): only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** A base value plus modifiers by UUID; getValue applies ADDITION, then MULTIPLY_BASE, then MULTIPLY_TOTAL. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifierById = new LinkedHashMap<>();
    private final Set<AttributeModifier> permanentModifiers = new LinkedHashSet<>();
    private double baseValue;
    private final Consumer<AttributeInstance> onDirty;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.m_22082_();
    }

    /** getAttribute */
    public Attribute m_22099_() { return attribute; }

    /** setBaseValue */
    public void m_22100_(double value) {
        if (value != baseValue) {
            baseValue = value;
            onDirty.accept(this);
        }
    }

    /** getModifier */
    @Nullable
    public AttributeModifier m_22111_(UUID id) { return modifierById.get(id); }

    private void addModifier(AttributeModifier modifier) {
        if (modifierById.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onDirty.accept(this);
    }

    /** addTransientModifier */
    public void m_22118_(AttributeModifier modifier) { addModifier(modifier); }

    /** addPermanentModifier */
    public void m_22125_(AttributeModifier modifier) {
        addModifier(modifier);
        permanentModifiers.add(modifier);
    }

    /** removeModifier(AttributeModifier) */
    public void m_22130_(AttributeModifier modifier) {
        if (modifierById.remove(modifier.m_22209_()) != null) {
            permanentModifiers.remove(modifier);
            onDirty.accept(this);
        }
    }

    /** removeModifier(UUID) */
    public void m_22120_(UUID id) {
        AttributeModifier modifier = modifierById.get(id);
        if (modifier != null) m_22130_(modifier);
    }

    private Collection<AttributeModifier> byOperation(AttributeModifier.Operation op) {
        return modifierById.values().stream().filter(m -> m.m_22217_() == op).toList();
    }

    /** getValue */
    public double m_22135_() {
        // Recomputed on every call rather than cached until the next change as in Minecraft; the
        // result is the same.
        double base = baseValue;
        for (AttributeModifier m : byOperation(AttributeModifier.Operation.ADDITION)) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : byOperation(AttributeModifier.Operation.MULTIPLY_BASE)) value += base * m.m_22218_();
        for (AttributeModifier m : byOperation(AttributeModifier.Operation.MULTIPLY_TOTAL)) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }

    /** save */
    public CompoundTag m_22136_() {
        CompoundTag tag = new CompoundTag();
        // Stores the description id as Name, unlike Minecraft, which stores the attribute's
        // registry id.
        tag.m_128359_("Name", attribute.m_22087_());
        tag.m_128347_("Base", baseValue);
        if (!permanentModifiers.isEmpty()) {
            ListTag list = new ListTag();
            for (AttributeModifier m : permanentModifiers) list.add(m.m_22219_());
            tag.m_128365_("Modifiers", list);
        }
        return tag;
    }

    /** load */
    public void m_22113_(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        if (tag.m_128425_("Modifiers", 9)) {
            ListTag list = tag.m_128437_("Modifiers", 10);
            for (int i = 0; i < list.size(); i++) {
                AttributeModifier m = AttributeModifier.m_22212_(list.m_128728_(i));
                modifierById.put(m.m_22209_(), m);
                permanentModifiers.add(m);
            }
        }
        onDirty.accept(this);
    }
}
