package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.KnifeVariant;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * AI Goal: Kidnapper afraid flees with captive
 *
 * Extends AbstractKidnapperFleeGoal for common fleeing logic.
 *
 * Comportement:
 * - Kidnapper runs away with the captive
 * - When the flee completes, the captive is freed and an iron knife is dropped
 */
public class KidnapperFleeWithSlaveGoal extends AbstractKidnapperFleeGoal {

    private static final double FLEE_SPEED = 1.3;
    private static final int FLEE_DURATION = 200; // 10 seconds
    private static final double FLEE_DISTANCE = 30.0;
    private static final int SEARCH_RANGE = 10;
    private static final int DIALOGUE_RADIUS = 15;

    public KidnapperFleeWithSlaveGoal(EntityKidnapper kidnapper) {
        super(kidnapper);
    }

    // ==================== ABSTRACT METHOD IMPLEMENTATIONS ====================

    @Override
    protected double getFleeSpeed() {
        return FLEE_SPEED;
    }

    @Override
    protected int getMaxFleeDuration() {
        return FLEE_DURATION;
    }

    @Override
    protected double getMaxFleeDistance() {
        return FLEE_DISTANCE;
    }

    @Override
    protected int getSearchRangeRadius() {
        return SEARCH_RANGE;
    }

    @Override
    protected boolean checkCaptiveCondition() {
        // This goal requires that a captive exists
        return kidnapper.hasCaptives();
    }

    @Override
    protected void onStart() {
        // Say retreat message
        I_Kidnapped slave = kidnapper.getCaptive();
        if (slave != null) {
            kidnapper.talkToPlayersInRadius(
                EntityDialogueManager.DialogueCategory.GET_OUT,
                DIALOGUE_RADIUS
            );

            // Also try to talk to the slave if it's a player
            if (
                slave.asLivingEntity() instanceof Player player
            ) {
                // A player captive gets the line directly, in addition to the radius broadcast.
                kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.GET_OUT);
            }
        }

        RenmeVioMod.LOGGER.info(
            "[KidnapperFleeWithSlaveGoal] {} starting to flee with slave",
            kidnapper.getDamselName()
        );
    }

    @Override
    protected void onFleeComplete() {
        // Release slave and flee
        releaseSlaveAndFlee();
    }

    // ==================== HELPER METHODS ====================

    /**
     * Release slave and drop knife item
     * This allows the slave to potentially escape using the knife
     */
    private void releaseSlaveAndFlee() {
        I_Kidnapped slave = kidnapper.getCaptive();
        // Without a captive at completion, nothing is freed and no knife drops.
        if (slave == null) return;

        if (slave.asLivingEntity() instanceof Player player) {
            kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.FREED);
            SystemMessageManager.sendFreed(player);
        }

        // Drop an iron knife for the slave to escape
        ItemStack knife = new ItemStack(
            ModItems.getKnife(KnifeVariant.IRON)
        );
        // The knife is dropped from the captive's entity while it is still attached.
        slave.asLivingEntity().m_19983_(knife);

        RenmeVioMod.LOGGER.info(
            "[KidnapperFleeWithSlaveGoal] {} released {} and dropped knife",
            kidnapper.getDamselName(),
            slave.getKidnappedName()
        );

        // Detach captured entity
        slave.free(true);
        kidnapper.removeCaptive(slave, true);
        // Notify PrisonerManager that the slave is free (escape: release takes only the imprisoned)
        if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
            PrisonerManager manager =
                PrisonerManager.get(serverLevel);
            manager.escape(slave.asLivingEntity().m_20148_(), serverLevel.m_46467_(), "freed by fleeing kidnapper");
        }
    }
}
