/*
 * Declares each entity type of the mod as a RegistryObject on one DeferredRegister, so each type
 * is built by its supplier when Forge runs entity-type registration, not when the class loads.
 * Entries take effect only after ENTITIES is registered on the mod event bus, and a field's get()
 * is valid only after that, as NpcFishingBobber.create relies on. Every CREATURE entry — damsels,
 * kidnappers, slave trader, maid, master and labor guard — uses the same builder chain with 0.6f,
 * 1.8f, 80, 3 and setShouldReceiveVelocityUpdates(true). The three MISC entries (rope arrow,
 * kidnap bomb and fishing bobber) each use their own numbers.
 */
package com.renmevio.remake.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * ModEntities - Entity type registry using DeferredRegister
 *
 * <p>This class handles all entity type registrations required by the Forge
 * registry system. All custom entities must be registered here before use.</p>
 *
 * @see EntityKidnapper for kidnapper implementation
 * @see EntityDamsel for damsel implementation
 */
public class ModEntities {

    /**
     * Registers under the "renmevio" namespace, the same one the entity textures use. Each entry's
     * supplier builds its type when the registry fires, not when this class loads.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "renmevio");

    /**
     * The registry name "damsel" is also the string passed to m_20712_; each entry here keeps
     * those two strings identical.
     */
    public static final RegistryObject<EntityType<EntityDamsel>> DAMSEL =
        ENTITIES.register("damsel", () ->
            EntityType.Builder.m_20704_(EntityDamsel::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("damsel"));

    /**
     * This is a separate type with its own constructor reference, built with the same arguments as
     * DAMSEL.
     */
    public static final RegistryObject<EntityType<EntityDamselShiny>>
        DAMSEL_SHINY = ENTITIES.register("damsel_shiny", () ->
            EntityType.Builder.m_20704_(EntityDamselShiny::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("damsel_shiny"));

    /**
     * It shares the CREATURE arguments; the elite, merchant and archer entries below are separate
     * types registered the same way.
     */
    public static final RegistryObject<EntityType<EntityKidnapper>> KIDNAPPER =
        ENTITIES.register("kidnapper", () ->
            EntityType.Builder.m_20704_(EntityKidnapper::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("kidnapper"));

    /**
     * A distinct registry entry, so an elite kidnapper is a different type from KIDNAPPER even
     * though their builder numbers match.
     */
    public static final RegistryObject<EntityType<EntityKidnapperElite>>
        KIDNAPPER_ELITE = ENTITIES.register("kidnapper_elite", () ->
            EntityType.Builder.m_20704_(
                EntityKidnapperElite::new,
                MobCategory.CREATURE
            )
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("kidnapper_elite"));

    /**
     * Same CREATURE chain as the other kidnapper entries, registered as "kidnapper_merchant".
     */
    public static final RegistryObject<EntityType<EntityKidnapperMerchant>>
        KIDNAPPER_MERCHANT = ENTITIES.register("kidnapper_merchant", () ->
            EntityType.Builder.m_20704_(
                EntityKidnapperMerchant::new,
                MobCategory.CREATURE
            )
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("kidnapper_merchant"));

    /**
     * Same CREATURE chain, registered as "kidnapper_archer".
     */
    public static final RegistryObject<EntityType<EntityKidnapperArcher>>
        KIDNAPPER_ARCHER = ENTITIES.register("kidnapper_archer", () ->
            EntityType.Builder.m_20704_(
                EntityKidnapperArcher::new,
                MobCategory.CREATURE
            )
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("kidnapper_archer"));

    /**
     * The explicit type argument on m_20704_ pins the builder's type for the constructor
     * reference; the CREATURE entries leave it to inference from the field type. This entry has no
     * setShouldReceiveVelocityUpdates call.
     */
    public static final RegistryObject<EntityType<EntityRopeArrow>> ROPE_ARROW =
        ENTITIES.register("rope_arrow", () ->
            EntityType.Builder.<EntityRopeArrow>m_20704_(
                EntityRopeArrow::new,
                MobCategory.MISC
            )
                .m_20699_(0.5f, 0.5f)
                .m_20702_(4)
                .m_20717_(20)
                .m_20712_("rope_arrow"));

    /**
     * This is the only entry whose chain includes m_20719_(), and it uses 0.98f for both of its
     * first two builder arguments.
     */
    public static final RegistryObject<EntityType<EntityKidnapBomb>>
        KIDNAP_BOMB_ENTITY = ENTITIES.register("kidnap_bomb_entity", () ->
            EntityType.Builder.<EntityKidnapBomb>m_20704_(
                EntityKidnapBomb::new,
                MobCategory.MISC
            )
                .m_20699_(0.98f, 0.98f)
                .m_20702_(10)
                .m_20717_(10)
                .m_20719_()
                .m_20712_("kidnap_bomb_entity"));

    /**
     * It shares the CREATURE arguments used by the damsel and kidnapper entries.
     */
    public static final RegistryObject<EntityType<EntitySlaveTrader>>
        SLAVE_TRADER = ENTITIES.register("slave_trader", () ->
            EntityType.Builder.m_20704_(EntitySlaveTrader::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("slave_trader"));

    // Maid NPC
    public static final RegistryObject<EntityType<EntityMaid>> MAID =
        ENTITIES.register("maid", () ->
            EntityType.Builder.m_20704_(EntityMaid::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("maid"));

    // Master NPC
    public static final RegistryObject<EntityType<EntityMaster>> MASTER =
        ENTITIES.register("master", () ->
            EntityType.Builder.m_20704_(EntityMaster::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("master"));

    // Labor Guard NPC
    public static final RegistryObject<EntityType<EntityLaborGuard>>
        LABOR_GUARD = ENTITIES.register("labor_guard", () ->
            EntityType.Builder.m_20704_(EntityLaborGuard::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(80)
                .m_20717_(3)
                .setShouldReceiveVelocityUpdates(true)
                .m_20712_("labor_guard"));

    // NPC Fishing Bobber visual entity
    public static final RegistryObject<EntityType<NpcFishingBobber>>
        NPC_FISHING_BOBBER = ENTITIES.register("npc_fishing_bobber", () ->
            EntityType.Builder.<NpcFishingBobber>m_20704_(
                NpcFishingBobber::new,
                MobCategory.MISC
            )
                .m_20699_(0.25f, 0.25f)
                .m_20702_(64)
                .m_20717_(5)
                .m_20712_("npc_fishing_bobber"));
}
