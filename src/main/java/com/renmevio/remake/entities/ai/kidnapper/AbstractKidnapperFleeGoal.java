package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.StuckDetector;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnapperAIHelper;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

/**
 * Classe abstraite pour les Goals de fuite des kidnappers.
 *
 * <p>Factorise la logique commune des Goals de fuite :
 * <ul>
 *   <li>Structure start/stop/canUse/canContinueToUse</li>
 *   <li>Logique de sélection de cible de fuite</li>
 *   <li>Détection de blocage (StuckDetector)</li>
 *   <li>Navigation vers la cible</li>
 *   <li>Vérification si la cible est atteinte</li>
 * </ul>
 *
 * <p>Les sous-classes définissent :
 * <ul>
 *   <li>Les conditions de démarrage/arrêt spécifiques</li>
 *   <li>Les paramètres de fuite (distance, durée, vitesse)</li>
 *   <li>Le comportement après la fuite</li>
 * </ul>
 */
public abstract class AbstractKidnapperFleeGoal extends Goal {

    protected final EntityKidnapper kidnapper;
    protected int fleeTimer;
    protected BlockPos startPos;
    protected BlockPos fleeTarget;
    protected final StuckDetector stuckDetector = new StuckDetector(40, 2);

    public AbstractKidnapperFleeGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.fleeTimer = 0;
        this.startPos = null;
        this.fleeTarget = null;
        // Only movement is claimed, so look control stays free for other goals.
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    // ========== Abstract Methods (to be implemented by subclasses) ==========

    /**
     * Retourne la vitesse de fuite.
     */
    protected abstract double getFleeSpeed();

    /**
     * Retourne la durée maximale de fuite en ticks.
     */
    protected abstract int getMaxFleeDuration();

    /**
     * Retourne la distance maximale avant d'arrêter la fuite.
     */
    protected abstract double getMaxFleeDistance();

    /**
     * Retourne le rayon de recherche pour trouver une cible de fuite.
     */
    protected abstract int getSearchRangeRadius();

    /**
     * Vérifie si la condition de captif est satisfaite.
     *
     * @return true si les conditions de démarrage sont remplies
     */
    protected abstract boolean checkCaptiveCondition();

    /**
     * Action à exécuter quand la fuite est terminée (timeout ou distance max).
     */
    protected abstract void onFleeComplete();

    /**
     * Hook pour le démarrage spécifique (log, dialogue, etc.).
     * Optionnel - ne fait rien par défaut.
     */
    protected void onStart() {
        // Default: do nothing
    }

    // ========== Common Implementation ==========

    @Override
    public boolean m_8036_() {
        // Vérifie si en mode GET_OUT
        if (!kidnapper.isGetOutState()) {
            return false;
        }

        // Vérifie la condition spécifique au captif
        if (!checkCaptiveCondition()) {
            return false;
        }

        // Ne fuit pas si on est tied up
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean m_8045_() {
        // Continue tant qu'on est en mode GET_OUT
        if (!kidnapper.isGetOutState()) {
            return false;
        }

        // The start conditions are re-checked every tick, so leaving GET_OUT state or being tied
        // up ends the flight at once.
        if (!checkCaptiveCondition()) {
            return false;
        }

        if (kidnapper.isRenmeVio()) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        this.fleeTimer = 0;
        // startPos must be set before selectFleeTarget, which uses it to bias the direction; the
        // tick also measures the distance limit from it.
        this.startPos = kidnapper.m_20183_();
        this.fleeTarget = null;
        this.stuckDetector.reset();

        // The hook runs before the first target is chosen.
        onStart();

        selectFleeTarget();
    }

    @Override
    public void m_8041_() {
        // Stop navigation
        kidnapper.m_21573_().m_26573_();

        // Clearing the fields makes the next start begin fresh; startPos stays null until then.
        this.fleeTimer = 0;
        this.startPos = null;
        this.fleeTarget = null;
        this.stuckDetector.reset();
    }

    @Override
    public void m_8037_() {
        fleeTimer++;

        // Check maximum distance
        double distanceFromStart = kidnapper.m_20183_().m_123331_(startPos);
        double maxDist = getMaxFleeDistance();
        // The value from start is compared against a squared limit: a max of 20 blocks gives 400.
        double maxDistSq = maxDist * maxDist;

        if (fleeTimer >= getMaxFleeDuration() || distanceFromStart >= maxDistSq) {
            // The goal keeps running, and calls this every tick, until one of the continuation
            // conditions fails.
            onFleeComplete();
            return;
        }

        // Select new target if needed
        if (this.fleeTarget == null || reachedFleeTarget()) {
            selectFleeTarget();
            // A new target resets the detector so progress is measured toward it.
            stuckDetector.reset();
        }

        // Update stuck detector
        stuckDetector.update(kidnapper);

        // Check if stuck
        if (stuckDetector.isStuck()) {
            if (stuckDetector.shouldTeleport()) {
                // Tried all detours - teleport to safe position
                if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                    BlockPos safePos = KidnapperAIHelper.findSafePosition(
                        serverLevel, kidnapper.m_20183_(), getSearchRangeRadius(), serverLevel.m_213780_()
                    );
                    // If no safe position is found nobody moves, but the detector is still reset
                    // below.
                    if (safePos != null) {
                        // Téléporter le kidnapper
                        kidnapper.m_6021_(
                            safePos.m_123341_() + 0.5,
                            safePos.m_123342_(),
                            safePos.m_123343_() + 0.5
                        );

                        // Téléporter aussi le captif si présent
                        I_Kidnapped captive = kidnapper.getCaptive();
                        // The captive is moved to the same spot so it is not left behind.
                        if (captive != null && captive.asLivingEntity().m_6084_()) {
                            captive.asLivingEntity().m_6021_(
                                safePos.m_123341_() + 0.5,
                                safePos.m_123342_(),
                                safePos.m_123343_() + 0.5
                            );
                        }

                        RenmeVioMod.LOGGER.debug("[AbstractKidnapperFleeGoal] {} teleported to {} to unblock flee",
                            kidnapper.getDamselName(), safePos.m_123344_());
                    }
                }
                stuckDetector.reset();
            } else {
                // Try detour
                if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                    BlockPos detour = stuckDetector.tryDetour(serverLevel, kidnapper.m_20183_(), 5);
                    if (detour != null) {
                        kidnapper.m_21573_().m_26519_(detour.m_123341_() + 0.5, detour.m_123342_(), detour.m_123343_() + 0.5, getFleeSpeed());
                    }
                }
            }
            return;
        }

        // Skip normal navigation during detour
        if (stuckDetector.isInDetour()) {
            // While a detour is active, re-pathing to the flee target would overwrite the detour
            // path.
            return;
        }

        // Navigate to target (throttled + repathing check)
        if (this.fleeTarget != null &&
            (fleeTimer % 3 == 0 || !kidnapper.m_21573_().m_26572_())) {
            // The path is re-requested every third tick, or on any tick where the navigation check
            // returns false.
            boolean pathFound = kidnapper.m_21573_().m_26519_(
                fleeTarget.m_123341_() + 0.5, fleeTarget.m_123342_(), fleeTarget.m_123343_() + 0.5, getFleeSpeed()
            );
            if (!pathFound) {
                // Failed paths feed the detector, so an unreachable target eventually leads to a
                // detour or a teleport.
                stuckDetector.onPathFailed();
            }
        }
    }

    /**
     * Sélectionne une cible de fuite aléatoire liée à la position de départ.
     */
    protected void selectFleeTarget() {
        Level level = kidnapper.m_9236_();

        // Cherche une position à distance de rayon du kidnapper
        // mais dans la direction générale de la route de fuite
        int range = getSearchRangeRadius();

        // Up to 10 horizontal tries, each scanning 11 heights from 5 below to 5 above, lowest
        // first; if none fits, fleeTarget is left as it was and the next tick tries again.
        for (int attempts = 0; attempts < 10; attempts++) {
            // Génère un offset aléatoire
            int offsetX = kidnapper.m_217043_().m_188503_(range * 2) - range;
            int offsetZ = kidnapper.m_217043_().m_188503_(range * 2) - range;

            // Ajoute le mouvement dans la direction du mouvement
            if (startPos != null) {
                double dirX = kidnapper.m_20185_() - startPos.m_123341_();
                double dirZ = kidnapper.m_20189_() - startPos.m_123343_();
                double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
                // Skips the bias when the kidnapper is still near the start, avoiding a division
                // by a near-zero length.
                if (len > 0.1) {
                    // Pushes the target range blocks further away from the start: with range 10
                    // and the kidnapper due east of it, X gets +10.
                    offsetX += (int)(dirX / len * range);
                    offsetZ += (int)(dirZ / len * range);
                }
            }

            int targetX = (int)kidnapper.m_20185_() + offsetX;
            int targetZ = (int)kidnapper.m_20189_() + offsetZ;
            int targetY = (int)kidnapper.m_20186_();

            BlockPos testPos = new BlockPos(targetX, targetY, targetZ);

            // Cherche un point valide verticalement autour de la position
            for (int yOffset = -5; yOffset <= 5; yOffset++) {
                BlockPos checkPos = testPos.m_7918_(0, yOffset, 0);
                if (isValidFleePoint(level, checkPos)) {
                    this.fleeTarget = checkPos;
                    return;
                }
            }
        }
    }

    /**
     * Vérifie si la cible de fuite est atteinte (dans un rayon de 2 blocs).
     */
    protected boolean reachedFleeTarget() {
        if (this.fleeTarget == null) {
            // With no target it counts as reached, so the tick selects a new one.
            return true;
        }

        double distSq = kidnapper.m_20275_(
            fleeTarget.m_123341_() + 0.5,
            fleeTarget.m_123342_(),
            fleeTarget.m_123343_() + 0.5
        );
        return distSq < 4.0; // rayon de 2 blocs
    }

    /**
     * Vérifie si une position est un point de fuite valide.
     */
    protected boolean isValidFleePoint(Level level, BlockPos pos) {
        return KidnapperAIHelper.isValidGroundPosition(level, pos);
    }
}
