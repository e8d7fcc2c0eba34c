package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.MessageDispatcher;
import com.renmevio.remake.util.tasks.ItemTask;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * AI Goal: Kidnapper waits for a buyer while its captive is for sale.
 *
 * <p>When the captive is marked forSell:
 * <ul>
 *   <li>Kidnapper stops and waits</li>
 *   <li>Nearby players are offered the captive</li>
 *   <li>Kidnapper broadcasts periodic sale announcements with location</li>
 * </ul>
 *
 * <p>The goal ends when the sale is cancelled, the kidnapper is tied up,
 * or the kidnapper gets out. On timeout the sale is cancelled; in solo mode
 * a Master may be spawned or the captive kept or abandoned.
 */
public class KidnapperWaitForBuyerGoal extends Goal {

    private final EntityKidnapper kidnapper;

    // Timing constants
    private static final int MIN_WAIT_TIME = 6000;    // 5 minutes
    /**
     * The normal wait is MIN_WAIT_TIME plus a random 0..(MAX-MIN-1), so 6000 to 9599 ticks,
     * roughly 5 to 8 minutes.
     */
    private static final int MAX_WAIT_TIME = 9600;    // 8 minutes
    private static final int ANNOUNCE_INTERVAL = 1200; // 1 minute between sale announcements

    private int waitTimer;             // Current wait time
    private int waitDuration;          // How long to wait for a buyer
    private int announceTimer;         // Time since last announcement
    private boolean hasAnnounced;      // True after initial announcement

    // Dialogue configuration
    private static final int DIALOGUE_RADIUS = 15; // Radius to show sale announcements
    /**
     * Cleared only when the goal stops, so each player gets one private offer per activation,
     * however long the wait runs.
     */
    private final Set<UUID> offeredPlayers = new HashSet<>(); // Players who have been offered the slave

    // Solo mode detection
    private boolean soloMode = false; // True if no other player online could buy the captive

    // Performance: Cache nearby players (refresh every 20 ticks)
    private List<Player> nearbyPlayersCache = List.of();
    /**
     * Starts at 0, so the first refresh happens on tick 20. Until then the player list is empty.
     */
    private int cacheRefreshTick = 0;
    private static final int CACHE_REFRESH_INTERVAL = 20; // 1 second

    // Distance at which the Master is first tried to be spawned
    private static final double MASTER_SPAWN_DISTANCE = 50.0;

    public KidnapperWaitForBuyerGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.waitTimer = 0;
        this.waitDuration = 0;
        this.announceTimer = 0;
        this.hasAnnounced = false;
        // Only MOVE is claimed, so goals that need movement are held off while waiting. Looking at
        // players is done directly through the look control in the tick.
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // No captive = nothing to sell
        if (!kidnapper.hasCaptives()) {
            return false;
        }

        I_Kidnapped slave = kidnapper.getCaptive();
        if (slave == null) {
            return false;
        }

        // Only activate if captive is for sale
        if (!slave.isForSell()) {
            return false;
        }

        // Don't wait if already tied up
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Don't wait if getting out
        if (kidnapper.isGetOutState()) {
            return false;
        }

        return true;
    }

    /**
     * Mirrors the start conditions. Cancelling or completing the sale, tying up the kidnapper, or
     * setting get-out ends the goal on the next check.
     */
    @Override
    public boolean m_8045_() {
        if (!kidnapper.hasCaptives()) {
            return false;
        }

        I_Kidnapped slave = kidnapper.getCaptive();
        if (slave == null) {
            return false;
        }

        if (!slave.isForSell()) {
            return false; // Sale cancelled or slave bought
        }

        if (kidnapper.isRenmeVio()) {
            return false;
        }

        if (kidnapper.isGetOutState()) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        // Reset all state before starting
        waitTimer = 0;
        // waitDuration is not reset here. Every branch below assigns it before the first tick.
        announceTimer = 0;
        hasAnnounced = false;

        // Detect solo mode (Master Spawn support)
        soloMode = detectSoloMode();

        I_Kidnapped captive = kidnapper.getCaptive();
        boolean isMasterEnabled = ModConfig.SERVER.enableMasterSpawn.get();
        boolean isPlayer = captive != null && captive.asLivingEntity() instanceof Player;

        if (soloMode && isMasterEnabled && isPlayer) {
            // Spawn Master to buy the captive (Master can only buy players)
            RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] Solo player detected, spawning Master to approach");
            // This sets masterSpawned, so when the timer runs out the wait is extended instead of
            // cancelling the sale.
            handleMasterSpawn(captive);
            // Use longer wait time - Master needs time to walk to us
            waitDuration = 6000; // 5 minutes to give Master time to reach kidnapper
        } else if (soloMode && ModConfig.SERVER.enableSoloFallback.get()) {
            // Solo mode enabled - use shorter timeout before fallback
            waitDuration = ModConfig.SERVER.soloTimeoutSeconds.get() * 20; // Convert seconds to ticks
            RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] Solo mode detected, using {}s timeout",
                    ModConfig.SERVER.soloTimeoutSeconds.get());
        } else {
            // Normal mode - wait for real buyer
            waitDuration = MIN_WAIT_TIME + kidnapper.m_217043_().m_188503_(MAX_WAIT_TIME - MIN_WAIT_TIME);
        }

        // Stop moving
        kidnapper.m_21573_().m_26573_();

        // Initial announcement
        announceSale();

        RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] {} waiting for buyer ({}s timeout, soloMode={})",
            kidnapper.getDamselName(), waitDuration / 20, soloMode);
    }

    /**
     * Detect if the server is in "solo mode".
     * <p>
     * If no online player other than the captive could buy them,
     * the kidnapper shouldn't wait for a real buyer.
     *
     * @return true if no potential buyer is online
     */
    private boolean detectSoloMode() {
        // getServer() is null on a client-side level, so treat that as not solo.
        if (kidnapper.m_9236_().m_7654_() == null) {
            return false; // Safety check
        }

        // Get all online players
        List<ServerPlayer> players = kidnapper.m_9236_().m_7654_().m_6846_().m_11314_();
        I_Kidnapped captive = kidnapper.getCaptive();

        // Safety check
        if (captive == null) {
            return false;
        }

        // Get the captive UUID
        UUID captiveUUID = captive.getKidnappedUniqueId();

        // Count players that could potentially buy
        long potentialBuyers = players.stream()
                .filter(p -> !p.m_20148_().equals(captiveUUID)) // Not the captive
                .filter(p -> !p.m_7500_() && !p.m_5833_())  // Not in creative/spectator
                .count();

        return potentialBuyers == 0;
    }

    @Override
    public void m_8041_() {
        // Reset waitTimer to avoid stale state on next activation
        waitTimer = 0;
        hasAnnounced = false;
        offeredPlayers.clear();
        soloMode = false;
        // Cache cleanup
        nearbyPlayersCache = List.of();
        cacheRefreshTick = 0;
        // Master tracking
        masterSpawned = false;
        masterPurchaseComplete = false;
    }

    @Override
    public void m_8037_() {
        waitTimer++;
        announceTimer++;
        cacheRefreshTick++;

        // Look at nearby players via cache (refresh every 20 ticks)
        if (cacheRefreshTick >= CACHE_REFRESH_INTERVAL) {
            // The search box is the kidnapper's bounding box grown by 16 blocks on every side.
            nearbyPlayersCache = kidnapper.m_9236_().m_45976_(
                Player.class,
                kidnapper.m_20191_().m_82400_(16.0)
            );
            cacheRefreshTick = 0;
        }

        // Use cached list for looking at a close player
        if (!nearbyPlayersCache.isEmpty()) {
            // 64 is a squared distance, so 8 blocks. This takes the first match in list order,
            // which is not necessarily the closest player.
            Player nearest = nearbyPlayersCache.stream()
                .filter(p -> p.m_20280_(kidnapper) <= 64.0)
                .findFirst()
                .orElse(null);
            if (nearest != null) {
                kidnapper.m_21563_().m_24960_(nearest, 30.0f, 30.0f);
            }
        }

        // Offer sale to nearby players periodically (every 5 seconds)
        if (announceTimer % 100 == 0) {
            offerSaleToNearbyPlayers();
        }

        // Periodic announcement (every minute)
        if (announceTimer >= ANNOUNCE_INTERVAL) {
            announceSale();
            announceTimer = 0;
        }

        // Timeout - duration depends on soloMode (set when the goal starts)
        if (waitTimer >= waitDuration) {
            saleTimeout();
        }
    }

    /**
     * Offer sale to nearby players who haven't been offered yet.
     */
    private void offerSaleToNearbyPlayers() {
        I_Kidnapped slave = kidnapper.getCaptive();
        if (slave == null) {
            return;
        }

        ItemTask price = slave.getSalePrice();
        if (price == null) {
            return;
        }

        for (Player player : nearbyPlayersCache) {
            // UUIDs are tracked, so a player who leaves the box and comes back is not offered
            // again.
            if (!player.m_20148_().equals(slave.getKidnappedUniqueId())
                    && !offeredPlayers.contains(player.m_20148_())) {
                String offer = EntityDialogueManager.getSaleOfferDialogue(
                    player.m_7755_().getString(),
                    price.toDisplayString());
                kidnapper.talkTo(player, offer);
                offeredPlayers.add(player.m_20148_());
            }
        }
    }

    /**
     * Announce sale on global chat and nearby dialogue.
     */
    private void announceSale() {
        I_Kidnapped slave = kidnapper.getCaptive();
        if (slave == null) {
            return;
        }

        ItemTask price = slave.getSalePrice();
        if (price == null) {
            return;
        }

        // Initial dialogue when starting to show for sale
        if (!hasAnnounced) {
            // Notify the captive first (private)
            if (slave.asLivingEntity() instanceof Player player) {
                kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.SALE_WAITING);
            }

            // Nearby players hear sale announcement
            kidnapper.talkToPlayersInRadius(EntityDialogueManager.DialogueCategory.SALE_ANNOUNCE, DIALOGUE_RADIUS);

            hasAnnounced = true;
        }

        // %.0f rounds to whole blocks, so an X of 12.6 is shown as "13".
        String location = String.format("X: %.0f, Y: %.0f, Z: %.0f",
            kidnapper.m_20185_(),
            kidnapper.m_20186_(),
            kidnapper.m_20189_());

        Component announcement = Component.m_237113_("")
            .m_7220_(Component.m_237113_("[SALE] ").m_130940_(ChatFormatting.GOLD))
            .m_7220_(Component.m_237113_(kidnapper.getDamselName()).m_130940_(ChatFormatting.RED))
            .m_7220_(Component.m_237113_(" is selling ").m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(slave.getKidnappedName()).m_130940_(ChatFormatting.AQUA))
            .m_7220_(Component.m_237113_(" for ").m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(price.toDisplayString()).m_130940_(ChatFormatting.GREEN))
            .m_7220_(Component.m_237113_(" at ").m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(location).m_130940_(ChatFormatting.WHITE));

        // Send to all online players
        List<ServerPlayer> players = kidnapper.m_9236_().m_7654_().m_6846_().m_11314_();
        for (ServerPlayer player : players) {
            MessageDispatcher.sendTo(player, announcement);
        }

        RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] Sale announced: {} selling {} for {}",
            kidnapper.getDamselName(), slave.getKidnappedName(), price.toDisplayString());
    }

    /**
     * Called when no buyer found within timeout.
     * Depending on solo mode and config, either waits for Master to arrive,
     * keeps captive, or abandons them.
     */
    private void saleTimeout() {
        I_Kidnapped captive = kidnapper.getCaptive();

        // If Master was spawned and purchase not complete, extend timeout
        if (masterSpawned && !masterPurchaseComplete) {
            RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] Master is approaching, extending wait time for {}",
                kidnapper.getDamselName());
            waitTimer = 0; // Reset timer
            waitDuration = 3000; // 2.5 more minutes
            return;
        }

        RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] {} sale timed out, no buyer (soloMode={})",
            kidnapper.getDamselName(), soloMode);

        // Cancel sale
        if (captive != null) {
            // The sale is cancelled before any fallback, including the Master path below.
            captive.cancelSale();
        }

        // Handle solo mode vs normal mode
        if (soloMode && ModConfig.SERVER.enableSoloFallback.get()) {
            handleSoloModeFallback(captive);
        } else {
            // Normal mode behavior: kidnapper gets out
            kidnapper.setGetOutState(true);
        }
    }

    /**
     * Handle solo mode fallback: spawn a Master, keep or abandon the captive.
     * Called when no buyer found and solo mode is detected.
     *
     * @param captive The captive to handle
     */
    private void handleSoloModeFallback(I_Kidnapped captive) {
        if (captive == null) {
            kidnapper.setGetOutState(true);
            return;
        }

        // Check if Master spawning is enabled for solo fallback (only players)
        boolean isMasterEnabled = ModConfig.SERVER.enableMasterSpawn.get();
        boolean isPlayer = captive.asLivingEntity() instanceof Player;

        // Reached at timeout only if no Master is pending for this activation.
        if (isMasterEnabled && isPlayer) {
            // Instead of abandoning/keeping, spawn Master to buy the captive
            handleMasterSpawn(captive);
            return;
        }

        // Roll the dice to decide: keep or abandon
        double keepChance = ModConfig.SERVER.soloKeepChance.get();
        // nextDouble is in [0, 1), so a keepChance of 0 never keeps and 1 always keeps. With 0.3,
        // about 30% of timeouts keep.
        double roll = kidnapper.m_217043_().m_188500_(); // Random 0.0 to 1.0

        RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] Solo fallback: keepChance={}, roll={}",
            keepChance, roll);

        if (roll < keepChance) {
            handleKeepCaptive(captive);
        } else {
            handleAbandonCaptive(captive);
        }
    }

    /** Marker to track if Master was spawned for this sale */
    private boolean masterSpawned = false;

    /** Marker to track if Master purchase is complete */
    private boolean masterPurchaseComplete = false;

    /**
     * Spawn an EntityMaster at a distance and assign it this kidnapper as seller.
     * Master can only buy players (not mobs); otherwise the captive is kept.
     *
     * @param captive The captive being sold
     */
    private void handleMasterSpawn(I_Kidnapped captive) {
        // A non-player captive is kept rather than sold, and no Master is spawned.
        if (!(captive.asLivingEntity() instanceof ServerPlayer captivePlayer)) {
            // Can't spawn Master if captive is not a player
            handleKeepCaptive(captive);
            return;
        }

        RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] Spawning Master to buy {} from {}",
            captive.getKidnappedName(), kidnapper.getDamselName());

        ServerLevel serverLevel = (ServerLevel) kidnapper.m_9236_();

        // Create the Master entity
        EntityMaster master = ModEntities.MASTER.get().m_20615_(serverLevel);
        if (master == null) {
            RenmeVioMod.LOGGER.error("[KidnapperWaitForBuyerGoal] Failed to create EntityMaster!");
            handleKeepCaptive(captive);
            return;
        }

        // ================================================================
        // Spawn Master far away and let it navigate to kidnapper
        // ================================================================

        // Direction based on the captive's facing, turned around with some random spread
        float captiveYaw = captivePlayer.m_146908_();
        // The base angle is turned 180° from the captive's facing, then spread randomly by -45° to
        // +45°. The Master tends to appear behind the captive's view.
        float sideAngle = captiveYaw + 180f + (kidnapper.m_217043_().m_188501_() - 0.5f) * 90f;
        double sideRad = Math.toRadians(sideAngle);

        // This uses Minecraft's yaw convention, where the direction is (-sin, cos). Example: yaw
        // 180 with zero spread gives a sideRad of 360°, which places the spawn at z + 50.
        double spawnX = kidnapper.m_20185_() - Math.sin(sideRad) * MASTER_SPAWN_DISTANCE;
        double spawnZ = kidnapper.m_20189_() + Math.cos(sideRad) * MASTER_SPAWN_DISTANCE;

        // The (int) cast truncates toward zero, so -0.7 becomes 0, not -1.
        BlockPos spawnPos = findValidSpawnPosition(serverLevel, (int) spawnX, (int) kidnapper.m_20186_(), (int) spawnZ);
        if (spawnPos == null) {
            // Try closer position
            spawnX = kidnapper.m_20185_() - Math.sin(sideRad) * 20.0;
            spawnZ = kidnapper.m_20189_() + Math.cos(sideRad) * 20.0;
            spawnPos = findValidSpawnPosition(serverLevel, (int) spawnX, (int) kidnapper.m_20186_(), (int) spawnZ);
        }
        if (spawnPos == null) {
            // As a last resort the Master spawns on the kidnapper's own block.
            spawnPos = kidnapper.m_20183_();
        }

        // Position the master facing towards the kidnapper
        double dx = kidnapper.m_20185_() - spawnPos.m_123341_();
        double dz = kidnapper.m_20189_() - spawnPos.m_123343_();
        // atan2 gives the angle from +X; subtracting 90 converts it to Minecraft yaw. Example:
        // dx=0, dz=50 gives 90 - 90 = yaw 0, facing +Z toward the kidnapper.
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;

        // The +0.5 offsets centre the Master in the block column.
        master.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, yaw, 0f);

        // Assign the kidnapper's sale mission
        master.setSellingKidnapper(kidnapper);

        // Spawn the Master in the world
        serverLevel.m_7967_(master);
        // This is only set once the entity has been added, so the failure paths above never
        // trigger the timeout extension.
        masterSpawned = true;

        // The logged distance is measured from the block corner, horizontally only, and truncated.
        RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] Master {} spawned at ({}, {}, {}) - {} blocks from kidnapper",
            master.getDamselName(), spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_(),
            (int) Math.sqrt(dx * dx + dz * dz));
    }

    /**
     * Find a valid spawn position with solid ground and two blocks of air.
     * Searches upward and downward from the given Y position.
     *
     * @param level The server level
     * @param x X coordinate
     * @param startY Starting Y coordinate
     * @param z Z coordinate
     * @return Valid spawn position, or null if none found within 20 blocks up or down
     */
    private BlockPos findValidSpawnPosition(ServerLevel level, int x, int startY, int z) {
        // Each offset checks up before down, covering startY-19 to startY+19. Offset 0 tests the
        // same block twice.
        for (int yOffset = 0; yOffset < 20; yOffset++) {
            BlockPos checkPos = new BlockPos(x, startY + yOffset, z);
            if (isValidSpawnPos(level, checkPos)) {
                return checkPos;
            }
            // Also check downward in case we started too high
            BlockPos belowPos = new BlockPos(x, startY - yOffset, z);
            if (isValidSpawnPos(level, belowPos)) {
                return belowPos;
            }
        }
        return null;
    }

    /**
     * Check if a position is valid for spawning (solid ground, air at the position and above it).
     */
    private boolean isValidSpawnPos(ServerLevel level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        BlockState at = level.m_8055_(pos);
        BlockState above = level.m_8055_(pos.m_7494_());

        // The block below must be solid, and both the block itself and the one above must be air,
        // giving two blocks of headroom.
        return below.m_280296_() && at.m_60795_() && above.m_60795_();
    }

    /**
     * Get the Master was spawned flag.
     *
     * @return true if Master was spawned to complete this sale
     */
    public boolean isMasterSpawned() {
        return masterSpawned;
    }

    /**
     * Called when the Master completes their purchase.
     * The kidnapper then gets out.
     */
    public void onMasterPurchaseComplete() {
        // Setting this stops further timeout extensions. The get-out state ends the goal through
        // m_8045_.
        masterPurchaseComplete = true;
        kidnapper.setGetOutState(true);
        RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] Master purchase complete, {} can now leave",
            kidnapper.getDamselName());
    }

    /**
     * Handle captive keeping.
     *
     * @param captive The captive to keep
     */
    private void handleKeepCaptive(I_Kidnapped captive) {
        RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] {} decides to keep captive {}",
            kidnapper.getDamselName(), captive.getKidnappedName());

        // Let captive know they're being kept
        if (captive.asLivingEntity() instanceof Player player) {
            kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.SALE_KEPT);
        }

        kidnapper.keepCaptive();
    }

    /**
     * Handle captive abandonment: abandon the captive and get out.
     *
     * @param captive The captive to abandon
     */
    private void handleAbandonCaptive(I_Kidnapped captive) {
        RenmeVioMod.LOGGER.debug("[KidnapperWaitForBuyerGoal] {} abandons captive {}",
            kidnapper.getDamselName(), captive.getKidnappedName());

        // Let captive know they're being abandoned
        if (captive.asLivingEntity() instanceof Player player) {
            kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.SALE_ABANDONED);
        }

        // The kidnapper gets out right after abandoning. The keep path does not set get-out.
        kidnapper.abandonCaptive();

        // Kidnapper gets out
        kidnapper.setGetOutState(true);
    }
}
