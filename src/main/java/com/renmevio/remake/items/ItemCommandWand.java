/*
 * Drives commands for collared damsels in two phases. Right-clicking an owned damsel makes the
 * server gather her personality, needs, cell and job-experience data and send it to the client in
 * a PacketOpenCommandWandScreen. Separately, static helpers keep a pending job and target UUID in
 * the wand stack's NBT. While those are set, a server-side chest click passes the chest to
 * giveCommand, or for TRANSFER records a source first and then calls giveCommandWithTwoTargets.
 * These NBT keys are the only state shared by the helpers, the block-use handler, the tooltip and
 * the glint.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.personality.PacketOpenCommandWandScreen;
import com.renmevio.remake.personality.JobExperience;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.NpcNeeds;
import com.renmevio.remake.personality.PersonalityState;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * ItemCommandWand - Wand for giving commands to collared damsels.
 *
 * USAGE:
 * 1. Right-click an owned, collared damsel → Opens the Command Wand GUI
 * 2. In selection mode, right-click a chest → Sets the work zone
 * 3. For TRANSFER, first chest = source, second chest = destination
 */
public class ItemCommandWand extends Item {

    // NBT keys for selection mode state
    private static final String TAG_SELECTING_FOR = "SelectingFor";
    /**
     * Name of the NpcCommand being assigned, stored via name() and read back through
     * NpcCommand.fromString.
     */
    private static final String TAG_JOB_TYPE = "JobType";
    /**
     * TRANSFER progress: 1 while waiting for the source chest, 2 while waiting for the
     * destination; never written for other jobs.
     */
    private static final String TAG_SELECTING_STEP = "SelectingStep";
    /**
     * Source chest position packed into a long by setFirstChestAndAdvance; present once the source
     * chest has been clicked.
     */
    private static final String TAG_FIRST_CHEST_POS = "FirstChestPos";

    /**
     * Selection state lives in each stack's own NBT, so a stack size of one means every wand
     * carries exactly one pending selection.
     */
    public ItemCommandWand() {
        super(new Item.Properties().m_41487_(1)); // 1 wand at a time
    }

    /**
     * Check if this wand is in selection mode.
     */
    public static boolean isInSelectionMode(ItemStack stack) {
        // Only the target UUID key decides selection mode; the job and step keys are not consulted
        // here.
        return stack.m_41782_()
            && stack.m_41783_().m_128441_(TAG_SELECTING_FOR);
    }

    /**
     * Enter selection mode for a specific entity and job.
     * For TRANSFER jobs, starts at step 1 (select first chest).
     */
    public static void enterSelectionMode(
        ItemStack stack,
        UUID entityUUID,
        NpcCommand job
    ) {
        // Both keys are written unconditionally, so entering selection mode again for another
        // damsel or job overwrites the previous target and job.
        stack.m_41784_().m_128362_(TAG_SELECTING_FOR, entityUUID);
        stack.m_41784_().m_128359_(TAG_JOB_TYPE, job.name());
        // For TRANSFER, initialize step to 1
        if (job == NpcCommand.TRANSFER) {
            // Non-TRANSFER jobs get no step key; the single-chest path in m_6225_ does not depend
            // on it.
            stack.m_41784_().m_128405_(TAG_SELECTING_STEP, 1);
        }
    }

    /**
     * Exit selection mode (cancel or after confirming).
     */
    public static void exitSelectionMode(ItemStack stack) {
        // Clears all four keys so the glint, tooltip and block-use handler all see the idle state
        // again; a stack without a tag is left untouched.
        if (stack.m_41782_()) {
            stack.m_41783_().m_128473_(TAG_SELECTING_FOR);
            stack.m_41783_().m_128473_(TAG_JOB_TYPE);
            stack.m_41783_().m_128473_(TAG_SELECTING_STEP);
            stack.m_41783_().m_128473_(TAG_FIRST_CHEST_POS);
        }
    }

    /**
     * Get the current selection step.
     * 0 = not selecting
     * 1 = selecting source chest (TRANSFER step 1)
     * 2 = selecting destination chest (TRANSFER step 2)
     */
    public static int getSelectingStep(ItemStack stack) {
        // Returns 0 when the stack has no tag; otherwise it reads the stored step, which was never
        // written for non-TRANSFER selections.
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTING_STEP);
    }

    /**
     * Get the first chest position (for TRANSFER selection).
     */
    @Nullable
    public static BlockPos getFirstChestPos(ItemStack stack) {
        // Null when there is no tag or no stored position, as during TRANSFER step 1.
        if (
            !stack.m_41782_() || !stack.m_41783_().m_128441_(TAG_FIRST_CHEST_POS)
        ) return null;
        // Unpacks the long written by setFirstChestAndAdvance back into a BlockPos.
        return BlockPos.m_122022_(
            stack.m_41783_().m_128454_(TAG_FIRST_CHEST_POS)
        );
    }

    /**
     * Record the first chest position and advance to step 2.
     */
    public static void setFirstChestAndAdvance(
        ItemStack stack,
        BlockPos pos
    ) {
        // Packs the position into a single long; getFirstChestPos reverses this.
        stack
            .m_41784_()
            .m_128356_(TAG_FIRST_CHEST_POS, pos.m_121878_());
        // Setting step 2 is what routes the next chest click in m_6225_ to the destination branch.
        stack.m_41784_().m_128405_(TAG_SELECTING_STEP, 2);
    }

    /**
     * Returns the damsel UUID recorded by enterSelectionMode, or null when the stack has no tag or
     * no such value.
     */
    @Nullable
    public static UUID getSelectingForEntity(ItemStack stack) {
        if (!stack.m_41782_() || !stack.m_41783_().m_128403_(TAG_SELECTING_FOR))
            return null;
        return stack.m_41783_().m_128342_(TAG_SELECTING_FOR);
    }

    /**
     * Returns the pending job, or null when no job name is stored; the stored string is turned
     * back into a command by NpcCommand.fromString.
     */
    @Nullable
    public static NpcCommand getSelectingJobType(ItemStack stack) {
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(TAG_JOB_TYPE))
            return null;
        return NpcCommand.fromString(stack.m_41783_().m_128461_(TAG_JOB_TYPE));
    }

    /**
     * When in selection mode, right-clicking a chest assigns the work zone.
     * For TRANSFER: first click = source, second click = destination.
     * When NOT in selection mode, right-clicking a chest does nothing special.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        ItemStack stack = context.m_43722_();
        Player player = context.m_43723_();

        // With no player there is no one to message or command, so the click is left to default
        // handling.
        if (player == null) return InteractionResult.PASS;

        BlockPos clickedPos = context.m_8083_();
        Level level = context.m_43725_();
        BlockState blockState = level.m_8055_(clickedPos);

        // Only handle if in selection mode
        if (!isInSelectionMode(stack)) {
            // Outside selection mode the wand does nothing to blocks, and returning before the
            // chest check keeps it silent on non-chest clicks.
            return InteractionResult.PASS;
        }

        // Must be a chest for zone selection
        if (!(blockState.m_60734_() instanceof ChestBlock)) {
            // The error message is sent only on the server, but FAIL is returned on both sides;
            // selection mode stays active so the player can still click a chest.
            if (!level.f_46443_) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "You must click on a chest to set the work zone!"
                );
            }
            return InteractionResult.FAIL;
        }

        // All NBT changes and commands happen only on the server; the client simply falls through
        // to the SUCCESS at the end.
        if (!level.f_46443_) {
            UUID entityUUID = getSelectingForEntity(stack);
            NpcCommand command = getSelectingJobType(stack);
            int step = getSelectingStep(stack);

            // If either the UUID or the job is missing, nothing is assigned and selection mode is
            // not exited, yet SUCCESS is still returned.
            if (command != null && entityUUID != null) {
                // TRANSFER requires 2-chest selection
                if (command == NpcCommand.TRANSFER) {
                    // A step other than 1 or 2 skips both TRANSFER branches and falls through to
                    // the single-chest path below, with this chest as the only target.
                    if (step == 1) {
                        // Step 1: Record source chest
                        setFirstChestAndAdvance(stack, clickedPos);
                        SystemMessageManager.sendToPlayer(
                            player,
                            SystemMessageManager.MessageCategory.INFO,
                            "Source chest set at " + clickedPos.m_123344_() + ". Now click on the DESTINATION chest."
                        );
                        // Selection mode stays on here, so the next chest click reaches step 2.
                        return InteractionResult.SUCCESS;
                    } else if (step == 2) {
                        // Step 2: Get source from NBT, assign TRANSFER with both positions
                        BlockPos sourcePos = getFirstChestPos(stack);
                        // A missing source at step 2 cancels the whole selection rather than
                        // returning to step 1.
                        if (sourcePos == null) {
                            SystemMessageManager.sendToPlayer(
                                player,
                                SystemMessageManager.MessageCategory.ERROR,
                                "Error: Source chest not set. Try again."
                            );
                            exitSelectionMode(stack);
                            return InteractionResult.FAIL;
                        }

                        // Prevent same chest for source and destination
                        if (sourcePos.equals(clickedPos)) {
                            // Clicking the source chest again is rejected without leaving
                            // selection mode, so a different destination can still be chosen.
                            SystemMessageManager.sendToPlayer(
                                player,
                                SystemMessageManager.MessageCategory.ERROR,
                                "Destination must be different from source chest!"
                            );
                            return InteractionResult.FAIL;
                        }

                        // Find entity and assign TRANSFER via dual-target method
                        ServerLevel serverLevel = (ServerLevel) level;
                        // The damsel is looked up by UUID in the level where the chest was
                        // clicked; if she is not found there or is not an EntityDamsel, no message
                        // is sent at all.
                        Entity entity =
                            serverLevel.m_8791_(entityUUID);

                        // giveCommandWithTwoTargets decides whether the job is taken; its result
                        // only chooses between the confirmation and the refusal message.
                        if (entity instanceof EntityDamsel damsel) {
                            boolean accepted = damsel.giveCommandWithTwoTargets(
                                player,
                                command,
                                sourcePos,
                                clickedPos
                            );

                            if (accepted) {
                                SystemMessageManager.sendToPlayer(
                                    player,
                                    SystemMessageManager.MessageCategory.INFO,
                                    damsel.getDamselName() +
                                        " will transfer items from " +
                                        sourcePos.m_123344_() +
                                        " to " +
                                        clickedPos.m_123344_()
                                );

                                RenmeVioMod.LOGGER.debug(
                                    "[ItemCommandWand] {} set TRANSFER for {} from {} to {}",
                                    player.m_7755_().getString(),
                                    damsel.getDamselName(),
                                    sourcePos,
                                    clickedPos
                                );
                            } else {
                                SystemMessageManager.sendToPlayer(
                                    player,
                                    SystemMessageManager.MessageCategory.ERROR,
                                    damsel.getDamselName() +
                                        " refused the job!"
                                );
                            }
                        }

                        // Selection ends after step 2 whether the damsel accepted, refused or was
                        // not found.
                        exitSelectionMode(stack);
                        return InteractionResult.SUCCESS;
                    }
                }

                // Standard single-chest commands
                ServerLevel serverLevel = (ServerLevel) level;
                // Same UUID lookup as in the TRANSFER branch; here the clicked chest becomes the
                // single work target.
                Entity entity =
                    serverLevel.m_8791_(entityUUID);

                // giveCommand decides acceptance; a refusal only changes the message, and
                // selection mode is cleared either way below.
                if (entity instanceof EntityDamsel damsel) {
                    boolean accepted = damsel.giveCommand(
                        player,
                        command,
                        clickedPos
                    );

                    if (accepted) {
                        SystemMessageManager.sendToPlayer(
                            player,
                            SystemMessageManager.MessageCategory.INFO,
                            "Work zone set! " +
                                damsel.getDamselName() +
                                " will " +
                                command.name() +
                                " at " +
                                clickedPos.m_123344_()
                        );

                        RenmeVioMod.LOGGER.debug(
                            "[ItemCommandWand] {} set work zone for {} at {}",
                            player.m_7755_().getString(),
                            damsel.getDamselName(),
                            clickedPos
                        );
                    } else {
                        SystemMessageManager.sendToPlayer(
                            player,
                            SystemMessageManager.MessageCategory.ERROR,
                            damsel.getDamselName() + " refused the job!"
                        );
                    }
                }

                // Exit selection mode
                exitSelectionMode(stack);
            }
        }

        // Reached on the client for every chest click in selection mode, and on the server after a
        // single-chest assignment or when the UUID or job was missing.
        return InteractionResult.SUCCESS;
    }

    /**
     * Interact with a collared NPC to give commands.
     * When target is EntityDamsel with collar, opens the Command Wand GUI.
     */
    @Override
    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // Only handle EntityDamsel
        if (!(target instanceof EntityDamsel damsel)) {
            // Targets that are not damsels are left to default interaction handling.
            return InteractionResult.PASS;
        }

        // Client-side: pass to server
        if (player.m_9236_().f_46443_) {
            // The client reports SUCCESS without any checks; the collar, ownership and state
            // checks and the packet all happen on the server.
            return InteractionResult.SUCCESS;
        }

        // Check if target wears a collar
        if (!damsel.hasCollar()) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.ERROR,
                damsel.getDamselName() + " is not wearing a collar!"
            );
            return InteractionResult.FAIL;
        }

        // Check ownership
        ItemStack collar = damsel.getCurrentCollar();
        // Ownership is a membership test: the player's m_20148_ value must appear in the collar's
        // getOwners list.
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            if (!collarItem.getOwners(collar).contains(
                    player.m_20148_()
                )) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "You don't own " +
                        damsel.getDamselName() +
                        "'s collar!"
                );
                return InteractionResult.FAIL;
            }
        } else {
            // A collar that is not an ItemCollar produces no error message and leaves the
            // interaction to default handling.
            return InteractionResult.PASS;
        }

        // Get personality state
        PersonalityState state = damsel.getPersonalityState();
        // Without a personality state there is nothing to display, so the GUI is not opened and
        // only a warning is logged.
        if (state == null) {
            RenmeVioMod.LOGGER.warn(
                "[ItemCommandWand] No personality state for {}",
                damsel.getDamselName()
            );
            return InteractionResult.FAIL;
        }

        // Build data for GUI
        String personalityName = state.getPersonality().name();
        String homeType = state.getHomeType().name();

        // Get cell name and quality if available
        String cellName = "";
        String cellQualityName = "";
        // The cell name is looked up only when a cell id is set and the player's level is a
        // ServerLevel; otherwise it stays empty.
        if (
            state.getCellId() != null &&
            player.m_9236_() instanceof ServerLevel serverLevel
        ) {
            CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
            CellDataV2 cell = registry.getCell(state.getCellId());
            if (cell != null) {
                // An unnamed cell is labelled from its id as "Cell " followed by the first eight
                // characters of the id's string form.
                cellName = cell.getName() != null
                    ? cell.getName()
                    : "Cell " + cell.getId().toString().substring(0, 8);
            }
        }
        // Quality comes from the state itself, so it can be filled in even when the cell lookup
        // above found nothing.
        cellQualityName =
            state.getCellQuality() != null
            ? state.getCellQuality().name()
            : "";

        // Get NPC needs
        NpcNeeds needs = state.getNeeds();

        // Get job XP info for display
        JobExperience jobExp =
            state.getJobExperience();
        NpcCommand activeCmd = state.getActiveCommand();
        String activeJobLevelName = "";
        int activeJobXp = 0;
        int activeJobXpMax = 10;
        // For a job command, the empty level name, 0 XP and max of 10 are replaced by that job's
        // level name, its XP and the level's maxExp; for other commands the defaults are sent.
        if (activeCmd.isActiveJob()) {
            JobExperience.JobLevel jobLevel =
                jobExp.getJobLevel(activeCmd);
            activeJobLevelName = jobLevel.name();
            activeJobXp = jobExp.getExperience(activeCmd);
            activeJobXpMax = jobLevel.maxExp;
        }

        // Send packet to open GUI (server → client)
        if (player instanceof ServerPlayer serverPlayer) {
            // All GUI data travels in one server-to-client packet whose arguments are positional,
            // so a new field means changing this call and the packet constructor together. SUCCESS
            // and the debug log follow even when the player is not a ServerPlayer.
            ModNetwork.sendToPlayer(
                new PacketOpenCommandWandScreen(
                    damsel.m_20148_(),
                    damsel.getDamselName(),
                    personalityName,
                    activeCmd.name(),
                    needs.getHunger(),
                    needs.getRest(),
                    state.getMood(),
                    state.getFollowDistance().name(),
                    homeType,
                    state.isAutoRestEnabled(),
                    cellName,
                    cellQualityName,
                    activeJobLevelName,
                    activeJobXp,
                    activeJobXpMax
                ),
                serverPlayer
            );
        }

        RenmeVioMod.LOGGER.debug(
            "[ItemCommandWand] {} opened command wand for {}",
            player.m_7755_().getString(),
            damsel.getDamselName()
        );

        return InteractionResult.SUCCESS;
    }

    /**
     * Tooltip showing usage and current state.
     */
    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level level,
        List<Component> tooltip,
        TooltipFlag advanced
    ) {
        // The tooltip mirrors the NBT state: selection mode shows the pending job and TRANSFER
        // progress, and otherwise usage hints are shown.
        if (isInSelectionMode(stack)) {
            NpcCommand job = getSelectingJobType(stack);
            int step = getSelectingStep(stack);
            tooltip.add(
                Component.m_237113_("SELECTION MODE").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
            );
            // For TRANSFER, step 1 prompts for the source, and step 2 prompts for the destination
            // plus the stored source position if one exists; any other step adds no prompt.
            if (job == NpcCommand.TRANSFER) {
                if (step == 1) {
                    tooltip.add(
                        Component.m_237113_("Click SOURCE chest (1/2)").m_130940_(ChatFormatting.YELLOW)
                    );
                } else if (step == 2) {
                    BlockPos firstPos = getFirstChestPos(stack);
                    tooltip.add(
                        Component.m_237113_("Click DESTINATION chest (2/2)")
                            .m_130940_(ChatFormatting.YELLOW)
                    );
                    if (firstPos != null) {
                        tooltip.add(
                            Component.m_237113_("Source: " + firstPos.m_123344_())
                                .m_130940_(ChatFormatting.GRAY)
                        );
                    }
                }
            } else {
                tooltip.add(
                    Component.m_237113_("Click a chest to set work zone").m_130940_(ChatFormatting.YELLOW)
                );
            }
            // The job line is omitted when getSelectingJobType yields null.
            if (job != null) {
                tooltip.add(
                    Component.m_237113_("Job: " + job.name()).m_130940_(ChatFormatting.AQUA)
                );
            }
            tooltip.add(Component.m_237113_(""));
            tooltip.add(
                Component.m_237113_("Right-click empty to cancel").m_130940_(ChatFormatting.RED)
            );
        } else {
            tooltip.add(
                Component.m_237113_("Right-click a collared NPC").m_130940_(ChatFormatting.GRAY)
            );
            tooltip.add(
                Component.m_237113_("to give commands").m_130940_(ChatFormatting.GRAY)
            );
            tooltip.add(Component.m_237113_(""));
            tooltip.add(
                Component.m_237113_("Commands: FOLLOW, STAY, HEEL...").m_130940_(ChatFormatting.DARK_PURPLE)
            );
            tooltip.add(
                Component.m_237113_("Jobs: FARM, COOK, STORE").m_130940_(ChatFormatting.GREEN)
            );
        }
    }

    /**
     * Enchantment glint when in selection mode.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        // The glint is on exactly while a target UUID is stored, signalling that the next chest
        // click will assign a job.
        return isInSelectionMode(stack);
    }
}
