package com.renmevio.remake.dispenser;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.EarplugsVariant;
import com.renmevio.remake.items.base.GagVariant;

import net.minecraft.world.level.block.DispenserBlock;

/**
 * Registers dispenser behaviors for all RenmeVio items.
 * Dispensers can place bondage items on kidnapped entities in front of them.
 *
 * Registered families: binds, gags (plus medical gag), blindfolds (plus hood),
 * collars, earplugs, clothes and the rope arrow.
 */
public class DispenserBehaviors {

    /**
     * Register all dispenser behaviors.
     */
    public static void register() {
        RenmeVioMod.LOGGER.info("[DispenserBehaviors] Registering dispenser behaviors...");

        registerBindBehaviors();
        registerGagBehaviors();
        registerBlindfoldBehaviors();
        registerCollarBehaviors();
        registerEarplugsBehaviors();
        registerClothesBehaviors();
        registerRopeArrowBehavior();

        RenmeVioMod.LOGGER.info("[DispenserBehaviors] Dispenser behaviors registered!");
    }

    // ========== BIND BEHAVIORS ==========

    /**
     * Register behaviors for all bind variants.
     */
    private static void registerBindBehaviors() {
        // One behavior instance is shared by every bind variant. It holds only its final item
        // class, check and action, so sharing it is fine.
        GenericBondageDispenseBehavior behavior =
            GenericBondageDispenseBehavior.forBind();

        // Register for all bind variants
        for (BindVariant variant : BindVariant.values()) {
            // Registration is keyed by item, so each variant needs its own entry. Because the loop
            // walks values(), a newly added BindVariant is covered automatically.
            DispenserBlock.m_52672_(
                ModItems.getBind(variant),
                behavior
            );
        }
    }

    // ========== GAG BEHAVIORS ==========

    /**
     * Register behaviors for all gag variants.
     */
    private static void registerGagBehaviors() {
        GenericBondageDispenseBehavior behavior =
            GenericBondageDispenseBehavior.forGag();

        // Register for all gag variants
        for (GagVariant variant : GagVariant.values()) {
            DispenserBlock.m_52672_(
                ModItems.getGag(variant),
                behavior
            );
        }
        // Also register the medical gag explicitly
        DispenserBlock.m_52672_(ModItems.MEDICAL_GAG.get(), behavior);
        // The medical gag is outside GagVariant but shares the gag behavior. It is
        // dispensed only onto ungagged targets and equipped through putGagOn. It must also be
        // an ItemGag instance, or isValidItem rejects it and it falls back to plain dispensing.
    }

    // ========== BLINDFOLD BEHAVIORS ==========

    /**
     * Register behaviors for all blindfold variants.
     */
    private static void registerBlindfoldBehaviors() {
        GenericBondageDispenseBehavior behavior =
            GenericBondageDispenseBehavior.forBlindfold();

        // Register for all blindfold variants
        for (BlindfoldVariant variant : BlindfoldVariant.values()) {
            DispenserBlock.m_52672_(
                ModItems.getBlindfold(variant),
                behavior
            );
        }
        // The hood (an ItemBlindfold outside BlindfoldVariant) is dispensed as a blindfold
        DispenserBlock.m_52672_(ModItems.HOOD.get(), behavior);
    }

    // ========== COLLAR BEHAVIORS ==========

    /**
     * Register behaviors for all collar types (4).
     */
    private static void registerCollarBehaviors() {
        // Collars are listed by hand, so a new collar item needs its own line here. Whatever its
        // type, it is refused if the target already has any collar.
        GenericBondageDispenseBehavior behavior =
            GenericBondageDispenseBehavior.forCollar();

        // Register all 4 collar items
        DispenserBlock.m_52672_(
            ModItems.CLASSIC_COLLAR.get(),
            behavior
        );
        DispenserBlock.m_52672_(
            ModItems.SHOCK_COLLAR.get(),
            behavior
        );
        DispenserBlock.m_52672_(
            ModItems.SHOCK_COLLAR_AUTO.get(),
            behavior
        );
        DispenserBlock.m_52672_(
            ModItems.GPS_COLLAR.get(),
            behavior
        );
    }

    // ========== EARPLUGS BEHAVIORS ==========

    /**
     * Register behaviors for all earplugs variants.
     */
    private static void registerEarplugsBehaviors() {
        GenericBondageDispenseBehavior behavior =
            GenericBondageDispenseBehavior.forEarplugs();

        // Register for all earplugs variants
        for (EarplugsVariant variant : EarplugsVariant.values()) {
            DispenserBlock.m_52672_(
                ModItems.getEarplugs(variant),
                behavior
            );
        }
    }

    // ========== CLOTHES BEHAVIORS ==========

    /**
     * Register behavior for clothes items.
     */
    private static void registerClothesBehaviors() {
        // Clothes use their own behavior instead of the generic factory, and only this single
        // clothes item is registered.
        DispenserBlock.m_52672_(
            ModItems.CLOTHES.get(),
            new ClothesDispenseBehavior()
        );
    }

    /**
     * Register RopeArrowDispenseBehavior for the rope arrow item.
     */
    private static void registerRopeArrowBehavior() {
        // The rope arrow is shot as a projectile rather than equipped onto an entity in front of
        // the dispenser.
        DispenserBlock.m_52672_(
            ModItems.ROPE_ARROW.get(),
            new RopeArrowDispenseBehavior()
        );
    }
}
