/*
 * Implements IAIHost by forwarding every call to one EntityKidnapper, so code that holds only the
 * interface can reach navigation, goals, state, targets, captives, alerts, cells, jobs and
 * equipment without depending on the entity type. The class keeps no state beyond that reference.
 * Each getter returns whatever the entity reports at the moment of the call, and each setter
 * writes to the entity directly. Two hosts built on the same entity therefore see each other's
 * writes at once, and any ordering rules come only from the entity's own methods.
 */
package com.renmevio.remake.entities.kidnapper.hosts;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.entities.kidnapper.components.IAIHost;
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
 * Host for IAIHost.
 */
public class AIHost implements IAIHost {

    /**
     * The single entity every method reads from and writes to. It is fixed at construction and
     * never replaced, and no null check is made, so a null argument only shows up as a
     * NullPointerException on the first forwarded call.
     */
    private final EntityKidnapper entity;

    public AIHost(EntityKidnapper entity) {
        this.entity = entity;
    }

    // === Vanilla AI Access ===

    @Override
    public PathNavigation getNavigation() {
        // The navigation comes from m_21573_ on the entity, and the host adds no wrapping, so the
        // caller works on exactly the object the entity hands out.
        return entity.m_21573_();
    }

    @Override
    public GoalSelector getGoalSelector() {
        // Reads the field f_21345_ directly rather than calling a method, so the caller gets
        // whatever GoalSelector that field holds at call time.
        return entity.f_21345_;
    }

    @Override
    public Level getLevel() {
        return entity.m_9236_();
    }

    // === State Management ===

    @Override
    public KidnapperState getCurrentState() {
        return entity.getCurrentState();
    }

    @Override
    public void setCurrentState(KidnapperState state) {
        // Goes straight to the entity's setCurrentState, so any checks or side effects there apply
        // here unchanged; the host adds none of its own.
        entity.setCurrentState(state);
    }

    // === Target Management ===

    @Override
    @Nullable
    public LivingEntity getTarget() {
        return entity.m_5448_();
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // A null target is passed through unchanged to m_6710_, as the annotation on the parameter
        // allows.
        entity.m_6710_(target);
    }

    @Override
    public boolean isSuitableTarget(LivingEntity target) {
        return entity.isSuitableTarget(target);
    }

    @Override
    public boolean isTargetStillValidForChase(LivingEntity target) {
        return entity.isTargetStillValidForChase(target);
    }

    @Override
    public boolean isCloseToTarget() {
        return entity.isCloseToTarget();
    }

    @Override
    @Nullable
    public LivingEntity getClosestSuitableTarget(int range) {
        // The range is handed over as given, with no bounds check here. The result may be null, so
        // callers must check it before use.
        return entity.getClosestSuitableTarget(range);
    }

    // === Captive Management ===

    @Override
    @Nullable
    public I_Kidnapped getCaptive() {
        return entity.getCaptive();
    }

    @Override
    public boolean hasCaptives() {
        return entity.hasCaptives();
    }

    @Override
    @Nullable
    public LivingEntity getLastAttacker() {
        // Grouped with captive handling, but it returns m_271686_ from the entity, which may be
        // null.
        return entity.m_271686_();
    }

    // === Alert & Hunter System ===

    @Override
    @Nullable
    public LivingEntity getEscapedTarget() {
        return entity.getEscapedTarget();
    }

    @Override
    @Nullable
    public LivingEntity getAlertTarget() {
        return entity.getAlertTarget();
    }

    @Override
    public void setAlertTarget(@Nullable LivingEntity target) {
        entity.setAlertTarget(target);
    }

    // === Cell System ===

    @Override
    @Nullable
    public UUID getAssociatedStructure() {
        return entity.getAssociatedStructure();
    }

    @Override
    public boolean isHunter() {
        return entity.isHunter();
    }

    @Override
    public List<CellDataV2> getNearbyCellsWithPrisoners() {
        return entity.getNearbyCellsWithPrisoners();
    }

    @Override
    public List<BlockPos> getNearbyPatrolMarkers(int searchRadius) {
        // searchRadius is passed through unchanged, and the list is whatever the entity returns,
        // not a new list built here.
        return entity.getNearbyPatrolMarkers(searchRadius);
    }

    // === Job System ===

    @Override
    public boolean isSellingCaptive() {
        return entity.isSellingCaptive();
    }

    @Override
    public boolean isWaitingForJobToBeCompleted() {
        return entity.isWaitingForJobToBeCompleted();
    }

    // === Equipment ===

    @Override
    public boolean isKidnappingModeReady() {
        return entity.isKidnappingModeReady();
    }

    @Override
    @Nullable
    public UUID getCellIdFromCollar() {
        return entity.getCellIdFromCollar();
    }

    @Override
    public void setUpHeldItems() {
        entity.setUpHeldItems();
    }

    @Override
    public ItemStack getBindItem() {
        return entity.getBindItem();
    }

    @Override
    public ItemStack getGagItem() {
        return entity.getGagItem();
    }

    // === State Flags ===

    @Override
    public boolean isGetOutState() {
        return entity.isGetOutState();
    }

    @Override
    public boolean isDogwalking() {
        return entity.isDogwalking();
    }
}
