// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Sheep): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    /** isSheared */
    public boolean m_29875_() { return sheared; }

    /** setSheared */
    public void m_29878_(boolean sheared) { this.sheared = sheared; }

    /** shear: the sheep drops 1 to 3 wool */
    public void m_5851_(SoundSource source) {
        m_29878_(true);
        int count = 1 + m_217043_().m_188503_(3);
        for (int i = 0; i < count; i++) m_5552_(new ItemStack(Items.f_41870_), 1.0F);
    }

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
}
