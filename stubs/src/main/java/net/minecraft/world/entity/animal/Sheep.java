// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Sheep): a white sheep that wanders, panics when
// hurt, breeds on wheat, is sheared once for 1 to 3 wool and grows it back by eating the grass block it stands on.
package net.minecraft.world.entity.animal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class Sheep extends Animal {
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    /** registerGoals */
    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new PanicGoal(this, 1.25));
        f_21345_.m_25352_(2, new BreedGoal(this, 1.0));
        f_21345_.m_25352_(5, new EatBlockGoal());
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
    }

    /** isSheared */
    public boolean m_29875_() { return sheared; }

    /** setSheared */
    public void m_29878_(boolean sheared) { this.sheared = sheared; }

    /** readyForShearing */
    public boolean m_6220_() { return m_6084_() && !sheared && !m_6162_(); }

    /** shear: the sheep drops 1 to 3 wool */
    public void m_5851_(SoundSource source) {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12344_, source, 1.0F, 1.0F);
        m_29878_(true);
        int count = 1 + m_217043_().m_188503_(3);
        for (int i = 0; i < count; i++) m_5552_(new ItemStack(Items.f_41870_), 1.0F);
    }

    /** mobInteract: shears shear a sheep ready for it (and wear); else as an animal */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(Items.f_42574_)) return super.m_6071_(player, hand);
        if (!m_6220_()) return InteractionResult.PASS;
        if (!m_9236_().f_46443_) {
            m_5851_(SoundSource.PLAYERS);
            stack.m_41622_(1, player, p -> {});
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /** ate: the wool grows back */
    public void m_8035_() { m_29878_(false); }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Sheared", sheared);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        sheared = tag.m_128471_("Sheared");
    }

    /** EatBlockGoal: now and then (1 in 1000, a lamb 1 in 50) it stops, and after 2 seconds the grass under it is dirt. */
    private class EatBlockGoal extends Goal {
        private int eatAnimationTick;

        EatBlockGoal() { m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }

        @Override
        public boolean m_8036_() {
            return m_217043_().m_188503_(m_6162_() ? 50 : 1000) == 0 && m_9236_().m_8055_(m_20183_().m_7495_()).m_60713_(Blocks.f_50440_);
        }

        @Override
        public void m_8056_() {
            eatAnimationTick = m_183277_(40);
            m_21573_().m_26573_();
        }

        @Override
        public boolean m_8045_() { return eatAnimationTick > 0; }

        @Override
        public void m_8037_() {
            if (--eatAnimationTick != m_183277_(4)) return;
            BlockPos below = m_20183_().m_7495_();
            if (m_9236_().m_8055_(below).m_60713_(Blocks.f_50440_)) {
                m_9236_().m_7731_(below, Blocks.f_50493_.m_49966_(), 2);
                m_8035_();
            }
        }
    }
}
