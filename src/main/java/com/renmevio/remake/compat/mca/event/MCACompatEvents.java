package com.renmevio.remake.compat.mca.event;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.compat.mca.capability.MCAKidnappedProvider;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemKey;
import com.renmevio.remake.items.ItemMasterKey;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.tasks.UntyingPlayerTask;
import com.renmevio.remake.util.ModGameRules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handlers for MCA Compatibility.
 *
 * Handles:
 * 1. Attaching MCA bondage capability to villagers
 * 2. Kidnapped-state handling on death
 * 3. Intercepting bondage item interactions with MCA villagers (right-click)
 * 4. Intercepting shift-right-click untying
 *
 * Interactions are handled at HIGHEST priority and canceled to prevent
 * MCA from also processing them.
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class MCACompatEvents {

    /** Tracks active untying tasks for MCA villagers (key = villager UUID) */
    private static final Map<UUID, UntyingPlayerTask> mcaUntyingTasks =
        new HashMap<>();

    /**
     * Attach MCA bondage capability to eligible villagers.
     * Only runs when:
     * - MCA is loaded
     * - MCACompat.shouldAttachCapability accepts the entity
     */
    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // This fires for every entity as it is built, so leave early when MCA is absent and
        // nothing can match.
        if (!MCACompat.isMCALoaded()) {
            return;
        }

        Entity entity = event.getObject();

        if (MCACompat.shouldAttachCapability(entity)) {
            // Forge rejects a second capability under the same key on one entity, so this ID must
            // stay unique per entity.
            event.addCapability(MCACompat.MCA_KIDNAPPED_CAP_ID, new MCAKidnappedProvider());

            RenmeVioMod.LOGGER.debug("[MCA Compat] Attached bondage capability to MCA villager: {} (type: {})",
                entity.getName().getString(), entity.getType().toString());
        }
    }

    /**
     * Handle death of MCA villagers.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!MCACompat.isMCALoaded()) {
            return;
        }

        LivingEntity entity = event.getEntity();

        if (!MCACompat.isMCAVillager(entity)) {
            return;
        }

        I_Kidnapped state = MCACompat.getKidnappedState(entity);
        // A null state means the villager carries no bondage state, so there is nothing to resolve
        // on death.
        if (state != null) {
            state.onDeathKidnapped(entity.level());
        }
    }

    /**
     * Drop any untying task held for an entity that dies, unloads or otherwise leaves its level.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (!event.getLevel().isClientSide()) {
            mcaUntyingTasks.remove(event.getEntity().getUUID());
        }
    }

    // ========== Interaction Interception ==========

    /**
     * Intercepts direct entity interactions (right-click on entity).
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Both interact events go through the same handler; the returned flag is not used.
        if (!handleMCAInteraction(event, event.getTarget(), event.getEntity(), event.getHand())) return;
    }

    /**
     * Intercepts entity interactions (right-click anywhere on entity).
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!handleMCAInteraction(event, event.getTarget(), event.getEntity(), event.getHand())) return;
    }

    /**
     * Core logic for intercepting MCA interactions.
     */
    private static boolean handleMCAInteraction(PlayerInteractEvent event, Entity target, net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        // Returning false leaves the event untouched, so MCA and other handlers process it
        // normally.
        if (!MCACompat.isMCALoaded()) return false;
        if (!MCACompat.isMCAVillager(target)) return false;

        // Must be a LivingEntity to interact
        if (!(target instanceof LivingEntity livingTarget)) return false;

        ItemStack heldItem = player.getItemInHand(hand);
        boolean isRenmeVioItem =
            (heldItem.getItem() instanceof IBondageItem) ||
            (heldItem.getItem() instanceof ItemKey) ||
            (heldItem.getItem() instanceof ItemMasterKey);

        // Only handle if: (1) Using a bondage item, OR (2) Shift-clicking to untie
        boolean isShiftClickUntying = false;
        // Shift-click counts as untying only when the villager wears at least one item; otherwise
        // the click passes through to MCA.
        if (player.isShiftKeyDown()) {
            I_Kidnapped state = MCACompat.getKidnappedState(livingTarget);
            if (state != null && (state.isRenmeVio() || state.isGagged() ||
                state.isBlindfolded() || state.hasCollar())) {
                isShiftClickUntying = true;
            }
        }

        if (!isRenmeVioItem && !isShiftClickUntying) return false;

        // Cancel the event to prevent MCA from also processing it
        event.setCanceled(true);

        // Stays PASS only if the state comes back null in the untying branch; the event is still
        // cancelled.
        InteractionResult result = InteractionResult.PASS;

        if (isRenmeVioItem) {
            // Normal capture/equip logic via the held stack's entity interaction
            result = heldItem.m_41647_(player, livingTarget, hand);
        } else if (isShiftClickUntying && player.level().isClientSide) {
            // The server performs the untying; the client only reports the interaction as handled.
            result = InteractionResult.SUCCESS;
        } else if (isShiftClickUntying) {
            // Manual untying logic
            I_Kidnapped state = MCACompat.getKidnappedState(livingTarget);

            if (state != null) {
                boolean actionTaken = false;
                // The bind takes precedence: while tied, a gag is never removed here, even when
                // the bind is locked. Blindfold and collar are never removed here either, so such
                // clicks end as CONSUME.
                if (state.isRenmeVio()) {
                    if (!state.getCurrentBind().isEmpty()) {
                        // Check lock before allowing untying (locked items cannot be removed)
                        ItemStack bind = state.getCurrentBind();
                        // Items that do not implement ILockable always count as unlocked.
                        boolean isLocked = bind.getItem() instanceof ILockable lockable
                                && lockable.isLocked(bind);
                        if (!isLocked) {
                            // Progress-based untying
                            UUID villagerUuid = livingTarget.getUUID();
                            UntyingPlayerTask existingTask = mcaUntyingTasks.get(villagerUuid);
                            // Read from the game rule on every click, but only a newly created
                            // task uses it.
                            int untyingSeconds = ModGameRules.getUntyingPlayerTime(player.level().getGameRules());
                            UntyingPlayerTask task;

                            // Identity check: a task held for another entity object with the same
                            // UUID is discarded and restarted.
                            if (existingTask != null && !existingTask.isOutdated() &&
                                existingTask.getTargetEntity() == livingTarget) {
                                // The latest clicker becomes the helper, so players can take over
                                // a running task.
                                existingTask.setHelper(player);
                                task = existingTask;
                            } else {
                                task = new UntyingPlayerTask(state, livingTarget, untyingSeconds, player.level(), player);
                                mcaUntyingTasks.put(villagerUuid, task);
                                com.renmevio.remake.state.PlayerBindState.getInstance(player).setCurrentUntyingTask(task);
                                RenmeVioMod.LOGGER.debug("[MCA Compat] Started untying task for {} ({} seconds)",
                                    livingTarget.getName().getString(), untyingSeconds);
                            }

                            // This call marks the click; the helper's tick (RestraintEventHandler) advances progress.
                            task.update();

                            if (task.isStopped()) {
                                // Stopped tasks are dropped so the next click starts fresh; tasks
                                // that never stop are dropped when the villager leaves its level.
                                mcaUntyingTasks.remove(villagerUuid);
                            }

                            actionTaken = true; // Shift-interaction consumed
                        }
                    }
                } else if (state.isGagged()) {
                    // Manual removal for gag - check lock before allowing removal
                    ItemStack gag = state.getCurrentGag();
                    boolean isLocked = gag.getItem() instanceof ILockable lockable
                            && lockable.isLocked(gag);
                    if (!isLocked) {
                        // Instant removal for gag
                        state.takeGagOff();
                        // The gag stack was read before takeGagOff, so the removed item is what
                        // gets dropped.
                        state.kidnappedDropItem(gag);
                        actionTaken = true;
                    }
                }

                if (actionTaken) {
                    result = InteractionResult.SUCCESS;
                    player.swing(hand, true);
                } else {
                    // CONSUME still blocks MCA but gives no arm swing when nothing could be
                    // removed.
                    result = InteractionResult.CONSUME;
                }
            }
        }

        // Set the result (visual feedback)
        event.setCancellationResult(result);

        RenmeVioMod.LOGGER.debug("[MCA Compat] Intercepted MCA interaction - {} on {} (Item: {}, Shift: {}, Result: {})",
            player.getName().getString(),
            target.getName().getString(),
            isRenmeVioItem ? heldItem.getItem().getClass().getSimpleName() : "Other",
            isShiftClickUntying,
            result);

        // True means this handler cancelled the event and set its result.
        return true;
    }

}
