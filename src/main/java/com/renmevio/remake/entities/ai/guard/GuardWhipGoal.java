package com.renmevio.remake.entities.ai.guard;

import com.renmevio.remake.entities.EntityLaborGuard;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

/**
 * GuardWhipGoal : permet au garde de cravacher son prisonnier
 * lorsque le garde a besoin de cravacher (needsWhip).
 */
public class GuardWhipGoal extends Goal {

    /**
     * Claims movement and look, so other goals using either cannot run while the guard closes in.
     */
    private static final double WHIP_REACH = 2.5; // Portée de la cravache
    private static final int MAX_DURATION = 100; // ~5 secondes pour cravacher

    private final EntityLaborGuard guard;
    private ServerPlayer target;
    private int ticksActive;

    public GuardWhipGoal(EntityLaborGuard guard) {
        this.guard = guard;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Only the prisoner is checked here; the target field is filled when the goal starts.
        if (!guard.needsWhip()) return false;

        ServerPlayer prisoner = guard.getPrisoner();
        if (prisoner == null || !prisoner.m_6084_()) return false;

        return true;
    }

    @Override
    public boolean m_8045_() {
        // MAX_DURATION caps the approach, so a guard that never gets within reach gives up after
        // 100 ticks.
        return guard.needsWhip() && target != null && target.m_6084_()
            && ticksActive < MAX_DURATION;
    }

    @Override
    public void m_8056_() {
        target = guard.getPrisoner();
        ticksActive = 0;
        // Équipe la cravache dans la main principale
        guard.m_21008_(InteractionHand.MAIN_HAND,
            new ItemStack(ModItems.WHIP.get()));
    }

    @Override
    public void m_8037_() {
        ticksActive++;

        if (target == null) return;

        // Regarde le prisonnier
        guard.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // Vérifie si à portée
        double distance = guard.m_20270_(target);
        // Clearing needsWhip makes the next continuation check fail, so the goal stops after a
        // single strike.
        if (distance <= WHIP_REACH) {
            performWhip();
            // Réinitialise le flag de cravache
            guard.setNeedsWhip(false);
            return;
        }

        // Se rapproche si hors de portée (recalcul périodique)
        if (ticksActive % 10 == 0) {
            // The counter is raised before this check, so the first move order is only issued on
            // tick 10.
            guard.m_21573_().m_5624_(target, 1.2);
        }
    }

    @Override
    public void m_8041_() {
        // This also runs on timeout or when the prisoner is lost, so the flag is cleared and the
        // whip removed even without a strike.
        guard.setNeedsWhip(false);
        guard.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        guard.m_21573_().m_26573_();
        target = null;
    }

    /**
     * Effectue le coup de cravache : inflige un shock au prisonnier.
     */
    private void performWhip() {
        if (target == null) return;

        // Balancement du bras
        guard.m_6674_(InteractionHand.MAIN_HAND);

        // Inflige un shock au prisonnier
        I_Kidnapped cap = KidnappedHelper.getKidnappedState(target);
        // With no kidnapped state the shock is skipped, but the push and the guard's line still
        // happen.
        if (cap != null) {
            cap.shockKidnapped("Get to work!", 1.5f);
        }

        // Légère poussée qui éloigne le prisonnier du garde
        target.m_147240_(0.3, guard.m_20185_() - target.m_20185_(),
            guard.m_20189_() - target.m_20189_());

        // Phrase de garde
        guard.guardSay(target, "guard.labor.whip", "Move it!");

        // Remet la main vide
        guard.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }
}
