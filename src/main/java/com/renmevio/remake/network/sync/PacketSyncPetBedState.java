/*
 * Carries a player's pet bed pose from server to client as a player UUID, a mode byte and the
 * bed's block position, and on the client turns it into stored pose state plus an animation.
 * Decoding reads the fields in the same order encode writes them, so the two must change together.
 * Mode 0 stops the animation and clears the client state. Any other mode records the mode with the
 * bed's facing angle and then picks the sit or sleep animation.
 */
package com.renmevio.remake.network.sync;

import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.client.state.PetBedClientState;
import com.renmevio.remake.network.base.AbstractPlayerSyncPacket;
import com.renmevio.remake.v2.blocks.PetBedBlock;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Syncs pet bed state (sit/sleep pose) to clients.
 *
 * <p>Mode 0 clears state, mode 1 = sitting, mode 2 = sleeping.
 * Resolves facing rotation from the block state so clients can orient
 * the animation correctly.</p>
 */
public class PacketSyncPetBedState extends AbstractPlayerSyncPacket {

    /**
     * A mode of 3 or more, or a negative one, still stores state in applySync but matches no
     * animation branch, so no animation is played.
     */
    private final byte mode; // 0=none, 1=sitting, 2=sleeping
    private final BlockPos pos;

    public PacketSyncPetBedState(UUID playerUUID, byte mode, BlockPos pos) {
        super(playerUUID);
        this.mode = mode;
        this.pos = pos;
    }

    public void encode(FriendlyByteBuf buf) {
        encodeUUID(buf);
        buf.writeByte(this.mode);
        buf.m_130064_(this.pos);
    }

    public static PacketSyncPetBedState decode(FriendlyByteBuf buf) {
        UUID uuid = decodeUUID(buf);
        byte mode = buf.readByte();
        BlockPos pos = buf.m_130135_();
        return new PacketSyncPetBedState(uuid, mode, pos);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    protected void applySync(Player player) {

        if (this.mode == 0) {
            BondageAnimationManager.stopAnimation(player);
            PetBedClientState.clear(player.m_20148_());
        } else {
            // Get facing rotation from block state
            float facingYRot = 0f;
            BlockState bedState = player.m_9236_().m_8055_(pos);
            // If the block at pos is no longer a pet bed, for example because it was broken before
            // the packet arrived, this property check fails and the angle stays 0.
            if (bedState.m_61138_(PetBedBlock.FACING)) {
                facingYRot = bedState
                    .m_61143_(PetBedBlock.FACING)
                    .m_122435_();
            }
            PetBedClientState.set(player.m_20148_(), this.mode, facingYRot);
            if (this.mode == 1) {
                BondageAnimationManager.playAnimation(player, "pet_bed_sit");
            } else if (this.mode == 2) {
                BondageAnimationManager.playAnimation(player, "pet_bed_sleep");
            }
        }
    }
}
