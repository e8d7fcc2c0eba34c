package com.renmevio.remake.blocks.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockEntity for Iron Bar Door - stores lock data (key UUID).
 */
public class IronBarDoorBlockEntity extends BlockEntity {

    /** Associated key UUID. */
    @Nullable
    private UUID lockedByKeyUUID;

    /** Whether the door is currently locked */
    private boolean locked = false;

    public IronBarDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.IRON_BAR_DOOR.get(), pos, state);
    }

    /**
     * Checks if the door is locked.
     *
     * @return true if locked
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets the locked state.
     *
     * @param locked true to lock, false to unlock
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        // Unlocking always drops the key, so an unlocked door never carries a stale UUID. Locking
        // keeps whatever key is already set.
        if (!locked) {
            this.lockedByKeyUUID = null;
        }
        setChangedAndSync();
    }

    /**
     * Gets the UUID of the key that locked this door.
     *
     * @return the key UUID, or null if not locked
     */
    @Nullable
    public UUID getLockedByKeyUUID() {
        return lockedByKeyUUID;
    }

    /**
     * Sets the key UUID that locks this door.
     *
     * @param keyUUID the key UUID, or null to clear
     */
    public void setLockedByKeyUUID(@Nullable UUID keyUUID) {
        this.lockedByKeyUUID = keyUUID;
        // The locked state follows the key: a non-null UUID locks the door and null unlocks it.
        this.locked = keyUUID != null;
        setChangedAndSync();
    }

    /**
     * Checks if the given key UUID matches the lock.
     *
     * @param keyUUID The key UUID from the KeyItem
     * @return true if this key can open this door
     */
    public boolean matchesKey(UUID keyUUID) {
        if (keyUUID == null) return false;
        // A door locked through setLocked(true) without a key has a null UUID, so no ordinary key
        // matches and only a master key opens it.
        return lockedByKeyUUID != null && lockedByKeyUUID.equals(keyUUID);
    }

    /**
     * Checks if a key can unlock this door.
     * An unlocked door or a master key always succeeds; otherwise the UUIDs are compared.
     *
     * @param keyUUID The key UUID from the KeyItem
     * @param isMasterKey True if the key is a master key
     * @return true if this key can open this door
     */
    public boolean canUnlockWith(UUID keyUUID, boolean isMasterKey) {
        // An unlocked door opens for any key, even null, before the master-key or UUID check runs.
        if (!locked) return true;

        if (isMasterKey) return true;

        return matchesKey(keyUUID);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.locked = tag.m_128471_("locked");
        if (tag.m_128441_("lockedByKeyUUID")) {
            this.lockedByKeyUUID = tag.m_128342_("lockedByKeyUUID");
        } else {
            // Cleared explicitly so a tag without the key field never leaves an earlier UUID
            // behind.
            this.lockedByKeyUUID = null;
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("locked", locked);
        if (lockedByKeyUUID != null) {
            tag.m_128362_("lockedByKeyUUID", lockedByKeyUUID);
        }
    }

    /**
     * Sets the block entity as changed and syncs to clients.
     */
    protected void setChangedAndSync() {
        // With no level yet the fields still change, but nothing is marked dirty or sent to
        // clients.
        if (f_58857_ != null) {
            this.m_6596_();
            // Flag 3 notifies neighbours and sends the update to clients. Old and new state are
            // the same because only lock data changed.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Writes the same fields as saving, so clients see the lock state when the chunk is sent.
        tag.m_128379_("locked", locked);
        if (lockedByKeyUUID != null) {
            tag.m_128362_("lockedByKeyUUID", lockedByKeyUUID);
        }
        return tag;
    }

    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        // Built from the update tag above, so every sync carries both lock fields.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void handleUpdateTag(CompoundTag tag) {
        this.locked = tag.m_128471_("locked");
        // Unlike loading, an absent key field leaves the current UUID as it is.
        if (tag.m_128441_("lockedByKeyUUID")) {
            this.lockedByKeyUUID = tag.m_128342_("lockedByKeyUUID");
        }
    }
}
