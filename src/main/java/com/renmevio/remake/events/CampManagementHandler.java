package com.renmevio.remake.events;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.service.PrisonerService;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles camp management - maid replacement and camp state maintenance.
 */
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class CampManagementHandler {

    // Check every 100 ticks (5 seconds)
    private static final int CHECK_INTERVAL_TICKS = 100;
    /**
     * One counter serves all dimensions, so every level is processed on the same tick once it
     * reaches 100.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        tickCounter++;
        if (tickCounter < CHECK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;

        // Process camp management for each dimension
        for (ServerLevel level : event.getServer().m_129785_()) {
            processCampManagement(level);
        }
    }

    /**
     * Process camp management in a level.
     * Handles maid respawn and prisoner service tick.
     */
    private static void processCampManagement(ServerLevel level) {
        CampOwnership ownership = CampOwnership.get(level.m_7654_());
        // The same time value is passed to maid respawn, prisoner ticking and protection expiry,
        // so all three steps agree on the moment.
        long currentTime = level.m_46467_();

        // Check for camps whose maid needs to be respawned
        List<UUID> campsNeedingMaid = ownership.getCampsNeedingMaidRespawn(currentTime);

        for (UUID campId : campsNeedingMaid) {
            spawnNewMaidForCamp(level, ownership, campId);
        }

        PrisonerService.get().tick(
            level.m_7654_(), currentTime);

        // Expire protection registrations whose time has elapsed.
        PrisonerManager.get(level).tickProtectionExpiry(currentTime);
    }

    /**
     * Spawn a replacement maid for a camp.
     */
    private static void spawnNewMaidForCamp(
        ServerLevel level,
        CampOwnership ownership,
        UUID campId
    ) {
        CampOwnership.CampData campData = ownership.getCamp(campId);
        // A dead camp gets no maid, even if it is listed as needing one.
        if (campData == null || !campData.isAlive()) {
            return;
        }

        BlockPos center = campData.getCenter();
        if (center == null) {
            // Only the first 8 characters of the camp UUID are logged.
            RenmeVioMod.LOGGER.warn(
                "[CampManagementHandler] Cannot spawn maid - camp {} has no center position",
                campId.toString().substring(0, 8)
            );
            return;
        }

        UUID traderUUID = campData.getTraderUUID();
        if (traderUUID == null) {
            RenmeVioMod.LOGGER.warn(
                "[CampManagementHandler] Cannot spawn maid - camp {} has no trader",
                campId.toString().substring(0, 8)
            );
            return;
        }

        // Find trader in the level
        // Search by UUID first, then by position proximity
        Entity traderEntity = level.m_8791_(traderUUID);
        EntitySlaveTrader trader = null;

        // If the lookup finds nothing or finds another entity type, a 50-block proximity search
        // follows. That search may pick a different trader near the center, who then becomes the
        // maid's master.
        if (traderEntity instanceof EntitySlaveTrader t) {
            trader = t;
        } else {
            // If not found by UUID, search by position proximity (50 blocks)
            trader = findTraderNearPosition(level, center, 50);
        }

        if (trader == null) {
            RenmeVioMod.LOGGER.warn(
                "[CampManagementHandler] Cannot spawn maid - trader not found for camp {}",
                campId.toString().substring(0, 8)
            );
            return;
        }

        // Create the new maid
        EntityMaid maid = ModEntities.MAID.get().m_20615_(level);
        if (maid == null) {
            RenmeVioMod.LOGGER.error(
                "[CampManagementHandler] Failed to create maid entity for camp {}",
                campId.toString().substring(0, 8)
            );
            return;
        }

        // Position near the trader
        BlockPos spawnPos = findSafeSpawnPosition(level, trader.m_20183_());
        // Adding 0.5 on both horizontal axes centres the maid in the block.
        maid.m_7678_(
            spawnPos.m_123341_() + 0.5,
            spawnPos.m_123342_(),
            spawnPos.m_123343_() + 0.5,
            trader.m_146908_() + 180,
            0
        );

        // Set master trader
        maid.setMasterTraderUUID(trader.m_20148_());

        // Spawn the maid
        level.m_7967_(maid);

        // Register with ownership system
        ownership.assignNewMaid(campId, maid.m_20148_(), level);

        // Update trader's reference
        trader.setMaidUUID(maid.m_20148_());

        RenmeVioMod.LOGGER.info(
            "[CampManagementHandler] Spawned replacement maid {} for camp {} at {}",
            maid.getDamselName(),
            campId.toString().substring(0, 8),
            spawnPos.m_123344_()
        );

        // Notify remaining prisoners (if any)
        notifyPrisonersOfNewMaid(level, campId, maid.getDamselName());
    }

    /**
     * Find a slave trader near a position.
     */
    private static EntitySlaveTrader findTraderNearPosition(
        ServerLevel level,
        BlockPos pos,
        int radius
    ) {
        List<EntitySlaveTrader> traders = level.m_45976_(
            EntitySlaveTrader.class,
            new AABB(pos).m_82400_(radius)
        );

        // Returns the first match in list order, which is not necessarily the nearest trader.
        // Returns null when there is none.
        return traders.isEmpty() ? null : traders.get(0);
    }

    /**
     * Find a safe position to spawn the maid.
     */
    private static BlockPos findSafeSpawnPosition(
        ServerLevel level,
        BlockPos targetPos
    ) {
        // Try positions around the target, prioritizing 1 block away
        int[][] offsets = {
            { 1, 0 },
            { 0, 1 },
            { -1, 0 },
            { 0, -1 },
            { 1, 1 },
            { -1, 1 },
            { -1, -1 },
            { 1, -1 },
            { 2, 0 },
            { 0, 2 },
            { -2, 0 },
            { 0, -2 },
        };

        // Offsets are tried in order: the four adjacent blocks, then the four diagonals, then two
        // blocks out. Each is tried at the same height, then one lower, then one higher, and the
        // first valid spot wins.
        for (int[] offset : offsets) {
            BlockPos testPos = targetPos.m_7918_(offset[0], 0, offset[1]);
            if (isValidSpawnPosition(level, testPos)) {
                return testPos;
            }
            // Check below
            BlockPos downPos = testPos.m_7495_();
            if (isValidSpawnPosition(level, downPos)) {
                return downPos;
            }
            // Check above
            BlockPos upPos = testPos.m_7494_();
            if (isValidSpawnPosition(level, upPos)) {
                return upPos;
            }
        }

        // Fallback to the target position
        return targetPos;
    }

    /**
     * A valid spot needs solid ground below and room for a two-block-tall entity.
     */
    private static boolean isValidSpawnPosition(
        ServerLevel level,
        BlockPos pos
    ) {
        // Check if there's solid ground below
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) {
            return false;
        }
        // Check if there's air at pos and pos+1 (for 2-block tall entity)
        if (!level.m_8055_(pos).m_60795_()) {
            return false;
        }
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
            return false;
        }
        return true;
    }

    /**
     * Notify prisoners that a new maid has been assigned.
     */
    private static void notifyPrisonersOfNewMaid(
        ServerLevel level,
        UUID campId,
        String maidName
    ) {
        PrisonerManager manager = PrisonerManager.get(level);
        // Prisoners who are not online are skipped, and this method never notifies them later.
        for (UUID prisonerId : manager.getPrisonersInCamp(campId)) {
            ServerPlayer player = level
                .m_7654_()
                .m_6846_()
                .m_11259_(prisonerId);
            if (player != null) {
                player.m_213846_(
                    Component.m_237113_(
                        "A new maid, " +
                            maidName +
                            ", has arrived. Work resumes."
                    ).m_130940_(ChatFormatting.GOLD)
                );
            }
        }
    }
}
