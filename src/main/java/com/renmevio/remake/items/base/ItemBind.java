package com.renmevio.remake.items.base;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.action.PacketTying;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.tasks.TyingPlayerTask;
import com.renmevio.remake.tasks.TyingTask;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.ModGameRules;
import com.renmevio.remake.util.RestraintUtils;
import com.renmevio.remake.util.RenmeVioSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * ItemBind - Base class for all binding items.
 *
 * Features:
 * - BindMode support (stored in NBT, FULL by default)
 * - Sneak + right-click cycles bind mode
 * - Right-click on entity: Tie target (via m_6880_)
 * - Right-click on block: Cancel tying task (via m_6225_)
 * - Applies STANDARD pose by default
 */
public abstract class ItemBind extends Item
    implements IBondageItem, IHasResistance, ILockable {

    /** NBT key for bind mode storage */
    private static final String NBT_BIND_MODE = "bindMode";

    public ItemBind(Item.Properties properties) {
        super(properties);
    }

    // ═══════════════════════════════════════════════════════════════════
    // IBondageItem implementation
    // ═══════════════════════════════════════════════════════════════════

    @Override
    public BondageItemType getBondageType() {
        return BondageItemType.BIND;
    }

    // ═══════════════════════════════════════════════════════════════════
    // BIND MODE METHODS
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Get the bind mode for an ItemStack.
     * Returns FULL if the stack is empty or no mode is set.
     */
    public static BindMode getBindMode(ItemStack stack) {
        // An empty stack and a stack without the key both fall back to FULL, so a freshly crafted
        // bind reads as FULL.
        if (stack.m_41619_()) {
            return BindMode.FULL;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(NBT_BIND_MODE)) {
            // The stored value is the mode's string id as written by setBindMode; how an unknown
            // id is mapped is up to BindMode.fromId.
            return BindMode.fromId(tag.m_128461_(NBT_BIND_MODE));
        }
        return BindMode.FULL;
    }

    /**
     * Set the bind mode for an ItemStack.
     */
    public static void setBindMode(ItemStack stack, BindMode mode) {
        // Empty stacks are left without a tag, so getBindMode keeps reporting FULL for them.
        if (stack.m_41619_()) {
            return;
        }
        stack.m_41784_().m_128359_(NBT_BIND_MODE, mode.getId());
    }

    /**
     * Cycle to the next bind mode.
     */
    public static void cycleBindMode(ItemStack stack) {
        // Reads through getBindMode, so a stack with no stored mode moves from FULL to
        // FULL.next(). On an empty stack nothing is written.
        BindMode current = getBindMode(stack);
        setBindMode(stack, current.next());
    }

    // ═══════════════════════════════════════════════════════════════════
    // GENERIC HANDLERS
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Handle right-click in air.
     * - Sneak + right-click cycles bind mode
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
        Level level,
        Player player,
        InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        // Sneak + right-click to cycle bind mode
        if (player.m_6144_()) {
            // Only the server side cycles and announces the mode, so one click changes it exactly
            // once.
            if (!level.f_46443_) {
                cycleBindMode(stack);
                BindMode newMode = getBindMode(stack);

                // Play click sound
                player.m_5496_(
                    SoundEvents.f_11746_,
                    0.5f,
                    1.2f
                );

                // Feedback message
                player.m_5661_(
                    Component.m_237110_(
                        "renmevio.message.bindmode_changed",
                        Component.m_237115_(newMode.getTranslationKey())
                    ),
                    true
                );

                RenmeVioMod.LOGGER.debug(
                    "[ItemBind] {} cycled bind mode to {}",
                    player.m_7755_().getString(),
                    newMode.getId()
                );
            }
            // Returned on both sides while sneaking, so the default use behaviour below never runs
            // during a mode change.
            return InteractionResultHolder.m_19092_(
                stack,
                level.f_46443_
            );
        }

        // Otherwise use default behavior
        return super.m_7203_(level, player, hand);
    }

    /**
     * Tooltip with bind mode display.
     */
    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level level,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        // Order of lines: base tooltip, then the bind mode, then the lock status.
        super.m_7373_(stack, level, tooltip, flag);

        // Bind mode display
        BindMode mode = getBindMode(stack);
        tooltip.add(
            Component.m_237110_(
                "item.renmevio.tooltip.bindmode",
                Component.m_237115_(mode.getTranslationKey())
            ).m_130940_(ChatFormatting.GRAY)
        );

        // Lock status (from ILockable)
        if (isLockable(stack)) {
            // Lock lines show only for lockable stacks: red when locked, gold when lockable but
            // open.
            if (isLocked(stack)) {
                tooltip.add(
                    Component.m_237115_(
                        "item.renmevio.tooltip.locked"
                    ).m_130940_(ChatFormatting.RED)
                );
            } else {
                tooltip.add(
                    Component.m_237115_(
                        "item.renmevio.tooltip.lockable"
                    ).m_130940_(ChatFormatting.GOLD)
                );
            }
        }
    }

    @Override
    public void onEquipped(ItemStack stack, LivingEntity entity) {
        BindMode bindMode = getBindMode(stack);

        // Only apply speed reduction if legs are bound
        if (bindMode.hasLegsBound()) {
            // Get pose type: WRAP and LATEX_SACK = full immobilization
            PoseType poseType = getPoseType();
            // Only modes with legs bound slow the wearer. WRAP and LATEX_SACK ask for full
            // immobilization; every other pose gets the partial reduction.
            boolean fullImmobilization =
                poseType == PoseType.WRAP ||
                poseType == PoseType.LATEX_SACK;
            RestraintUtils.applyBindSpeedReduction(entity, fullImmobilization);
            RenmeVioMod.LOGGER.debug(
                "[ItemBind] Applied bind (mode={}, pose={}) to {} - " +
                    "speed reduced (full={})",
                bindMode.getId(),
                poseType.getAnimationId(),
                entity.m_7755_().getString(),
                fullImmobilization
            );
        } else {
            RenmeVioMod.LOGGER.debug(
                "[ItemBind] Applied bind (mode={}) to {} - no speed reduction",
                bindMode.getId(),
                entity.m_7755_().getString()
            );
        }
    }

    /**
     * The speed reduction is removed whatever the mode was, so unequipping a bind that never
     * slowed the wearer still calls removeBindSpeedReduction.
     */
    @Override
    public void onUnequipped(ItemStack stack, LivingEntity entity) {
        // Remove speed reduction when bind is removed
        RestraintUtils.removeBindSpeedReduction(entity);

        // Reset resistance tracking for this bind's type
        IHasResistance.super.resetCurrentResistance(stack);

        RenmeVioMod.LOGGER.debug(
            "[ItemBind] Removed bind from {} - speed restored, resistance reset",
            entity.m_7755_().getString()
        );
    }

    // ═══════════════════════════════════════════════════════════════════
    // TYING LOGIC
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Handle right-click on an entity (to tie them).
     *
     * @return SUCCESS if handled, PASS if should try other interactions, FAIL
     *     if blocked
     */
    @Override
    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // Client-side: just return success to prevent further processing
        if (player.m_9236_().f_46443_) {
            // The client only reports success. All checks, swaps and the tying task run on the
            // server.
            return InteractionResult.SUCCESS;
        }

        // Get target kidnapped state
        I_Kidnapped targetState = KidnappedHelper.getKidnappedState(target);
        // Entities without a kidnapped state are passed on so other interactions can handle the
        // click.
        if (targetState == null) {
            // Target doesn't support bondage (not a valid target)
            return InteractionResult.PASS;
        }

        // Check if player can use items (not tied up themselves)
        I_Kidnapped kidnapperState = KidnappedHelper.getKidnappedState(player);
        if (kidnapperState == null) {
            // A player without a kidnapped state gets FAIL, unlike the PASS results used for the
            // other refusals.
            return InteractionResult.FAIL;
        }

        // Don't allow tying if target is already tied up - replace bind instead
        // (drops old bind)
        if (targetState.isRenmeVio()) {
            // If player is holding a bind, swap it (old bind drops)
            if (stack.m_41619_()) {
                return InteractionResult.PASS;
            }

            // Swap the bind using polymorphic replaceBind method
            // Copy one bind before the stack gets shrunk
            net.minecraft.world.item.ItemStack oldBind =
                targetState.replaceBind(stack.m_255036_(1), false);
            // replaceBind got a copy, so shrinking the held stack below leaves the worn bind
            // intact. An empty result means nothing was replaced; the held item is kept and the
            // click passes.
            if (!oldBind.m_41619_()) {
                stack.m_41774_(1); // Consume new bind
                targetState.kidnappedDropItem(oldBind); // Drop old bind
                RenmeVioMod.LOGGER.debug(
                    "[ItemBind] Swapped bind on {} - dropped old bind",
                    target.m_7755_().getString()
                );
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }

        // Can't tie if you're tied up yourself
        if (kidnapperState.isRenmeVio()) {
            // Checked only after the swap branch, so a tied-up player can still swap the bind on
            // an already tied target.
            RenmeVioMod.LOGGER.debug(
                "[ItemBind] {} tried to tie but is tied themselves",
                player.m_7755_().getString()
            );
            return InteractionResult.PASS;
        }

        // Self-tying (player ties themselves) is allowed

        // Server-side security checks
        boolean isSelfTying = player.equals(target);
        // Self-tying skips the range and sight checks.
        if (!isSelfTying) {
            // Distance check: prevent tying from too far away (anti-cheat)
            double maxTieDistance = 4.0; // 4 blocks max
            double distance = player.m_20270_(target);
            // Strictly greater: a target exactly 4.0 blocks away passes, and one at 4.1 is
            // refused.
            if (distance > maxTieDistance) {
                RenmeVioMod.LOGGER.warn(
                    "[ItemBind] {} tried to tie {} from too far away ({} blocks)",
                    player.m_7755_().getString(),
                    target.m_7755_().getString(),
                    String.format("%.1f", distance)
                );
                return InteractionResult.PASS;
            }

            // Line of sight check: must be able to see target
            if (!player.m_142582_(target)) {
                RenmeVioMod.LOGGER.warn(
                    "[ItemBind] {} tried to tie {} without line of sight",
                    player.m_7755_().getString(),
                    target.m_7755_().getString()
                );
                return InteractionResult.PASS;
            }
        }

        // Start or continue tying task
        return handleTying(stack, player, target, targetState);
    }

    /**
     * Handle the actual tying process.
     *
     * Uses PlayerBindState.getCurrentTyingTask/setCurrentTyingTask for
     * state management.
     */
    private InteractionResult handleTying(
        ItemStack stack,
        Player player,
        LivingEntity target,
        I_Kidnapped targetState
    ) {
        // Get kidnapper state for task management
        PlayerBindState kidnapperState = PlayerBindState.getInstance(player);
        if (kidnapperState == null) {
            return InteractionResult.FAIL;
        }

        // Read from the game rule on every click, but a continued task keeps the duration it was
        // created with.
        int tyingSeconds = getTyingDuration(player);

        // Get existing task from state
        TyingTask currentTask = kidnapperState.getCurrentTyingTask();

        // Continue the existing task if it ties the same target with the same bind
        if (
            currentTask != null &&
            currentTask.isSameTarget(target) &&
            !currentTask.isStopped() &&
            ItemStack.m_41728_(currentTask.getBind(), stack)
        ) {
            // Reached when the stored task is running, targets this entity and holds a matching
            // bind. Its progress is kept and only the kidnapper reference is refreshed.
            if (currentTask instanceof TyingPlayerTask playerTask) {
                playerTask.setKidnapper(player);
            }
        } else {
            // Create TyingPlayerTask with a copy of the bind
            TyingPlayerTask newTask = new TyingPlayerTask(
                stack.m_41777_(),
                targetState,
                target,
                tyingSeconds,
                player.m_9236_(),
                player
            );

            // Store source slot for consumption from correct inventory slot
            int sourceSlot = player.m_150109_().f_35977_;
            // The slot is recorded once at creation; continued clicks do not update it.
            newTask.setSourceSlot(sourceSlot);
            newTask.setSourcePlayer(player);

            // Set as current task in state
            kidnapperState.setCurrentTyingTask(newTask);

            // Prepare the target's state, then start the task
            newTask.setUpTargetState();
            newTask.start();

            // Aliased so the single update() call below covers new and continued tasks alike.
            currentTask = newTask;

            RenmeVioMod.LOGGER.debug(
                "[ItemBind] {} started tying {} ({} seconds, slot={})",
                player.m_7755_().getString(),
                target.m_7755_().getString(),
                tyingSeconds,
                sourceSlot
            );
        }

        // Update task
        currentTask.update();

        return InteractionResult.SUCCESS;
    }

    /**
     * Handle right-clicking a block to cancel tying.
     * Uses PlayerBindState.getCurrentTyingTask for state management.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // The client reports success and leaves the cancelling to the server.
        if (context.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.FAIL;
        }

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) {
            return InteractionResult.FAIL;
        }

        // Get current task from state
        TyingTask task = state.getCurrentTyingTask();
        // Clicking a block with no task running changes nothing and still returns FAIL.
        if (task != null) {
            task.stop();
            // Cleared right after stopping, so the next entity click creates a new task instead of
            // continuing this one.
            state.setCurrentTyingTask(null);

            // Get names for notifications
            LivingEntity target = task.getTargetEntity();
            // The target may be null; "???" then stands in for its name in the kidnapper's packet.
            String targetName = (target != null)
                ? target.m_7755_().getString()
                : "???";
            String kidnapperName = player.m_7755_().getString();

            // Notify kidnapper that tying was stopped (direct packet targeting)
            if (player instanceof ServerPlayer serverPlayer) {
                // Both packets carry -1 and the task's max seconds. The boolean is true for the
                // kidnapper's copy and false for the target's, and each copy names the other
                // party.
                PacketTying packet = new PacketTying(
                    -1,
                    task.getMaxSeconds(),
                    true,
                    targetName
                );
                ModNetwork.sendToPlayer(packet, serverPlayer);
            }

            // Notify target that tying was stopped
            if (target instanceof ServerPlayer serverTarget) {
                PacketTying packet = new PacketTying(
                    -1,
                    task.getMaxSeconds(),
                    false,
                    kidnapperName
                );
                ModNetwork.sendToPlayer(packet, serverTarget);
            }

            RenmeVioMod.LOGGER.debug(
                "[ItemBind] {} cancelled tying task",
                player.m_7755_().getString()
            );
        }

        // FAIL is returned whether or not a task was cancelled.
        return InteractionResult.FAIL;
    }

    /**
     * Get tying duration in seconds based on game rule.
     */
    private int getTyingDuration(Player player) {
        // Seconds come straight from the game rule; no minimum or maximum is applied here.
        return ModGameRules.getTyingPlayerTime(
            player.m_9236_().m_46469_()
        );
    }

    // ═══════════════════════════════════════════════════════════════════
    // ABSTRACT METHODS (implemented by subclasses)
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Get the base name of this bind item.
     */
    public abstract String getItemName();

    /**
     * Get the pose type this item applies.
     * Override in subclasses to use other poses.
     */
    public PoseType getPoseType() {
        // STANDARD unless overridden. onEquipped treats WRAP and LATEX_SACK as full
        // immobilization.
        return PoseType.STANDARD;
    }

    // ═══════════════════════════════════════════════════════════════════
    // IHasResistance IMPLEMENTATION
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Get the resistance ID for this bind item type: every bind reads the bind (rope) game rule.
     */
    @Override
    public String getResistanceId() {
        return "rope";
    }

    /**
     * Play the struggle sound and show a struggling message to players.
     */
    @Override
    public void notifyStruggle(LivingEntity entity) {
        RenmeVioSounds.playStruggleSound(entity);
        RenmeVioMod.LOGGER.debug(
            "[ItemBind] {} is struggling against bind",
            entity.m_7755_().getString()
        );
        // The sound plays for any entity, but the struggling message goes only to server players.
        if (entity instanceof ServerPlayer player) {
            player.m_5661_(
                Component.m_237115_("renmevio.message.struggling"),
                true
            );
        }
    }
}
