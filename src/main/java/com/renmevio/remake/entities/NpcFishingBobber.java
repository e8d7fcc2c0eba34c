/*
 * Puts a bobber over a block of water for an EntityDamsel owner, counts down to a bite, and then
 * plays particles and a sound. create sets its position, stores the owner's id in synced data and
 * picks a random bite delay; each m_8119_ call after that advances a lifespan counter, makes the
 * bobber bob, and on the server runs the bite countdown. DATA_BITING and DATA_OWNER_ID are synced
 * entity data, so isBiting and getOwnerNpc read the same values on both sides. After MAX_LIFE
 * calls the bobber removes itself whether or not a bite happened.
 */
package com.renmevio.remake.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A visual-only fishing bobber entity for fishing NPCs.
 */
public class NpcFishingBobber extends Entity {

    /**
     * Stores the owner's numeric entity id rather than a reference; getOwnerNpc looks it up again
     * on each call.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
        SynchedEntityData.m_135353_(
            NpcFishingBobber.class,
            EntityDataSerializers.f_135028_
        );
    /**
     * Synced so that isBiting on the client reflects a bite set on the server.
     */
    private static final EntityDataAccessor<Boolean> DATA_BITING =
        SynchedEntityData.m_135353_(
            NpcFishingBobber.class,
            EntityDataSerializers.f_135035_
        );

    private static final int MAX_LIFE = 600; // 30 seconds
    private static final int MIN_BITE_TIME = 100; // 5 seconds
    private static final int MAX_BITE_TIME = 300; // 15 seconds

    /**
     * Counts down once per server-side m_8119_ call until it reaches 0, and only while not biting.
     */
    private int biteTimer;
    /**
     * Counts up on both sides; neither timer is written to or read from NBT.
     */
    private int lifeTimer;

    public NpcFishingBobber(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Only create sets the owner id and the bite delay; a bobber made through the plain
     * constructor keeps owner 0 and biteTimer 0.
     */
    public static NpcFishingBobber create(
        Level level,
        EntityDamsel owner,
        BlockPos waterPos
    ) {
        NpcFishingBobber bobber = new NpcFishingBobber(
            ModEntities.NPC_FISHING_BOBBER.get(),
            level
        );
        // The bobber is centred on the block and raised by 1.0; for example, water at (10, 62, -4)
        // puts it at (10.5, 63.0, -3.5).
        bobber.m_6034_(
            waterPos.m_123341_() + 0.5,
            waterPos.m_123342_() + 1.0,
            waterPos.m_123343_() + 0.5
        );
        bobber.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        // MIN_BITE_TIME plus a draw from the owner's m_217043_ with bound 200; a draw of 50 starts
        // the countdown at 150.
        bobber.biteTimer =
            MIN_BITE_TIME + owner.m_217043_().m_188503_(MAX_BITE_TIME - MIN_BITE_TIME);
        return bobber;
    }

    @Override
    protected void m_8097_() {
        // Defaults are registered before create overwrites the owner id, so the entity starts with
        // owner 0 and not biting.
        this.f_19804_.m_135372_(DATA_OWNER_ID, 0);
        this.f_19804_.m_135372_(DATA_BITING, false);
    }

    /**
     * NBT reading and writing are both empty.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Lifespan
        lifeTimer++;
        // On the 600th call the bobber calls m_146870_ and returns, skipping the bob and bite
        // steps for that call.
        if (lifeTimer >= MAX_LIFE) {
            m_146870_();
            return;
        }

        // Float bob effect
        this.m_20334_(0, Math.sin(this.f_19797_ * 0.15) * 0.01, 0);

        // Bite detection (server only)
        if (!m_9236_().f_46443_ && !this.isBiting()) {
            // Once biting, the countdown stops; nothing in this class sets biting back to false,
            // so at most one bite fires unless setBiting(false) is called from outside.
            biteTimer--;
            if (biteTimer <= 0) {
                this.setBiting(true);
                // The particles are sent only when the level is a ServerLevel: 5 of them, with
                // spreads 0.1, 0.0, 0.1 and a speed of 0.02.
                if (
                    m_9236_() instanceof ServerLevel serverLevel
                ) serverLevel.m_8767_(
                    ParticleTypes.f_123816_,
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    5,
                    0.1,
                    0.0,
                    0.1,
                    0.02
                );
                // The null first argument means no player is excluded from hearing the sound.
                m_9236_().m_6263_(
                    null,
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    SoundEvents.f_11940_,
                    SoundSource.NEUTRAL,
                    1.0f,
                    1.0f
                );
            }
        }
    }

    /**
     * Returns null when no entity has the stored id, or when the entity with that id is not an
     * EntityDamsel.
     */
    public EntityDamsel getOwnerNpc() {
        Entity entity = m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER_ID));
        return entity instanceof EntityDamsel damsel ? damsel : null;
    }

    public boolean isBiting() {
        return this.f_19804_.m_135370_(DATA_BITING);
    }

    public void setBiting(boolean biting) {
        this.f_19804_.m_135381_(DATA_BITING, biting);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    /**
     * The spawn packet is built directly from this entity.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
