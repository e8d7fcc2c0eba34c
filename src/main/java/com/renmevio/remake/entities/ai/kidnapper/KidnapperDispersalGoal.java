package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * KidnapperDispersalGoal - Essaim distribue les kidnappers autour du camp.
 *
 * Quand un kidnapper en etat GUARD, PATROL, IDLE ou HUNT detecte trop de
 * kidnappers proches de son centre de camp, il se disperse en s'eloignant
 * du centre avec une legere variation aleatoire.
 *
 * Note: HUNT est inclus, les traqueurs se dispersent donc aussi quand
 * le camp devient trop peuple.
 */
public class KidnapperDispersalGoal extends Goal {

    private final EntityKidnapper kidnapper;

    /** Si plus de 8 kidnappers a 40 blocs du centre, chacun se disperse */
    private static final int MAX_NEAR_CENTER = 8;
    /** Rayon pour compter les kidnappers autour du centre */
    private static final int CHECK_RADIUS = 40;
    /** Distance de dispersion normale (guards, etc.) */
    private static final int DISPERSAL_DISTANCE = 40;
    /** Distance de dispersion renforcee pour les hunters (courir plus loin) */
    private static final int HUNTER_DISPERSAL_DISTANCE = 50;
    /** Vitesse de dispersion */
    private static final double DISPERSAL_SPEED = 0.9;

    /** Cible de dispersion */
    private BlockPos dispersalTarget;
    /** Ticks depuis le debut de la dispersion */
    private int dispersalTicks;
    /** Ticks maximum pour atteindre la cible (60s) */
    private static final int MAX_DISPERSAL_TICKS = 1200;
    /** Position de reference pour detecter le blocage */
    private BlockPos lastPosition;
    /** Ticks pendant lesquels le kidnapper n'a pas bouge significativement */
    private int stuckTicks;
    /** Seuil de blocage avant teleportation (10 secondes = 200 ticks) */
    private static final int STUCK_TELEPORT_THRESHOLD = 200;
    /**
     * Cooldown entre les verifications de dispersion (5 secondes = 100 ticks)
     */
    private int checkCooldown = 0;
    private static final int CHECK_COOLDOWN_DURATION = 100;

    public KidnapperDispersalGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Cooldown pour eviter les verifications trop frequentes
        if (checkCooldown > 0) {
            // The countdown only runs on calls that return early, so a full check happens at most
            // once every 101 calls.
            checkCooldown--;
            return false;
        }
        // The cooldown is reloaded before the remaining tests, so a check that fails further down
        // also waits the full 100 calls.
        checkCooldown = CHECK_COOLDOWN_DURATION;

        // Verifier si on a un camp assigne
        if (this.kidnapper.getAssociatedStructure() == null) {
            return false;
        }

        // Ne pas se disperser si ligote/prisonnier
        if (this.kidnapper.isRenmeVio()) {
            return false;
        }

        // Verifier l'etat actuel - se disperser depuis patrouille, idle, guard ou
        // traque
        KidnapperState state = this.kidnapper.getCurrentState();
        if (!isDispersibleState(state)) {
            return false;
        }

        // Verifier si on est trop proche du centre avec d'autres kidnappers
        return shouldDisperse();
    }

    /**
     * Check if a kidnapper state allows dispersal behavior.
     * Shared by the start check, the continue check and shouldDisperse.
     */
    private boolean isDispersibleState(KidnapperState state) {
        return state == KidnapperState.GUARD
            || state == KidnapperState.PATROL
            || state == KidnapperState.IDLE
            || state == KidnapperState.HUNT;
    }

    /**
     * Verifie s'il y a trop de kidnappers pres du centre du camp.
     */
    private boolean shouldDisperse() {
        if (!(this.kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        BlockPos campCenter = getCampCenter(serverLevel);
        if (campCenter == null) {
            return false;
        }

        // Verifier la distance au centre
        double distToCenterSq = this.kidnapper.m_20275_(
            campCenter.m_123341_() + 0.5, campCenter.m_123342_(), campCenter.m_123343_() + 0.5
        );
        // 40 * 40 = 1600, compared against the squared 3D distance to the block centre, so no
        // square root is needed.
        double checkRadiusSq = CHECK_RADIUS * CHECK_RADIUS;

        if (distToCenterSq > checkRadiusSq) {
            return false; // Pas assez proche du centre pour que ca compte
        }

        // Compter les kidnappers pres du centre de ce camp
        List<EntityKidnapper> nearbyKidnappers = serverLevel.m_6443_(
            EntityKidnapper.class,
            new AABB(
                campCenter.m_123341_() - CHECK_RADIUS,
                campCenter.m_123342_() - 10,
                campCenter.m_123343_() - CHECK_RADIUS,
                campCenter.m_123341_() + CHECK_RADIUS,
                campCenter.m_123342_() + 10,
                campCenter.m_123343_() + CHECK_RADIUS
            ),
            k -> k.getAssociatedStructure() != null &&
                 k.getAssociatedStructure().equals(this.kidnapper.getAssociatedStructure())
        );

        // Dispersal needs at least 9 matches; at exactly 8 nobody moves.
        if (nearbyKidnappers.size() <= MAX_NEAR_CENTER) {
            return false;
        }

        // Il y a trop de kidnappers - verifier si on doit partir
        // Utiliser un ordre deterministe: les plus proches du centre restent

        // Trier par priorite: ceux dans un etat non dispersable restent, ensuite les
        // plus proches du centre
        nearbyKidnappers.sort((a, b) -> {
            // Les kidnappers occupes (etat non dispersable) passent en premier
            boolean aActive = !isDispersibleState(a.getCurrentState());
            boolean bActive = !isDispersibleState(b.getCurrentState());
            // Kidnappers in a non-dispersible state sort first, so they fill the kept slots even
            // though they never leave through this goal.
            if (aActive != bActive) {
                return aActive ? -1 : 1;
            }

            // Sinon, le plus proche du centre reste
            double aDist = a.m_20275_(
                campCenter.m_123341_(),
                campCenter.m_123342_(),
                campCenter.m_123343_()
            );
            double bDist = b.m_20275_(
                campCenter.m_123341_(),
                campCenter.m_123342_(),
                campCenter.m_123343_()
            );
            return Double.compare(aDist, bDist);
        });

        // Si on fait partie des kidnappers qui restent, ne pas se disperser
        int ourIndex = nearbyKidnappers.indexOf(this.kidnapper);
        // Indices 0-7 stay; with 11 matches, the three last in sort order leave. indexOf gives -1
        // when this kidnapper is outside the ±10 vertical band, so it stays.
        return ourIndex >= MAX_NEAR_CENTER;
    }

    @Override
    public boolean m_8045_() {
        // Ne pas continuer si ligote
        if (this.kidnapper.isRenmeVio()) {
            return false;
        }

        // Ne pas continuer si cible detectee
        if (this.kidnapper.m_5448_() != null) {
            // Acquiring any target ends dispersal at once.
            return false;
        }

        // Arreter si on a atteint la cible
        if (this.dispersalTarget != null && this.reachedTarget()) {
            return false;
        }

        // Timeout
        if (this.dispersalTicks >= MAX_DISPERSAL_TICKS) {
            // 1200 ticks are counted by the tick method; the goal ends here even if the target was
            // never reached.
            return false;
        }

        // Continue only while still in a dispersible state
        return isDispersibleState(this.kidnapper.getCurrentState());
    }

    @Override
    public void m_8056_() {
        this.dispersalTicks = 0;
        this.stuckTicks = 0;
        this.lastPosition = this.kidnapper.m_20183_();
        // The target is null without a server level or camp; the goal then only counts ticks until
        // the timeout or a state change.
        this.dispersalTarget = calculateDispersalTarget();

        if (this.dispersalTarget != null) {
            RenmeVioMod.LOGGER.debug(
                "[KidnapperDispersalGoal] {} dispersing to {} (hunter: {})",
                this.kidnapper.getDamselName(),
                this.dispersalTarget,
                this.kidnapper.isHunter()
            );
        }
    }

    @Override
    public void m_8041_() {
        this.kidnapper.m_21573_().m_26573_();
        this.dispersalTarget = null;
        // Cooldown plus long apres une dispersion
        this.checkCooldown = 200;
    }

    @Override
    public void m_8037_() {
        this.dispersalTicks++;

        if (this.dispersalTarget == null) {
            return;
        }

        // Detection du blocage (anti-stuck)
        BlockPos currentPos = this.kidnapper.m_20183_();
        // Positions are compared as blocks, so movement inside a single block still counts as
        // stuck.
        if (currentPos.equals(this.lastPosition)) {
            this.stuckTicks++;

            // Si bloque depuis trop longtemps, se teleporter
            if (this.stuckTicks >= STUCK_TELEPORT_THRESHOLD) {
                // Reached after 200 stuck calls, or sooner because each failed path request adds
                // 20.
                teleportToDispersalTarget();
                return;
            }
        } else {
            // Position a change, reset le compteur
            this.stuckTicks = 0;
            this.lastPosition = currentPos;
        }

        // Naviguer vers la cible
        if (this.dispersalTicks % 20 == 0 || !this.kidnapper.m_21573_().m_26572_()) {
            boolean pathStarted = this.kidnapper
                .m_21573_()
                .m_26519_(
                    this.dispersalTarget.m_123341_() + 0.5,
                    this.dispersalTarget.m_123342_(),
                    this.dispersalTarget.m_123343_() + 0.5,
                    DISPERSAL_SPEED
                );

            // Si le chemin n'a pas demarre, incrementer le stuck
            if (!pathStarted) {
                // This is added even on a tick where the position just changed and the counter was
                // reset.
                this.stuckTicks += 20;
            }
        }
    }

    /**
     * Teleporte le kidnapper au sol pres de sa cible de dispersion
     * si le pathfinding echoue systematiquement.
     * Utilise l'altitude du terrain local pour eviter de se retrouver en l'air.
     */
    private void teleportToDispersalTarget() {
        if (!(this.kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Trouver une position valide pres de la cible
        int targetX = this.dispersalTarget.m_123341_();
        int targetZ = this.dispersalTarget.m_123343_();

        // Chercher l'altitude du sol a cette position (Motion Blocking, ignorer les feuilles)
        BlockPos safePos = findSafeGroundPosition(serverLevel, targetX, targetZ);

        // Se teleporter
        this.kidnapper.m_6021_(
            safePos.m_123341_() + 0.5,
            safePos.m_123342_(),
            safePos.m_123343_() + 0.5
        );

        // Reset la navigation
        this.kidnapper.m_21573_().m_26573_();

        RenmeVioMod.LOGGER.info(
            "[KidnapperDispersalGoal] {} teleported out of fortress to {}",
            this.kidnapper.getDamselName(),
            safePos.m_123344_()
        );

        // Mettre a jour la cible et reset le stuck pour continuer a naviguer
        this.dispersalTarget = safePos;
        this.stuckTicks = 0;
        this.lastPosition = this.kidnapper.m_20183_();
    }

    /**
     * Trouve une position sure au sol pour le teleportation anti-blocage.
     * Parcourt de haut en bas a partir de l'altitude Motion Blocking pour
     * trouver le premier bloc solide avec 2 blocs d'air au-dessus.
     */
    private BlockPos findSafeGroundPosition(ServerLevel level, int targetX, int targetZ) {
        // Obtenir l'altitude au-dessus des feuilles
        int surfaceY = level.m_6924_(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            targetX, targetZ
        );

        // Parcourir de haut en bas pour trouver une position valide
        for (int y = surfaceY; y > level.m_141937_() + 2; y--) {
            BlockPos testPos = new BlockPos(targetX, y, targetZ);
            if (isValidStandingPosition(level, testPos)) {
                return testPos;
            }
        }

        // Fallback: position a la hauteur de surface
        return new BlockPos(targetX, surfaceY, targetZ);
    }

    /**
     * Verifie si une position est valide pour se tenir (bloc solide en dessous,
     * 2 blocs d'air a la position et au-dessus).
     */
    private boolean isValidStandingPosition(ServerLevel level, BlockPos pos) {
        // The cell and the one above must both pass the air check; the cell below is tested with
        // the block-state check.
        return level.m_8055_(pos).m_60795_()
            && level.m_8055_(pos.m_7494_()).m_60795_()
            && level.m_8055_(pos.m_7495_()).m_280296_();
    }

    private boolean reachedTarget() {
        if (this.dispersalTarget == null) return true;

        double distSq = this.kidnapper.m_20275_(
            this.dispersalTarget.m_123341_() + 0.5,
            this.dispersalTarget.m_123342_(),
            this.dispersalTarget.m_123343_() + 0.5
        );
        // 16 = 4 squared; this is a 3D distance, so a height difference also counts.
        return distSq < 16.0; // 4 blocs
    }

    /**
     * Calcule une position de dispersion autour du camp.
     *
     * Utilise le centre du camp comme reference et s'eloigne dans la direction
     * actuelle du kidnapper par rapport au centre, avec une variation aleatoire.
     */
    private BlockPos calculateDispersalTarget() {
        if (!(this.kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        BlockPos campCenter = getCampCenter(serverLevel);
        if (campCenter == null) {
            return null;
        }

        // Les hunters se dispersent plus loin
        int dispersalDist = this.kidnapper.isHunter()
            ? HUNTER_DISPERSAL_DISTANCE : DISPERSAL_DISTANCE;

        // Calculer un angle base sur la position actuelle relative au centre
        // Cela permet d'eviter que tous les kidnappers partent dans la meme direction
        double dx = this.kidnapper.m_20185_() - campCenter.m_123341_();
        double dz = this.kidnapper.m_20189_() - campCenter.m_123343_();
        double dist = Math.sqrt(dx * dx + dz * dz);

        // Within 1 block of the centre the direction would be near zero-length, so a random unit
        // direction is used instead.
        if (dist < 1) {
            // On est au centre - choisir une direction aleatoire
            double angle = this.kidnapper.m_217043_().m_188500_() * Math.PI * 2;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
        } else {
            // Normaliser et continuer dans la meme direction avec une legere variation
            dx /= dist;
            dz /= dist;
        }

        // Ajouter une variation angulaire pour eviter tous les memes chemins
        double angleOffset = (this.kidnapper.m_217043_().m_188500_() - 0.5) * Math.PI / 3; // +/- 30
        double cos = Math.cos(angleOffset);
        double sin = Math.sin(angleOffset);

        // This is a 2D rotation of the unit direction by the offset, so the length stays 1.
        double newDx = dx * cos - dz * sin;
        double newDz = dx * sin + dz * cos;

        // Position cible
        int targetX = campCenter.m_123341_() + (int) (newDx * dispersalDist);
        int targetZ = campCenter.m_123343_() + (int) (newDz * dispersalDist);

        // Trouver une position au sol valide (pas de spawn mid-air)
        return findSafeGroundPosition(serverLevel, targetX, targetZ);
    }

    /**
     * Obtient le centre du camp de ce kidnapper
     */
    private BlockPos getCampCenter(ServerLevel serverLevel) {
        UUID campId = this.kidnapper.getAssociatedStructure();
        if (campId == null) {
            return null;
        }

        // Utiliser CampOwnership pour obtenir les donnees du camp
        CampOwnership ownership = CampOwnership.get(serverLevel);
        // This is null when the camp id is not registered, and dispersal is then skipped.
        CampOwnership.CampData camp = ownership.getCamp(campId);
        if (camp != null) {
            return camp.getCenter();
        }

        return null;
    }
}
