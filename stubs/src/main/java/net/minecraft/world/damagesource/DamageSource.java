// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSource): a damage type with the
// entities behind it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final DamageType type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> typeKey, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(typeKey, directEntity, causingEntity, null);
    }

    /**
     * The position is dropped, unlike vanilla, which keeps it for getSourcePosition.
     */
    public DamageSource(ResourceKey<DamageType> typeKey, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.typeKey = typeKey;
        this.type = DamageTypes.type(typeKey);
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> typeKey, @Nullable Entity entity) {
        this(typeKey, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> typeKey) {
        this(typeKey, null, null);
    }

    /** getLocalizedDeathMessage */
    public Component m_6157_(LivingEntity victim) {
        String key = "death.attack." + type.msgId();
        Entity by = causingEntity == null ? directEntity : causingEntity;
        // Omits vanilla's ".item" message, used when the causing living entity holds a
        // custom-named item.
        if (by != null) return Component.m_237110_(key, victim.m_5446_(), by.m_5446_());
        LivingEntity credit = victim.m_21232_();
        return credit != null ? Component.m_237110_(key + ".player", victim.m_5446_(), credit.m_5446_()) : Component.m_237110_(key, victim.m_5446_());
    }

    /** getEntity: the entity responsible */
    @Nullable
    public Entity m_7639_() { return causingEntity; }

    /** is(ResourceKey) */
    public boolean m_276093_(ResourceKey<DamageType> key) { return typeKey.equals(key); }

    @Override
    public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
