package com.renmevio.remake.events;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.personality.PacketSlaveBeingFreed;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.tasks.ForceFeedingTask;
import com.renmevio.remake.tasks.TimedInteractTask;
import com.renmevio.remake.tasks.TyingPlayerTask;
import com.renmevio.remake.tasks.TyingTask;
import com.renmevio.remake.tasks.UntyingPlayerTask;
import com.renmevio.remake.tasks.UntyingTask;
import com.renmevio.remake.util.GameConstants;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Restraint Event Handler
 *
 * Handles all player restraint interactions:
 * - Slows block breaking while tied up.
 * - Stops struggling when it has timed out.
 * - Ticks the untying, tying and feeding tasks.
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RestraintEventHandler {

    /**
     * Handle player tick: struggle timeout, running interaction tasks and auto shock collar.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Server-side only
        if (event.side.isClient()) return;

        // Only process at END phase to avoid duplicate calls
        if (event.phase != TickEvent.Phase.END) return;

        // Runs only on the server at END phase, so every task below is advanced at most once per
        // player per tick.
        Player player = event.player;

        // Nothing in this handler assumes a state exists: each block re-checks for null and skips
        // its work when there is none.
        PlayerBindState playerState = PlayerBindState.getInstance(player);

        // Stop struggling once it has timed out, unless a continuous struggle session is running
        if (playerState != null && playerState.isStruggling()) {
            com.renmevio.remake.minigame.MiniGameSessionManager mgr =
                com.renmevio.remake.minigame.MiniGameSessionManager.getInstance();
            // While a continuous struggle session is open, the timeout is not applied here, so
            // struggling stays on until that session itself ends it.
            if (mgr.getContinuousStruggleSession(player.getUUID()) == null) {
                if (playerState.shouldStopStruggling(player.level().getGameTime())) {
                    // The flag is cleared before syncing so the client receives the stopped state.
                    playerState.setStruggling(false, 0);
                    SyncManager.syncStruggleState(player);
                }
            }
        }

        // Continuous untying task processing - runs every tick to keep the task alive.
        if (playerState != null) {
            UntyingTask currentUntyingTask = playerState.getCurrentUntyingTask();
            // Stopped tasks are skipped, so a task that ends is handled exactly once below and
            // then dropped from the state.
            if (currentUntyingTask != null && !currentUntyingTask.isStopped()) {
                // Continuously update for player targets
                if (currentUntyingTask instanceof UntyingPlayerTask pTask) {
                    LivingEntity target = pTask.getTargetEntity();
                    if (target != null && target.isAlive()) {
                        double distance = player.distanceTo(target);
                        boolean isLookingAtTarget = isPlayerLookingAtEntity(player, target, 4.0);
                        boolean hasLOS = player.hasLineOfSight(target);

                        // Only reset timeout if proper distance/gaze/LOS conditions are met
                        if (distance <= 4.0 && isLookingAtTarget && hasLOS) {
                            currentUntyingTask.update();
                        }
                    }
                }

                // tick() and the progress packets run on every tick, whether or not update() ran
                // above, so a helper who walks away or looks elsewhere no longer feeds the task.
                currentUntyingTask.tick();
                currentUntyingTask.sendProgressPackets();

                if (currentUntyingTask.isStopped()) {
                    // Clearing the reference lets the next interaction create a fresh task instead
                    // of reconnecting to a finished one.
                    playerState.setCurrentUntyingTask(null);
                    com.renmevio.remake.core.RenmeVioMod.LOGGER.debug(
                        "[RESTRAINT] {} untying task ended (tick update)",
                        player.getName().getString()
                    );
                }
            }

            // Continuous tying task processing (including self-tying)
            TyingTask currentTyingTask = playerState.getCurrentTyingTask();
            if (currentTyingTask != null && !currentTyingTask.isStopped()) {
                if (currentTyingTask instanceof TyingPlayerTask pTask) {
                    LivingEntity target = pTask.getTargetEntity();

                    // For self-tying, bypass looking/distance/LOS checks - just keep the timer alive
                    boolean isSelfTying = target != null && target.equals(player);

                    if (isSelfTying) {
                        currentTyingTask.update();
                    } else if (target != null && target.isAlive()) {
                        // External tying - enforce all conditions
                        double distance = player.distanceTo(target);
                        boolean isLookingAtTarget = isPlayerLookingAtEntity(player, target, 4.0);
                        boolean hasLOS = player.hasLineOfSight(target);

                        if (distance <= 4.0 && isLookingAtTarget && hasLOS) {
                            currentTyingTask.update();
                        }
                    }
                }

                currentTyingTask.tick();
                currentTyingTask.sendProgressPackets();

                if (currentTyingTask.isStopped()) {
                    playerState.setCurrentTyingTask(null);
                    com.renmevio.remake.core.RenmeVioMod.LOGGER.debug(
                        "[RESTRAINT] {} tying task ended (tick update)",
                        player.getName().getString()
                    );
                }
            }

            // Continuous feeding task processing - runs every tick to keep the timer alive.
            TimedInteractTask feedingTask = playerState.getCurrentFeedingTask();
            if (feedingTask != null && !feedingTask.isStopped()) {
                LivingEntity target = feedingTask.getTargetEntity();
                if (target != null && target.isAlive()) {
                    // Check conditions before updating
                    double distance = player.distanceTo(target);
                    boolean isLookingAtTarget = isPlayerLookingAtEntity(player, target, 4.0);
                    boolean hasLOS = player.hasLineOfSight(target);

                    if (distance <= 4.0 && isLookingAtTarget && hasLOS) {
                        feedingTask.update();
                    }
                }

                // Feeding has no subclass filter: every TimedInteractTask stored as the feeding
                // task gets the range, gaze and line-of-sight gate.
                feedingTask.tick();
                feedingTask.sendProgressPackets();

                if (feedingTask.isStopped()) {
                    playerState.setCurrentFeedingTask(null);
                    com.renmevio.remake.core.RenmeVioMod.LOGGER.debug(
                        "[RESTRAINT] {} feeding task ended (tick update)",
                        player.getName().getString()
                    );
                }
            }
        }

        // Only check every 10 ticks (0.5 seconds) to reduce CPU overhead
        if (player.tickCount % 10 != 0) return;

        // Check for auto shock collar
        if (playerState != null) {
            playerState.checkAutoShockCollar();
        }

    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        long tick = event.getServer().m_129783_().m_46467_();
        com.renmevio.remake.minigame.MiniGameSessionManager.getInstance().tickContinuousSessions(event.getServer(), tick);
        com.renmevio.remake.minigame.MiniGameSessionManager.getInstance().tickCleanup(tick);
    }

    /**
     * Slow block breaking when player is tied up
     */
    @SubscribeEvent
    public static void onCalculateSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state != null && state.isRenmeVio()) {
            // Scales the value other handlers may already have changed, so the effects stack; a
            // base speed of 4.0 becomes 0.4.
            event.setNewSpeed(event.getNewSpeed() * GameConstants.TIED_BREAK_SPEED_MULTIPLIER); // 90% slower
        }
    }

    /**
     * Untying mechanic
     *
     * Rules:
     * - Bare hands only (at start)
     * - Duration from gamerule, 3x for non-owners of a damsel's collar
     */
    @SubscribeEvent
    public static void onUntyingTarget(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) return;

        Entity target = event.getTarget();
        Player helper = event.getEntity();

        // This handler and onForceFeedingTarget receive the same EntityInteract event. Untying
        // needs an empty main hand and feeding needs an edible item, so a single click never
        // triggers both.
        if (!(target instanceof LivingEntity targetEntity)) {
            return;
        }

        // Check bare hands
        if (event.getHand() != InteractionHand.MAIN_HAND ||
            !helper.getMainHandItem().isEmpty()) {
            return;
        }

        // Leave MCA villagers alone unless sneaking
        if (com.renmevio.remake.compat.mca.MCACompat.isMCALoaded()
                && com.renmevio.remake.compat.mca.MCACompat.isMCAVillager(targetEntity)
                && !helper.isShiftKeyDown()) {
            return;
        }

        // Check if target is tied
        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(targetEntity);
        // The tied check comes before the range and sight checks, so the warnings below are logged
        // only for attempts on tied targets.
        if (targetState == null || !targetState.isRenmeVio()) {
            return;
        }

        // SECURITY: Validate interaction range (Server-Side)
        double maxUntieDistance = 4.0;
        double distance = helper.distanceTo(targetEntity);
        if (distance > maxUntieDistance) {
            com.renmevio.remake.core.RenmeVioMod.LOGGER.warn(
                "[RESTRAINT] {} tried to untie {} from too far away ({} blocks)",
                helper.getName().getString(),
                targetEntity.getName().getString(),
                String.format("%.1f", distance)
            );
            return;
        }

        // SECURITY: Validate line of sight (Server-Side)
        if (!helper.hasLineOfSight(targetEntity)) {
            com.renmevio.remake.core.RenmeVioMod.LOGGER.warn(
                "[RESTRAINT] {} tried to untie {} without line of sight",
                helper.getName().getString(),
                targetEntity.getName().getString()
            );
            return;
        }

        // Check if a KIDNAPPER is around and will fight back
        if (targetEntity instanceof EntityDamsel damsel) {
            // A damsel is guarded only by its own living captor within 16 blocks, measured with
            // distanceTo, so the range is a true radius.
            if (damsel.getCaptor() instanceof EntityKidnapper captor) {
                if (captor.isAlive()) {
                    double distanceToKidnapper = helper.distanceTo(captor);
                    double fightBackRange = 16.0;

                    if (distanceToKidnapper <= fightBackRange) {
                        // Marking the helper as the last attacker is the only step here that makes
                        // the captor fight back. The attempt stops before any task is created or
                        // resumed.
                        captor.setLastAttacker(helper);
                        com.renmevio.remake.core.RenmeVioMod.LOGGER.debug(
                            "[RESTRAINT] {} tried to untie {}, {} fights back!",
                            helper.getName().getString(),
                            damsel.getName().getString(),
                            captor.getName().getString()
                        );
                        helper.displayClientMessage(
                            Component.translatable("renmevio.message.kidnapper_guards_captive"),
                            true
                        );
                        return;  // Fight starts, don't start untying
                    }
                }
            }
        }

        // Check if this is a player with an active kidnapper (captive or job worker) nearby who will fight back
        if (targetEntity instanceof Player targetPlayer) {
            // The inflated box is a cube, not a sphere: a kidnapper in a corner can be up to about
            // 27.7 blocks away (16 × √3) and still count.
            List<EntityKidnapper> nearbyKidnappers = helper.level().getEntitiesOfClass(
                EntityKidnapper.class,
                helper.getBoundingBox().inflate(16.0)
            );
            for (EntityKidnapper kidnapper : nearbyKidnappers) {
                if (!kidnapper.isAlive()) continue;

                // Check if this kidnapper is guarding the player (captive OR job worker)
                I_Kidnapped captive = kidnapper.getCaptive();
                boolean isCaptive = (captive != null && captive.asLivingEntity() == targetPlayer);
                UUID workerUUID = kidnapper.getJobWorkerUUID();
                boolean isJobWorker = (workerUUID != null && workerUUID.equals(targetPlayer.getUUID()));

                // The first guarding kidnapper found ends the scan, so only that one gets the
                // helper as its last attacker.
                if (isCaptive || isJobWorker) {
                    // Guard fights back against helpers
                    kidnapper.setLastAttacker(helper);
                    com.renmevio.remake.core.RenmeVioMod.LOGGER.debug(
                        "[RESTRAINT] {} tried to untie {} (captive={}, worker={}), {} fights back!",
                        helper.getName().getString(),
                        targetPlayer.getName().getString(),
                        isCaptive,
                        isJobWorker,
                        kidnapper.getDamselName()
                    );
                    helper.displayClientMessage(
                        Component.translatable("renmevio.message.kidnapper_guards_captive"),
                        true
                    );
                    return;
                }
            }
        }

        // Helper needs a kidnapped state and must not be tied up
        I_Kidnapped helperKidnappedState = KidnappedHelper.getKidnappedState(helper);
        // A tied helper cannot untie anyone, and a helper with no kidnapped state is turned away
        // as well.
        if (helperKidnappedState == null || helperKidnappedState.isRenmeVio()) {
            return;
        }

        // Get or create helper state for task management
        PlayerBindState helperState = PlayerBindState.getInstance(helper);
        if (helperState == null) {
            return;
        }

        // Reject if the helper is busy feeding someone
        TimedInteractTask activeFeedTask = helperState.getCurrentFeedingTask();
        // A helper runs only one timed task at a time; onForceFeedingTarget makes the same check
        // the other way round.
        if (activeFeedTask != null && !activeFeedTask.isStopped()) {
            return;
        }

        // Calculate duration (gamerule base, 3x for non-owner freeing a damsel)
        int untyingSeconds = getUntyingDuration(helper);

        // Example: with a gamerule value of 10 seconds, a non-owner needs 30 seconds.
        if (targetEntity instanceof EntityDamsel targetDamsel) {
            // Check if helper is the collar owner
            if (!targetDamsel.isCollarOwner(helper)) {
                // Non-owner: 3x slower
                untyingSeconds = untyingSeconds * 3;
                // Alert all collar owners that someone is trying to free the slave
                alertCollarOwners(targetDamsel, helper);
                // This alert runs on every click by a non-owner, including clicks that resume an
                // existing task.
                com.renmevio.remake.core.RenmeVioMod.LOGGER.debug(
                    "[RESTRAINT] Non-owner {} trying to free {} ({}s)",
                    helper.getName().getString(), targetDamsel.getDamselName(), untyingSeconds
                );
            }
        }

        // Check if we already have an active task - reconnect to it
        UntyingTask currentTask = helperState.getCurrentUntyingTask();
        // A live task on another target is replaced, not kept, so switching targets restarts
        // progress from zero.
        if (currentTask != null && currentTask.isSameTarget(targetEntity) && !currentTask.isStopped()) {
            // Continue existing untying - ensure helper is set
            if (currentTask instanceof UntyingPlayerTask pTask) {
                // When a task is resumed, the duration computed above is ignored; the task keeps
                // the length it started with.
                pTask.setHelper(helper);
            }
        } else {
            // Start new task
            UntyingPlayerTask newTask = new UntyingPlayerTask(targetState, targetEntity, untyingSeconds, helper.level(), helper);
            // The task is stored on the helper before it touches the target's state, so the tick
            // loop can find it from then on.
            helperState.setCurrentUntyingTask(newTask);
            newTask.setUpTargetState();
            newTask.start();
            currentTask = newTask;

            com.renmevio.remake.core.RenmeVioMod.LOGGER.debug(
                "[RESTRAINT] {} started untying {} ({} seconds)",
                helper.getName().getString(),
                targetEntity.getName().getString(),
                untyingSeconds
            );
        }

        // Update the task
        currentTask.update();
    }

    /**
     * Check if player is looking at (aiming at) the target entity
     * Uses ray-casting to detect if the player's crosshair intersects with the entity's bounding box
     *
     * @param player The player to check
     * @param target The entity being targeted
     * @param maxDistance Maximum distance to check (in blocks)
     * @return true if player is aiming at the entity
     */
    private static boolean isPlayerLookingAtEntity(Player player, LivingEntity target, double maxDistance) {
        // Get player's eye position and look vector
        Vec3 eyePos = player.getEyePosition(1.0F);
        // The partial tick of 1.0 uses the eye position at the end of the tick. With maxDistance
        // 4.0, the ray ends 4 blocks along the look direction.
        Vec3 lookVec = player.getLookAngle();

        // Calculate end point of ray (maxDistance away)
        Vec3 endPos = eyePos.add(
            lookVec.x * maxDistance,
            lookVec.y * maxDistance,
            lookVec.z * maxDistance
        );

        // Get target's bounding box (slightly inflated for easier hit detection)
        AABB targetBounds = target.getBoundingBox().inflate(0.3);

        // Ray-cast to check if player is looking at the entity
        Optional<Vec3> hit = targetBounds.clip(eyePos, endPos);

        return hit.isPresent();
    }

    /**
     * Get untying duration (in seconds) from gamerule.
     * Note: Non-owner multiplier (3x) is applied separately.
     */
    private static int getUntyingDuration(Player player) {
        // Returns the base seconds only; callers apply any multiplier.
        return com.renmevio.remake.util.ModGameRules.getUntyingPlayerTime(player.level().getGameRules());
    }

    /**
     * Force feeding a gagged target
     *
     * Rules:
     * - Only works on gagged targets
     * - Feeder must not be tied up
     * - 5 seconds to feed
     */
    @SubscribeEvent
    public static void onForceFeedingTarget(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) return;

        Entity target = event.getTarget();
        Player feeder = event.getEntity();

        if (!(target instanceof LivingEntity targetEntity)) {
            return;
        }

        // Only main hand
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        // Check feeder has food in hand
        ItemStack heldItem = feeder.getMainHandItem();
        // Needing an edible item keeps this handler from ever acting on the same click as the
        // bare-hand untying handler.
        if (heldItem.isEmpty() || !heldItem.getItem().isEdible()) {
            return;
        }

        // Check if target is gagged
        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(targetEntity);
        if (targetState == null || !targetState.isGagged()) {
            return;
        }

        // Check if feeder is tied up
        I_Kidnapped feederState = KidnappedHelper.getKidnappedState(feeder);
        // A feeder with no kidnapped state may still feed, unlike untying, which requires the
        // helper to have one.
        if (feederState != null && feederState.isRenmeVio()) {
            return; // Tied players can't feed
        }

        // Check distance (4 blocks max)
        double maxDistance = 4.0;
        double distance = feeder.distanceTo(targetEntity);
        if (distance > maxDistance) {
            return;
        }

        // Check line of sight
        if (!feeder.hasLineOfSight(targetEntity)) {
            return;
        }

        // Get or create feeder state
        PlayerBindState feederBindState = PlayerBindState.getInstance(feeder);
        if (feederBindState == null) {
            return;
        }

        // Reject if feeder is already busy untying someone
        UntyingTask activeUntieTask = feederBindState.getCurrentUntyingTask();
        if (activeUntieTask != null && !activeUntieTask.isStopped()) {
            return;
        }

        // If already feeding this same target, continue
        TimedInteractTask currentTask = feederBindState.getCurrentFeedingTask();
        if (currentTask != null && currentTask.isSameTarget(targetEntity) && !currentTask.isStopped()) {
            if (currentTask instanceof ForceFeedingTask fTask) {
                // A resumed task keeps the stack and slot captured when it started, even if the
                // feeder now holds different food.
                fTask.setFeeder(feeder);
            }
        } else {
            // Start new feeding task (5 seconds)
            ForceFeedingTask newTask = new ForceFeedingTask(
                targetState, targetEntity, 5, feeder.level(),
                feeder, heldItem, feeder.getInventory().selected
            );
            feederBindState.setCurrentFeedingTask(newTask);
            newTask.setUpTargetState();
            newTask.start();
            currentTask = newTask;

            com.renmevio.remake.core.RenmeVioMod.LOGGER.debug(
                "[RESTRAINT] {} started force feeding {} (5 seconds)",
                feeder.getName().getString(),
                targetEntity.getName().getString()
            );
        }

        // Update task
        currentTask.update();
        // The event is cancelled on both new and resumed feeding, so the click does nothing else,
        // such as the target's own interaction.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Prevent gagged players from eating.
     *
     * This uses LivingEntityUseItemEvent.Start so the use can be cancelled before it begins.
     */
    @SubscribeEvent
    public static void onGaggedPlayerEat(LivingEntityUseItemEvent.Start event) {
        // There is no side check, so this cancels on whichever side fires the event.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // Only check for edible items
        if (!event.getItem().getItem().isEdible()) {
            return;
        }

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);

        if (state != null && state.isGagged()) {
            // Gagged player - cancel eating
            event.setCanceled(true);
            player.displayClientMessage(
                Component.literal("You can't eat with a gag on.")
                    .withStyle(ChatFormatting.RED),
                true
            );
        }
    }

    // ========================================
    // COLLAR OWNER NOTIFICATION
    // ========================================

    /**
     * Send notification to all collar owners when someone tries to free a slave.
     */
    private static void alertCollarOwners(EntityDamsel slave, Player liberator) {
        // Owner lookup needs the server player list, so this does nothing client-side.
        if (!(slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Get collar and check owners
        ItemStack collar = slave.getCurrentCollar();
        // Only ItemCollar items carry an owner list; an empty slot or any other item sends no
        // alert.
        if (collar.isEmpty() || !(collar.getItem() instanceof ItemCollar)) {
            return;
        }

        ItemCollar collarItem = (ItemCollar) collar.getItem();
        List<UUID> owners = collarItem.getOwners(collar);

        if (owners.isEmpty()) {
            return;
        }

        // Create notification packet
        PacketSlaveBeingFreed alertPacket = new PacketSlaveBeingFreed(
            slave.getDamselName(),
            liberator.getName().getString(),
            slave.blockPosition().getX(),
            slave.blockPosition().getY(),
            slave.blockPosition().getZ()
        );

        // Send to all online owners (except the liberator)
        for (UUID ownerUUID : owners) {
            ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerUUID);
            // Owners who are offline get no alert, and neither does the liberator, even if they
            // are one of the owners.
            if (owner != null && owner != liberator) {
                ModNetwork.sendToPlayer(alertPacket, owner);
            }
        }
    }

}
