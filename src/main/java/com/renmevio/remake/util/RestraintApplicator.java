package com.renmevio.remake.util;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.IHasResistance;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * SERVER-SIDE ONLY: Helper methods to equip restraints on entities.
 */
public final class RestraintApplicator {

    /**
     * Static helpers only; every apply method looks up the kidnap state itself and returns false
     * rather than throwing when it is missing.
     */
    private RestraintApplicator() {
    } // Utility class

    /**
     * SERVER-SIDE: Equip bind on an entity.
     * Equips a copy of the bind item.
     *
     * <p>
     * WARNING: Only call on server side!
     * </p>
     *
     * @param target The entity to equip (must have I_Kidnapped state)
     * @param bind   The bind item template (will be copied)
     * @return true if equipped successfully, false if entity has no I_Kidnapped
     *         state, bind is empty, or entity is already tied up
     */
    public static boolean applyBind(LivingEntity target, ItemStack bind) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        // A null state, a null bind or an empty bind all give false without touching the entity.
        if (state != null && bind != null && !bind.m_41619_()) {
            // Refuse re-equipping if already tied up
            if (state.isRenmeVio()) {
                // An existing bind is never replaced or tightened here; applyOrTightenBind handles
                // that case.
                return false;
            }
            // A copy is equipped, so the caller's template stack stays unchanged and can be reused
            // for further targets.
            state.putBindOn(bind.m_41777_());
            return true;
        }
        return false;
    }

    /**
     * SERVER-SIDE: Equip or TIGHTEN bind on an entity.
     *
     * <p>
     * If entity has no bind: equips new bind
     * </p>
     * <p>
     * If entity already has a bind: resets resistance to max (makes it harder to
     * escape)
     * </p>
     *
     * <p>
     * WARNING: Only call on server side!
     * </p>
     *
     * @param target The entity (must have I_Kidnapped state)
     * @param bind   The bind item template to apply (only used if no bind
     *               equipped)
     * @return true if bind was equipped or tightened, false otherwise
     */
    public static boolean applyOrTightenBind(LivingEntity target, ItemStack bind) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        // Without kidnap state there is nothing to equip or tighten, whatever bind is passed.
        if (state == null) {
            return false;
        }

        ItemStack currentBind = state.getCurrentBind();

        // The worn bind is checked first because only an unbound entity needs the template. A null
        // or empty bind argument is therefore accepted when a bind is already worn.
        if (currentBind.m_41619_()) {
            // No bind - equip normal one
            if (bind != null && !bind.m_41619_()) {
                state.putBindOn(bind.m_41777_());
                return true;
            } else {
                return false;
            }
        }

        // Already has bind - tighten it (reset resistance to max)
        if (currentBind.m_41720_() instanceof ItemBind bindItem) {
            // Tightening restores the item's base resistance for this target through the state.
            // The bind argument is ignored on this path.
            int maxResistance = bindItem.getBaseResistance(target);
            state.setCurrentBindResistance(maxResistance);
            return true;
        }

        // A worn stack whose item is not an ItemBind is left as it is and reported as false.
        return false;
    }

    /**
     * Tighten an existing bind on an entity (reset resistance to max).
     *
     * @param state I_Kidnapped state of the target
     * @param prisoner The entity being tightened
     * @return true if bind was tightened, false if no bind equipped
     */
    public static boolean tightenBind(I_Kidnapped state, LivingEntity prisoner) {
        // This takes the state directly instead of looking it up, so a null here means the
        // caller's lookup failed; it just returns false.
        if (state == null) {
            return false;
        }

        ItemStack bind = state.getCurrentBind();
        if (bind.m_41619_()) {
            return false;
        }

        // Any IHasResistance item qualifies, not only ItemBind, and the resistance is written onto
        // the worn stack itself.
        if (bind.m_41720_() instanceof IHasResistance resistItem) {
            int baseResistance = resistItem.getBaseResistance(prisoner);
            resistItem.setCurrentResistance(bind, baseResistance);

            // Notify player
            if (prisoner instanceof ServerPlayer serverPlayer) {
                // Only server players get the chat notice; other entities are tightened silently.
                // The message goes out after the resistance has already been reset.
                serverPlayer.m_213846_(Component
                        .m_237113_("Your restraints have been tightened!")
                        .m_130940_(ChatFormatting.RED));
            }

            RenmeVioMod.LOGGER.debug("[RestraintApplicator] Tightened {}'s binds (resistance reset to {})",
                prisoner.m_7755_().getString(), baseResistance);
            return true;
        }

        return false;
    }

    /**
     * SERVER-SIDE: Equip gag on an entity.
     * Equips a copy of the gag item.
     *
     * <p>
     * WARNING: Only call on server side!
     * </p>
     *
     * @param target The entity to equip (must have I_Kidnapped state)
     * @param gag    The gag item template (will be copied)
     * @return true if equipped successfully, false if entity has no I_Kidnapped
     *         state, gag is empty, or entity is already gagged
     */
    public static boolean applyGag(LivingEntity target, ItemStack gag) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state != null && gag != null && !gag.m_41619_()) {
            // Refuse if already gagged
            if (state.isGagged()) {
                // An existing gag is never swapped out here.
                return false;
            }
            state.putGagOn(gag.m_41777_());
            return true;
        }
        return false;
    }

    /**
     * SERVER-SIDE: Equip gag if no gag is currently equipped.
     * Will NOT overwrite existing gag.
     *
     * @param target The entity to equip (must have I_Kidnapped state)
     * @param gag    The gag item template (will be copied)
     * @return true if equipped, false if gag already exists or error
     */
    public static boolean applyGagIfMissing(LivingEntity target, ItemStack gag) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state != null && gag != null && !gag.m_41619_()) {
            ItemStack currentGag = state.getCurrentGag();

            // This variant decides by whether the stored gag stack is empty rather than by
            // isGagged(), so it follows the worn item directly.
            if (!currentGag.m_41619_()) {
                return false; // Already has gag
            }

            state.putGagOn(gag.m_41777_());
            return true;
        }
        return false;
    }

    /**
     * SERVER-SIDE: Equip blindfold on an entity.
     * Equips a copy of the blindfold item.
     *
     * <p>
     * WARNING: Only call on server side!
     * </p>
     *
     * @param target     The entity to equip (must have I_Kidnapped state)
     * @param blindfold The blindfold item template (will be copied)
     * @return true if equipped successfully, false if entity has no I_Kidnapped
     *         state, blindfold is empty, or entity is already blindfolded
     */
    public static boolean applyBlindfold(LivingEntity target, ItemStack blindfold) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state != null && blindfold != null && !blindfold.m_41619_()) {
            // Refuse if already blindfolded
            if (state.isBlindfolded()) {
                // An existing blindfold is never swapped out here.
                return false;
            }
            state.putBlindfoldOn(blindfold.m_41777_());
            return true;
        }
        return false;
    }

    /**
     * SERVER-SIDE: Equip blindfold if no blindfold is currently equipped.
     * Will NOT overwrite existing blindfold.
     *
     * @param target     The entity to equip (must have I_Kidnapped state)
     * @param blindfold The blindfold item template (will be copied)
     * @return true if equipped, false if blindfold already exists or error
     */
    public static boolean applyBlindfoldIfMissing(LivingEntity target, ItemStack blindfold) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state != null && blindfold != null && !blindfold.m_41619_()) {
            ItemStack currentBlindfold = state.getCurrentBlindfold();

            // As with applyGagIfMissing, the test is the stored blindfold stack, not
            // isBlindfolded().
            if (!currentBlindfold.m_41619_()) {
                return false; // Already has blindfold
            }

            state.putBlindfoldOn(blindfold.m_41777_());
            return true;
        }
        return false;
    }

    /**
     * SERVER-SIDE: Equip mittens on an entity.
     * Equips a copy of the mittens item.
     *
     * <p>
     * WARNING: Only call on server side!
     * </p>
     *
     * @param target The entity to equip (must have I_Kidnapped state)
     * @param mittens The mittens item template (will be copied)
     * @return true if equipped successfully, false if entity has no I_Kidnapped
     *         state, mittens is empty, or entity already has mittens
     */
    public static boolean applyMittens(LivingEntity target, ItemStack mittens) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state != null && mittens != null && !mittens.m_41619_()) {
            // Refuse if already has mittens
            if (state.hasMittens()) {
                return false;
            }
            // Same copy-on-equip rule as the other apply methods; the template keeps no link to
            // the worn mittens.
            state.putMittensOn(mittens.m_41777_());
            return true;
        }
        return false;
    }

    /**
     * SERVER-SIDE: Equip earplugs on an entity.
     * Equips a copy of the earplugs item.
     *
     * <p>
     * WARNING: Only call on server side!
     * </p>
     *
     * @param target The entity to equip (must have I_Kidnapped state)
     * @param earplugs The earplugs item template (will be copied)
     * @return true if equipped successfully, false if entity has no I_Kidnapped
     *         state, earplugs is empty, or entity already has earplugs
     */
    public static boolean applyEarplugs(LivingEntity target, ItemStack earplugs) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state != null && earplugs != null && !earplugs.m_41619_()) {
            // Refuse if already has earplugs
            if (state.hasEarplugs()) {
                return false;
            }
            // Same copy-on-equip rule as the other apply methods.
            state.putEarplugsOn(earplugs.m_41777_());
            return true;
        }
        return false;
    }

    /**
     * SERVER-SIDE: Equip collar on an entity.
     * Equips a copy of the collar item.
     *
     * <p>
     * This overload allows specifying the collar owner.
     * </p>
     *
     * <p>
     * WARNING: Only call on server side!
     * </p>
     *
     * @param target     The entity to equip (must have I_Kidnapped state)
     * @param collar    The collar item template (will be copied)
     * @param ownerUUID The owner UUID (can be null for ownerless collars)
     * @param ownerName The owner name for display (can be null)
     * @return true if equipped successfully, false if entity has no I_Kidnapped
     *         state, collar is empty, or entity already has collar
     */
    public static boolean applyCollar(LivingEntity target, ItemStack collar, @Nullable UUID ownerUUID, @Nullable String ownerName) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state != null && collar != null && !collar.m_41619_()) {
            // Refuse if already has collar
            if (state.hasCollar()) {
                // An existing collar, together with its owners, is never replaced.
                return false;
            }

            // Clone collar to avoid modifying the template
            ItemStack collarCopy = collar.m_41777_();

            // Add owner to the copied collar
            if (ownerUUID != null && collarCopy.m_41720_() instanceof ItemCollar collarItem) {
                // The owner goes onto the copy before it is equipped, so the worn collar carries
                // it and the template does not. A null ownerUUID adds no owner even if a name is
                // given. A null name is stored as "Unknown". Items that are not ItemCollar get no
                // owner at all.
                collarItem.addOwner(collarCopy, ownerUUID, ownerName != null ? ownerName : "Unknown");
            }

            state.putCollarOn(collarCopy);

            return true;
        }
        return false;
    }

    /**
     * SERVER-SIDE: Equip collar on an entity (without owner).
     * Equips a copy of the collar item.
     *
     * <p>
     * WARNING: Only call on server side!
     * </p>
     *
     * @param target The entity to equip (must have I_Kidnapped state)
     * @param collar The collar item template (will be copied)
     * @return true if equipped successfully, false if entity has no I_Kidnapped
     *         state, collar is empty, or entity already has collar
     */
    public static boolean applyCollar(LivingEntity target, ItemStack collar) {
        // Same checks as the four-argument form, and the equipped collar is ownerless.
        return applyCollar(target, collar, null, null);
    }

    /**
     * SERVER-SIDE: Check if an entity has any restraint equipped.
     * Consolidates isRenmeVio() || isGagged() || isBlindfolded() || hasMittens() || hasEarplugs() || hasCollar()
     *
     * @param target The entity to check
     * @return true if entity has any restraint, false if not kidnapped or no
     *         restraints
     */
    public static boolean hasAnyRestraint(LivingEntity target) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(target);
        if (state == null) {
            return false;
        }
        // A collar alone counts as a restraint, so a collared but otherwise free entity returns
        // true.
        return state.isRenmeVio() || state.isGagged() || state.isBlindfolded() || state.hasMittens() || state.hasEarplugs() || state.hasCollar();
    }

    /**
     * SERVER-SIDE: Get the I_Kidnapped state of an entity.
     * Wrapper around KidnappedHelper.
     *
     * @param target The entity
     * @return I_Kidnapped instance or null if none
     */
    @Nullable
    public static I_Kidnapped getState(LivingEntity target) {
        // May return null for entities without kidnap state; callers must check before use.
        return KidnappedHelper.getKidnappedState(target);
    }
}
