/*
 * A primed-TNT entity that keeps six restraint item stacks and, when its fuse runs out, triggers a
 * KidnapExplosion instead of the vanilla blast. The placing constructor positions it and gives it
 * a small random push. It sets the fuse from server config and copies the stacks from the bomb
 * block entity. Each tick moves it, counts the fuse down and, at zero, discards it and detonates
 * on the server only. The stacks are written to and read back from NBT so a saved bomb keeps its
 * load.
 */
package com.renmevio.remake.entities;

import com.renmevio.remake.blocks.entity.KidnapBombBlockEntity;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.util.KidnapExplosion;
import com.renmevio.remake.util.ModGameRules;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityKidnapBomb extends PrimedTnt {

    /**
     * Each slot starts as the empty stack, so a bomb created without a block entity, or loaded
     * from a tag missing that key, explodes with that slot empty.
     */
    private ItemStack bind = ItemStack.f_41583_;
    private ItemStack gag = ItemStack.f_41583_;
    private ItemStack blindfold = ItemStack.f_41583_;
    private ItemStack earplugs = ItemStack.f_41583_;
    private ItemStack collar = ItemStack.f_41583_;
    private ItemStack clothes = ItemStack.f_41583_;

    public EntityKidnapBomb(
        EntityType<? extends EntityKidnapBomb> entityType,
        Level level
    ) {
        super(entityType, level);
    }

    public EntityKidnapBomb(
        Level level,
        double x,
        double y,
        double z,
        @Nullable LivingEntity igniter,
        @Nullable KidnapBombBlockEntity bombTile
    ) {
        super(ModEntities.KIDNAP_BOMB_ENTITY.get(), level);
        this.m_6034_(x, y, z);
        // The angle is uniform in [0, 2π), so the horizontal push always has magnitude 0.02 in a
        // random direction.
        double angle = level.f_46441_.m_188500_() * (2 * Math.PI);
        // Small random horizontal push and upward hop, like vanilla primed TNT
        this.m_20334_(
                -Math.sin(angle) * 0.02D,
                0.2D,
                -Math.cos(angle) * 0.02D
        );
        // Set the fuse to the configured duration
        this.m_32085_(ModConfig.SERVER.kidnapBombFuse.get());
        // The previous-tick position is set equal to the spawn position, so the first tick starts
        // with no movement from anywhere else.
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;

        // Get items from the bomb block
        if (bombTile != null) {
            // The stacks are copies, so later changes to the block entity's items do not alter
            // what this bomb carries.
            this.bind = bombTile.getBind().m_41777_();
            this.gag = bombTile.getGag().m_41777_();
            this.blindfold = bombTile.getBlindfold().m_41777_();
            this.earplugs = bombTile.getEarplugs().m_41777_();
            this.collar = bombTile.getCollar().m_41777_();
            this.clothes = bombTile.getClothes().m_41777_();
        }
    }

    @Override
    public void m_8119_() {
        // This mirrors primed-TNT physics: gravity of 0.04 per tick unless gravity is off, then
        // the move, then drag of 0.98. On the ground, horizontal speed is scaled by 0.7 and
        // vertical speed by -0.5. For example, y = -0.2 becomes -0.196 after drag, then bounces to
        // 0.098.
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        }

        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_20256_(this.m_20184_().m_82490_(0.98D));
        if (this.m_20096_()) {
            this.m_20256_(this.m_20184_().m_82542_(0.7D, -0.5D, 0.7D));
        }

        // The fuse is decremented before the check, so a fuse of 1 detonates on this same tick.
        int fuse = this.m_32100_() - 1;
        this.m_32085_(fuse);
        if (fuse <= 0) {
            this.m_146870_();
            // Only the server runs the explosion; the client copy is just discarded.
            if (!this.m_9236_().f_46443_) {
                this.m_32103_();
            }
        } else {
            this.m_20073_();
            if (this.m_9236_().f_46443_) {
                this.m_9236_().m_7106_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(), 0.0D, 0.0D, 0.0D);
            }
        }
    }

    // Replaces the vanilla TNT explosion with the kidnap explosion
    protected void m_32103_() {
        // The radius is read from the game rule at detonation time, so changing the rule affects
        // bombs that are already lit.
        int radius = this.getExplosionRadius();
        BlockPos pos = this.m_20183_();

        KidnapExplosion explosion = new KidnapExplosion(
            this.m_9236_(),
            pos,
            radius,
            this.bind,
            this.gag,
            this.blindfold,
            this.earplugs,
            this.collar,
            this.clothes
        );
        explosion.explode();
    }

    private int getExplosionRadius() {
        return this.m_9236_().m_46469_().m_46215_(ModGameRules.KIDNAP_BOMB_RADIUS);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only non-empty stacks are written; on load, absent keys leave that slot as the empty
        // stack.
        if (!bind.m_41619_()) tag.m_128365_("bind", bind.m_41739_(new CompoundTag()));
        if (!gag.m_41619_()) tag.m_128365_("gag", gag.m_41739_(new CompoundTag()));
        if (!blindfold.m_41619_()) tag.m_128365_("blindfold", blindfold.m_41739_(new CompoundTag()));
        if (!earplugs.m_41619_()) tag.m_128365_("earplugs", earplugs.m_41739_(new CompoundTag()));
        if (!collar.m_41619_()) tag.m_128365_("collar", collar.m_41739_(new CompoundTag()));
        if (!clothes.m_41619_()) tag.m_128365_("clothes", clothes.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("bind")) bind = ItemStack.m_41712_(tag.m_128469_("bind"));
        if (tag.m_128441_("gag")) gag = ItemStack.m_41712_(tag.m_128469_("gag"));
        if (tag.m_128441_("blindfold")) blindfold = ItemStack.m_41712_(tag.m_128469_("blindfold"));
        if (tag.m_128441_("earplugs")) earplugs = ItemStack.m_41712_(tag.m_128469_("earplugs"));
        if (tag.m_128441_("collar")) collar = ItemStack.m_41712_(tag.m_128469_("collar"));
        if (tag.m_128441_("clothes")) clothes = ItemStack.m_41712_(tag.m_128469_("clothes"));
    }
}
