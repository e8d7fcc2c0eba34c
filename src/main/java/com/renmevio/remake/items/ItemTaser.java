/*
 * A single-stack melee weapon with 64 durability that adds 5 to Attributes.f_22281_ in the main
 * hand and applies two effects to what it hits. On each m_7579_ call it plays the electric shock
 * sound at the target, applies f_19597_ and f_19613_ for the config taserStunDuration at amplifier
 * 0, and costs one durability. The attribute bonus comes from a map built once in the constructor
 * and returned only for the main-hand slot.
 */
package com.renmevio.remake.items;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.ModSounds;

import java.util.UUID;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemTaser extends Item {

    /**
     * A fixed UUID, so the modifier is identical every time the map is handed out.
     */
    private static final UUID ATTACK_DAMAGE_UUID = UUID.fromString(
        "CB3F55D3-645C-4F38-A497-9C13A33DB5CF"
    );
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ItemTaser() {
        super(new Item.Properties().m_41487_(1).m_41503_(64));

        ImmutableMultimap.Builder<
            Attribute,
            AttributeModifier
        > builder = ImmutableMultimap.builder();
        builder.put(
            Attributes.f_22281_,
            new AttributeModifier(
                ATTACK_DAMAGE_UUID,
                "Weapon modifier",
                5.0,
                AttributeModifier.Operation.ADDITION
            )
        );
        // Built once and immutable, so every main-hand query shares this same map instance.
        this.defaultModifiers = builder.build();
    }

    public boolean m_7579_(
        ItemStack stack,
        LivingEntity target,
        LivingEntity attacker
    ) {
        target
            .m_9236_()
            .m_5594_(
                null,
                target.m_20183_(),
                ModSounds.ELECTRIC_SHOCK.get(),
                SoundSource.HOSTILE,
                1.0F,
                1.0F
            );
        // Both effects use the same config value, so they start and end together.
        int duration = ModConfig.SERVER.taserStunDuration.get();
        target.m_7292_(
            new MobEffectInstance(MobEffects.f_19597_, duration, 0)
        );
        target.m_7292_(
            new MobEffectInstance(MobEffects.f_19613_, duration, 0)
        );

        // Costs one durability per hit. The callback passes the main-hand slot.
        stack.m_41622_(1, attacker, e ->
            e.m_21166_(EquipmentSlot.MAINHAND)
        );
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(
        EquipmentSlot slot
    ) {
        // Every other slot gets the inherited modifiers, so the bonus applies only while the taser
        // is held in the main hand.
        return slot == EquipmentSlot.MAINHAND
            ? this.defaultModifiers
            : super.m_7167_(slot);
    }
}
