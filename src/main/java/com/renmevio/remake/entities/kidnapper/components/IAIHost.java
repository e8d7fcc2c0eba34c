/*
 * Declares what kidnapper AI components may ask of their host: navigation and goals, behaviour
 * state, targeting, captives, remembered attackers and alerts, faction structure, nearby cells and
 * patrol markers, held items and mode flags. Getters marked @Nullable may return null, and callers
 * must handle that. It shares its simple name with the damsel IAIHost in another package, so a
 * class's imports decide which one it gets.
 */
package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Interface for EntityKidnapper to be used as a host by AI components.
 */
public interface IAIHost {
    // === Navigation ===
    PathNavigation getNavigation();

    GoalSelector getGoalSelector();

    Level getLevel();

    // === State ===
    KidnapperState getCurrentState();

    void setCurrentState(KidnapperState state);

    // === Target ===
    @Nullable
    LivingEntity getTarget();

    /**
     * Accepts null, matching the nullable getTarget.
     */
    void setTarget(@Nullable LivingEntity target);

    boolean isSuitableTarget(LivingEntity entity);

    boolean isTargetStillValidForChase(LivingEntity target);

    boolean isCloseToTarget();

    @Nullable
    LivingEntity getClosestSuitableTarget(int range);

    // === Captives ===
    @Nullable
    I_Kidnapped getCaptive();

    boolean hasCaptives();

    // === Memory accessors ===
    @Nullable
    LivingEntity getLastAttacker();

    @Nullable
    LivingEntity getEscapedTarget();

    @Nullable
    LivingEntity getAlertTarget();

    void setAlertTarget(@Nullable LivingEntity target);

    // === Structure ===
    @Nullable
    UUID getAssociatedStructure();

    boolean isHunter();

    // === Cell/Transfer checks ===
    List<CellDataV2> getNearbyCellsWithPrisoners();

    List<BlockPos> getNearbyPatrolMarkers(int radius);

    boolean isSellingCaptive();

    boolean isWaitingForJobToBeCompleted();

    /** Check if kidnapping mode is ready */
    boolean isKidnappingModeReady();

    /**
     * Nullable like the associated structure UUID, so code that reads a cell id from the collar
     * must allow for null.
     */
    @Nullable
    UUID getCellIdFromCollar();

    // === Items ===
    void setUpHeldItems();

    ItemStack getBindItem();

    ItemStack getGagItem();

    // === Misc ===
    boolean isGetOutState();

    boolean isDogwalking();
}
