// Stand-in for MCA Reborn (forge.net.mca.entity.VillagerEntityMCA): a plain villager mob under the class name and entity
// types (mca:male_villager, mca:female_villager) the mod's MCA bridge looks for. Registered only when the host marks MCA
// present (ModList.get().markLoaded("mca")) and calls registerIfPresent() before the mod loads. MCA's own sound events
// are not here: its welcome and surprised sounds play under the plain ids mca:stand_in.welcome and mca:stand_in.surprised.
package forge.net.mca.entity;

import forge.net.mca.entity.ai.brain.VillagerBrain;
import forge.net.mca.entity.ai.relationship.Personality;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

public class VillagerEntityMCA extends PathfinderMob implements VillagerLike {
    public static final String MOD_ID = "mca";

    public static EntityType<VillagerEntityMCA> MALE_VILLAGER;
    public static EntityType<VillagerEntityMCA> FEMALE_VILLAGER;

    private static final SoundEvent WELCOME = SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "stand_in.welcome"));
    private static final SoundEvent SURPRISED = SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "stand_in.surprised"));

    private final VillagerBrain brain = new VillagerBrain();

    public VillagerEntityMCA(EntityType<? extends VillagerEntityMCA> type, Level level) {
        super(type, level);
        Personality[] all = Personality.values();
        brain.setPersonality(all[Math.floorMod(m_20148_().hashCode(), all.length - 1)]);
    }

    @Override
    public VillagerBrain getVillagerBrain() { return brain; }

    // MCA overrides these (its interaction menu and leash rules); here they keep the vanilla behaviour, so that
    // the mixins that inject into them have a method of this class to go into. A right-click is welcomed first.
    @Override
    protected net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return super.m_6071_(player, hand);
    }

    @Override
    public net.minecraft.world.InteractionResult m_7111_(net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.Vec3 vec, net.minecraft.world.InteractionHand hand) {
        playWelcomeSound();
        return super.m_7111_(player, vec, hand);
    }

    @Override
    public boolean m_6573_(net.minecraft.world.entity.player.Player player) {
        return super.m_6573_(player);
    }

    /** hurt: a villager that is hurt is surprised */
    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) playSurprisedSound();
        return hurt;
    }

    public final void playWelcomeSound() { m_5496_(WELCOME, 1.0F, 1.0F); }

    public final void playSurprisedSound() { m_5496_(SURPRISED, 1.0F, 1.0F); }

    public static AttributeSupplier.Builder createVillagerAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22279_, 0.5D);
    }

    /**
     * Host: when MCA is marked present, register the two villager types (and their attributes). Call before the mod
     * loads; returns false (and registers nothing) when MCA is not marked present.
     */
    public static synchronized boolean registerIfPresent() {
        if (!ModList.get().isLoaded(MOD_ID)) return false;
        if (MALE_VILLAGER != null) return true;
        MALE_VILLAGER = register("male_villager");
        FEMALE_VILLAGER = register("female_villager");
        return true;
    }

    private static EntityType<VillagerEntityMCA> register(String name) {
        EntityType<VillagerEntityMCA> type = EntityType.Builder.<VillagerEntityMCA>m_20704_(VillagerEntityMCA::new, MobCategory.CREATURE)
            .m_20699_(0.6F, 2.0F).m_20702_(10).m_20712_(MOD_ID + ":" + name);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, new ResourceLocation(MOD_ID, name), type);
        DefaultAttributes.put(type, createVillagerAttributes().m_22265_());
        return type;
    }
}
