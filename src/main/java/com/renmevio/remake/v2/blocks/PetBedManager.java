package com.renmevio.remake.v2.blocks;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.sync.PacketSyncPetBedState;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Server-side state of players sitting or sleeping on a pet bed (sibling of PetCageManager).
 *
 * Mode 0 = none, 1 = sitting, 2 = sleeping. Every change is sent to the player and everyone
 * tracking them with PacketSyncPetBedState, which drives the client pose (PetBedClientState).
 *
 * Sitting keeps the player at the bed centre; sneaking or walking off stands them up.
 * Sleeping is vanilla sleeping at the bed position (PetBedBlock.isBed lets it last); waking up,
 * for whatever reason, clears the state.
 */
public class PetBedManager {

    public static final byte MODE_NONE = 0;
    public static final byte MODE_SIT = 1;
    public static final byte MODE_SLEEP = 2;

    /**
     * Squared horizontal distance from the bed centre past which a sitting player counts as having
     * walked off (0.6 blocks).
     */
    private static final double MAX_SIT_DRIFT_SQ = 0.36;

    private static class BedEntry {
        final BlockPos pos;
        final byte mode;

        BedEntry(BlockPos pos, byte mode) {
            this.pos = pos;
            this.mode = mode;
        }
    }

    private static final Map<UUID, BedEntry> entries = new ConcurrentHashMap<>();

    // ==================== SIT / SLEEP / STAND ====================

    /**
     * Sit the player on the bed at pos: move them to the bed centre.
     *
     * @return false if another player already uses this bed
     */
    public static boolean sit(ServerPlayer player, BlockPos pos) {
        if (isOccupiedByOther(player, pos)) return false;
        if (player.m_5803_()) {
            player.m_5796_();
        }
        BlockPos bedPos = pos.m_7949_();
        player.m_6021_(
            bedPos.m_123341_() + 0.5,
            bedPos.m_123342_() + PetBedBlock.SEAT_HEIGHT,
            bedPos.m_123343_() + 0.5
        );
        setMode(player, bedPos, MODE_SIT);
        return true;
    }

    /**
     * Put the player to sleep on the bed at pos. Only at night or during a thunderstorm.
     *
     * @return false (with a message) if sleeping is not possible now or the bed is taken
     */
    public static boolean sleep(ServerPlayer player, BlockPos pos) {
        if (isOccupiedByOther(player, pos)) return false;
        Level level = player.m_9236_();
        if (level.m_46461_() && !level.m_46470_()) {
            player.m_5661_(Component.m_237115_("message.renmevio.pet_bed.not_now"), true);
            return false;
        }
        BlockPos bedPos = pos.m_7949_();
        // Vanilla sleeping: sets the sleeping position and pose, so isSleeping() is true and the
        // client can drop the model onto the bed.
        player.m_5802_(bedPos);
        setMode(player, bedPos, MODE_SLEEP);
        return true;
    }

    /**
     * Get the player off their pet bed (no-op if not on one). Wakes a sleeping player.
     */
    public static void stand(ServerPlayer player) {
        BedEntry entry = entries.remove(player.m_20148_());
        if (entry == null) return;
        if (entry.mode == MODE_SLEEP && player.m_5803_()) {
            player.m_5796_();
        }
        sync(player, MODE_NONE, entry.pos);
        RenmeVioMod.LOGGER.debug(
            "[PetBedManager] {} left pet bed at {}", player.m_7755_().getString(), entry.pos
        );
    }

    /**
     * Release everyone on the bed at pos (the bed was removed).
     */
    public static void onBedRemoved(Level level, BlockPos pos) {
        if (level.f_46443_) return;
        for (Map.Entry<UUID, BedEntry> e : entries.entrySet()) {
            if (!e.getValue().pos.equals(pos)) continue;
            if (level.m_46003_(e.getKey()) instanceof ServerPlayer player) {
                stand(player);
            } else {
                entries.remove(e.getKey());
            }
        }
    }

    // ==================== QUERIES ====================

    /** Current mode of the player (0 when not on a pet bed). */
    public static byte getMode(ServerPlayer player) {
        BedEntry entry = entries.get(player.m_20148_());
        return entry != null ? entry.mode : MODE_NONE;
    }

    /** Bed position of the player, or null. */
    @Nullable
    public static BlockPos getBedPos(ServerPlayer player) {
        BedEntry entry = entries.get(player.m_20148_());
        return entry != null ? entry.pos : null;
    }

    private static boolean isOccupiedByOther(ServerPlayer player, BlockPos pos) {
        UUID self = player.m_20148_();
        for (Map.Entry<UUID, BedEntry> e : entries.entrySet()) {
            // A player who isn't online holds no bed (his entry is cleared at his next login).
            if (!e.getKey().equals(self) && e.getValue().pos.equals(pos)
                    && player.f_8924_.m_6846_().m_11259_(e.getKey()) != null) {
                player.m_5661_(Component.m_237115_("message.renmevio.pet_bed.occupied"), true);
                return true;
            }
        }
        return false;
    }

    // ==================== PER-TICK UPDATE ====================

    /**
     * Called every server tick for every player. Untracked players return at once.
     *
     * Clears the state when the bed is gone, when a sleeper wakes up (morning, damage), or when a
     * sitter sneaks or walks off.
     */
    public static void tickPlayer(ServerPlayer player) {
        BedEntry entry = entries.get(player.m_20148_());
        if (entry == null) return;

        Level level = player.m_9236_();
        if (!(level.m_8055_(entry.pos).m_60734_() instanceof PetBedBlock)) {
            stand(player);
            return;
        }

        if (entry.mode == MODE_SLEEP) {
            if (!player.m_5803_()) {
                stand(player);
            }
            return;
        }

        // Sitting
        double dx = player.m_20185_() - (entry.pos.m_123341_() + 0.5);
        double dz = player.m_20189_() - (entry.pos.m_123343_() + 0.5);
        if (player.m_6144_() || dx * dx + dz * dz > MAX_SIT_DRIFT_SQ) {
            stand(player);
        }
    }

    /**
     * Entries live in memory only, so a login never resumes sitting or sleeping. A player saved
     * asleep on a pet bed is woken, and everyone is told this player's mode is 0 (other clients
     * may still hold a mode from before the logout).
     */
    public static void onPlayerLogin(ServerPlayer player) {
        BedEntry stale = entries.remove(player.m_20148_());
        BlockPos pos = stale != null ? stale.pos : player.m_20183_();
        if (player.m_5803_()) {
            BlockPos sleepPos = player.m_21257_().orElse(null);
            if (sleepPos != null && player.m_9236_().m_8055_(sleepPos).m_60734_() instanceof PetBedBlock) {
                player.m_5796_();
                pos = sleepPos;
            }
        }
        sync(player, MODE_NONE, pos);
    }

    // ==================== HELPERS ====================

    private static void setMode(ServerPlayer player, BlockPos pos, byte mode) {
        entries.put(player.m_20148_(), new BedEntry(pos, mode));
        sync(player, mode, pos);
        RenmeVioMod.LOGGER.debug(
            "[PetBedManager] {} {} on pet bed at {}",
            player.m_7755_().getString(), mode == MODE_SLEEP ? "sleeps" : "sits", pos
        );
    }

    private static void sync(ServerPlayer player, byte mode, BlockPos pos) {
        ModNetwork.sendToAllTrackingAndSelf(
            new PacketSyncPetBedState(player.m_20148_(), mode, pos),
            player
        );
    }
}
