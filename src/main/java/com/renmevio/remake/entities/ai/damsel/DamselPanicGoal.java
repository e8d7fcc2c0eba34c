package com.renmevio.remake.entities.ai.damsel;

import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;

import net.minecraft.world.entity.ai.goal.PanicGoal;

/**
 * Panic Goal for Damsels - Makes damsels run away when attacked.
 * Extends PanicGoal to get the running away logic from the parent class.
 */
public class DamselPanicGoal extends PanicGoal {

    private final EntityDamsel damsel;

    // Dialogue configuration
    private static final int DIALOGUE_RADIUS = 20;

    public DamselPanicGoal(EntityDamsel damsel, double speedModifier) {
        super(damsel, speedModifier);
        this.damsel = damsel;
    }

    @Override
    public boolean m_8036_() {
        // Don't panic if tied up or collared - collared slaves are obedient
        if (damsel.isRenmeVio() || damsel.hasCollar()) return false;
        return super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        // Stop panicking if tied up mid-panic or collared
        if (damsel.isRenmeVio() || damsel.hasCollar()) return false;
        // Re-checked while running, so tying or collaring a damsel mid-run ends the panic at once.
        return super.m_8045_();
    }

    @Override
    public void m_8056_() {
        // Parent start runs first, so the dialogue goes out once the run begins. Gagged damsels
        // run silently.
        super.m_8056_();

        // Speak panic line when starting to run
        if (!this.damsel.m_9236_().m_5776_() && !this.damsel.isGagged()) {
            damsel.talkToPlayersInRadiusWithCooldown(EntityDialogueManager.DialogueCategory.DAMSEL_PANIC, DIALOGUE_RADIUS);
        }
    }
}
