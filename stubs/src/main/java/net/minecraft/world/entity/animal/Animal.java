// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Animal): only what the mod uses.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A breedable creature: age (negative = baby) and love mode (AgeableMob's part folded in). Fed its food as an adult
 * out of its breeding cooldown, it falls in love; two in love breed (BreedGoal) a baby of their type.
 */
public abstract class Animal extends PathfinderMob {
    private int age;
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** isFood: wheat, unless the animal eats something else */
    public boolean m_6898_(ItemStack stack) { return stack.m_150930_(net.minecraft.world.item.Items.f_42405_); }

    /** setAge */
    public void m_146762_(int age) { this.age = age; }

    /** isBaby */
    @Override
    public boolean m_6162_() { return age < 0; }

    /** setBaby */
    public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

    /** canFallInLove */
    public boolean m_5957_() { return inLove <= 0; }

    /** setInLove */
    public void m_27595_(@Nullable Player player) { this.inLove = 600; }

    /** isInLove */
    public boolean m_27593_() { return inLove > 0; }

    /** resetLove */
    public void m_27594_() { this.inLove = 0; }

    /** mobInteract: its food, given to an adult that may fall in love, is eaten (one of the stack) and it does */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!m_6898_(stack) || age != 0 || !m_5957_()) return super.m_6071_(player, hand);
        if (!m_9236_().f_46443_) {
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            m_27595_(player);
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /** spawnChildFromBreeding: a baby of this type between the two; both parents wait 5 minutes to breed again */
    public void m_27563_(ServerLevel level, Animal partner) {
        if (!(m_6095_().m_20615_(level) instanceof Animal child)) return;
        child.m_6863_(true);
        child.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0.0F, 0.0F);
        level.m_7967_(child);
        for (Animal parent : new Animal[] {this, partner}) {
            parent.m_146762_(6000);
            parent.m_27594_();
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (age < 0) ++age;
        else if (age > 0) --age;
        if (age != 0) inLove = 0;
        if (inLove > 0) --inLove;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
        tag.m_128405_("InLove", inLove);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        age = tag.m_128451_("Age");
        inLove = tag.m_128451_("InLove");
    }
}
