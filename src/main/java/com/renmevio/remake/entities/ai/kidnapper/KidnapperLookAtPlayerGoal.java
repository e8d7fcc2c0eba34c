package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.entities.EntityKidnapper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Kidnapper-specific look at player goal that stops looking at players
 * who are held as prisoners in a cell (V2).
 *
 * Extends the standard LookAtPlayerGoal but adds a check:
 * - Don't look at players who are registered as prisoners of any cell
 */
public class KidnapperLookAtPlayerGoal extends LookAtPlayerGoal {

    /**
     * Kept with its EntityKidnapper type so the cell lookup can reach the kidnapper's level.
     */
    private final EntityKidnapper kidnapper;

    public KidnapperLookAtPlayerGoal(EntityKidnapper kidnapper, Class<Player> lookAtType, float lookDistance) {
        super(kidnapper, lookAtType, lookDistance);
        this.kidnapper = kidnapper;
    }

    public KidnapperLookAtPlayerGoal(EntityKidnapper kidnapper, Class<Player> lookAtType, float lookDistance, float probability) {
        super(kidnapper, lookAtType, lookDistance, probability);
        this.kidnapper = kidnapper;
    }

    @Override
    public boolean m_8036_() {
        if (!super.m_8036_()) {
            return false;
        }

        // Don't look at player if they're a prisoner in a cell
        if (this.f_25513_ instanceof Player player) {
            if (isPlayerInCell(player)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean m_8045_() {
        if (!super.m_8045_()) {
            return false;
        }

        // Stop looking if player became a prisoner in a cell
        if (this.f_25513_ instanceof Player player) {
            // Checked again while looking, so a player jailed mid-look is dropped right away.
            if (isPlayerInCell(player)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check if a specific player is a prisoner in a cell (V2).
     *
     * @param player the player to check
     * @return true if the player is a prisoner in a cell
     */
    private boolean isPlayerInCell(Player player) {
        // Off the server there is no registry, so this always answers false there.
        if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
            CellRegistryV2 registry = CellRegistryV2.get(serverLevel);

            // Find cells where this player is a prisoner
            CellDataV2 cell = registry.findCellByPrisoner(player.m_20148_());
            if (cell != null) {
                return true;
            }
        }
        return false;
    }
}
