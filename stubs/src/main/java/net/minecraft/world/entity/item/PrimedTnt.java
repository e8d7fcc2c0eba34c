// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.item.PrimedTnt): only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Lit TNT: falls, counts its fuse down and explodes (the stand-in's own explosion does nothing to blocks). */
public class PrimedTnt extends Entity {
    private static final EntityDataAccessor<Integer> DATA_FUSE_ID = SynchedEntityData.m_135353_(PrimedTnt.class, EntityDataSerializers.f_135028_);

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() { this.f_19804_.m_135372_(DATA_FUSE_ID, 80); }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    @Override
    public void m_8119_() {
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (m_20096_()) m_20256_(m_20184_().m_82542_(0.7, -0.5, 0.7));
        int fuse = m_32100_() - 1;
        m_32085_(fuse);
        if (fuse <= 0) {
            m_146870_();
            // The explode method is empty here, so a spent fuse only removes the entity.
            // Minecraft's PrimedTnt makes a power-4 explosion.
            if (!m_9236_().f_46443_) m_32103_();
        } else {
            m_20073_();
        }
    }

    /** explode */
    protected void m_32103_() {}

    /** setFuse */
    public void m_32085_(int fuse) { this.f_19804_.m_135381_(DATA_FUSE_ID, fuse); }

    /** getFuse */
    public int m_32100_() { return this.f_19804_.m_135370_(DATA_FUSE_ID); }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128376_("Fuse", (short) m_32100_()); }

    @Override
    protected void m_7378_(CompoundTag tag) { m_32085_(tag.m_128448_("Fuse")); }
}
