// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Animal): only what the mod uses.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A breedable creature: age (negative = baby) and love mode (AgeableMob's part folded in). */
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

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (age < 0) ++age;
        else if (age > 0) --age;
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
