package com.renmevio.remake.entities.ai.maid;

import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/**
 * Goal where a trader maid defends her master trader from attackers.
 *
 * <p>When the master trader is attacked (not by another maid or trader),
 * the maid will retaliate and attack the aggressor.
 *
 * <h3>Triggers when:</h3>
 * <ul>
 *   <li>Master trader is attacked by a living entity</li>
 *   <li>The attacker is not a maid or another trader</li>
 *   <li>Maid is not tied up</li>
 * </ul>
 *
 * <h3>Deactivates when:</h3>
 * <ul>
 *   <li>Trader has not been attacked for the timeout duration</li>
 *   <li>Trader is gone or dead</li>
 *   <li>Maid becomes freed or tied up</li>
 * </ul>
 */
public class MaidDefendTraderGoal extends TargetGoal {

    private final EntityMaid maid;

    /** Maximum ticks to pursue before giving up */
    private static final int DEFEND_TIMEOUT_TICKS = 600; // 30 seconds

    /**
     * This counts ticks without a live attacker on the trader. It is reset to 0 whenever the
     * trader's current attacker is alive, and 600 ticks is 30 seconds at 20 ticks per second.
     */
    private int ticksSinceTraderAttacked = 0;
    private LivingEntity targetAttacker;

    /** Targeting conditions for the attacker */
    private static final TargetingConditions DEFEND_TARGETING = TargetingConditions.m_148352_()
        .m_26883_(32.0)
        .m_148355_();

    public MaidDefendTraderGoal(EntityMaid maid) {
        super(maid, false);
        this.maid = maid;
    }

    @Override
    public boolean m_8036_() {
        // Must have a master trader
        if (maid.getMasterTraderUUID() == null) {
            return false;
        }

        // Must not be freed
        if (maid.isFreed()) {
            return false;
        }

        // Must not be tied up
        if (maid.isRenmeVio()) {
            return false;
        }

        // Must not be busy with another task
        if (maid.getMaidState().isBusy()) {
            return false;
        }

        // Get the master trader
        EntitySlaveTrader trader = maid.getMasterTrader();
        if (trader == null || !trader.m_6084_()) {
            return false;
        }

        // Check if trader has a recent attacker
        LivingEntity traderAttacker = trader.m_271686_();
        if (traderAttacker == null || !traderAttacker.m_6084_()) {
            return false;
        }

        // Don't attack other friendly units
        if (traderAttacker instanceof EntityMaid || traderAttacker instanceof EntitySlaveTrader) {
            return false;
        }

        // We have a valid target!
        this.targetAttacker = traderAttacker;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Must not be freed or tied up
        if (maid.isFreed() || maid.isRenmeVio()) {
            return false;
        }

        // Check if we have a valid trader still
        EntitySlaveTrader trader = maid.getMasterTrader();
        if (trader == null || !trader.m_6084_()) {
            return false;
        }

        // Without a living target, keep waiting until the timeout runs out
        if (targetAttacker == null || !targetAttacker.m_6084_()) {
            ticksSinceTraderAttacked++;
            return ticksSinceTraderAttacked < DEFEND_TIMEOUT_TICKS;
        }

        // Check if target is too far
        double distSq = maid.m_20280_(targetAttacker);
        // 1024.0 is 32 * 32, a squared distance. A target beyond 32 blocks only runs the timeout
        // down.
        if (distSq > 1024.0) { // 32 block leash distance
            ticksSinceTraderAttacked++;
            return ticksSinceTraderAttacked < DEFEND_TIMEOUT_TICKS;
        }

        // Check if trader is still being attacked
        LivingEntity currentAttacker = trader.m_271686_();
        // A fresh living attacker restarts the 600-tick window and becomes the target.
        if (currentAttacker != null && currentAttacker.m_6084_()
            && !(currentAttacker instanceof EntityMaid) && !(currentAttacker instanceof EntitySlaveTrader)) {
            // Still defending!
            ticksSinceTraderAttacked = 0;
            this.targetAttacker = currentAttacker;
        } else {
            ticksSinceTraderAttacked++;
        }

        return ticksSinceTraderAttacked < DEFEND_TIMEOUT_TICKS;
    }

    @Override
    public void m_8056_() {
        this.maid.m_6710_(targetAttacker);
        this.maid.setMaidState(MaidState.DEFENDING);
        this.ticksSinceTraderAttacked = 0;
    }

    @Override
    public void m_8041_() {
        this.maid.m_6710_(null);
        this.targetAttacker = null;
        this.ticksSinceTraderAttacked = 0;

        // IDLE is restored only if the state is still DEFENDING, so a state set elsewhere in the
        // meantime is kept.
        if (this.maid.getMaidState() == MaidState.DEFENDING) {
            this.maid.setMaidState(MaidState.IDLE);
        }
    }

    @Override
    public void m_8037_() {
        // Check for better targets
        EntitySlaveTrader trader = maid.getMasterTrader();
        if (trader != null) {
            LivingEntity currentAttacker = trader.m_271686_();
            // The target switches to whoever last attacked the trader, unless it is a maid or trader, checked every tick.
            if (currentAttacker != null && currentAttacker.m_6084_() &&
                !(currentAttacker instanceof EntityMaid) && !(currentAttacker instanceof EntitySlaveTrader) &&
                currentAttacker != targetAttacker) {
                this.targetAttacker = currentAttacker;
                this.maid.m_6710_(targetAttacker);
            }
        }

        // Look at target
        if (targetAttacker != null && targetAttacker.m_6084_()) {
            this.maid.m_21563_().m_24960_(targetAttacker, 30.0F, 30.0F);
        }
    }
}
