// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageTypes): keys of the vanilla damage types
// the mod and the stand-in use, with their types.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));
    Map<ResourceKey<DamageType>, DamageType> BY_KEY = new HashMap<>();

    ResourceKey<DamageType> GENERIC = Keys.key("generic", "generic", 0.0F);
    /** FALL */
    ResourceKey<DamageType> f_268671_ = Keys.key("fall", "fall", 0.0F);
    ResourceKey<DamageType> DROWN = Keys.key("drown", "drown", 0.0F);
    ResourceKey<DamageType> MAGIC = Keys.key("magic", "magic", 0.0F);
    ResourceKey<DamageType> MOB_ATTACK = Keys.key("mob_attack", "mob", 0.1F);
    ResourceKey<DamageType> PLAYER_ATTACK = Keys.key("player_attack", "player", 0.1F);
    ResourceKey<DamageType> ARROW = Keys.key("arrow", "arrow", 0.1F);
    ResourceKey<DamageType> EXPLOSION = Keys.key("explosion", "explosion", 0.1F);
    ResourceKey<DamageType> STARVE = Keys.key("starve", "starve", 0.0F);

    /** Plain helper: the type behind a key. */
    static DamageType type(ResourceKey<DamageType> key) {
        DamageType t = BY_KEY.get(key);
        // An unknown key gets a made-up type named after its path with no exhaustion, where
        // vanilla's registry lookup throws for a missing key.
        return t != null ? t : new DamageType(key.location().m_135815_(), 0.0F);
    }

    final class Keys {
        private Keys() {}

        static ResourceKey<DamageType> key(String id, String msgId, float exhaustion) {
            ResourceKey<DamageType> k = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", id));
            BY_KEY.put(k, new DamageType(msgId, exhaustion));
            return k;
        }
    }
}
