package com.renmevio.remake.compat.mca;

import com.renmevio.remake.compat.mca.ai.MCABondageAIController;
import com.renmevio.remake.compat.mca.ai.MCABondageAILevel;
import com.renmevio.remake.compat.mca.capability.MCAKidnappedCapability;
import com.renmevio.remake.compat.mca.dialogue.MCADialogueManager;
import com.renmevio.remake.compat.mca.network.MCANetworkHandler;
import com.renmevio.remake.compat.mca.personality.MCAMoodManager;
import com.renmevio.remake.compat.mca.personality.MCAPersonality;
import com.renmevio.remake.compat.mca.personality.MCAPersonalityManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * MCA Bondage Manager - Central manager for MCA villager bondage logic.
 *
 * <p>Coordinates bondage effects, AI control, dialogues, and moods for
 * MCA villagers that can be tied up and kidnapped.</p>
 *
 * <p>Handles:</p>
 * <ul>
 *   <li>Tracking bondage state changes</li>
 *   <li>Managing AI for bound villagers</li>
 *   <li>Triggering dialogues and mood changes</li>
 *   <li>Syncing with clients</li>
 * </ul>
 */
public class MCABondageManager {

    /**
     * Eager singleton. Controllers live in a WeakHashMap keyed by the entity, so an entry can be
     * dropped once nothing else strongly references that entity.
     */
    private static final MCABondageManager INSTANCE = new MCABondageManager();

    // Map of villagers to their AI controllers
    private final Map<LivingEntity, MCABondageAIController> aiControllers =
        new WeakHashMap<>();

    // Dialogue broadcast radius
    private static final double DIALOGUE_RADIUS = 16.0;

    private MCABondageManager() {
        // Singleton
    }

    public static MCABondageManager getInstance() {
        return INSTANCE;
    }

    // ==================== STATE CHANGE HANDLERS ====================

    /**
     * Handle villager being tied up.
     *
     * @param villager The villager
     * @param bind The bind item
     */
    public void onVillagerTied(LivingEntity villager, ItemStack bind) {
        // Every handler starts with this guard. Non-MCA entities are ignored, and while MCA is not
        // loaded every handler does nothing because isMCAVillager returns false.
        if (!MCACompat.isMCAVillager(villager)) return;

        MCAPersonality personality = MCAPersonalityManager.getInstance()
            .getPersonality(villager);

        RenmeVioMod.LOGGER.debug("[MCA Manager] Villager tied: {} with {} (personality: {})",
            villager.getName().getString(),
            bind.getItem().getClass().getSimpleName(),
            personality.getMcaId());

        // Get or create AI controller
        MCABondageAIController controller = getOrCreateAIController(villager);
        // Only the tie handler passes a personality to the controller. The personality is applied
        // before the level refresh below.
        controller.setPersonality(personality);
        controller.updateAILevel();

        // Update mood
        MCAMoodManager.getInstance().onTied(villager);

        // Broadcast dialogue
        String dialogue = MCADialogueManager.getBeingTiedDialogue(villager);
        MCADialogueManager.broadcastDialogue(villager, dialogue, DIALOGUE_RADIUS);

        // Sync state
        syncBondageState(villager);
    }

    /**
     * Handle villager being untied.
     *
     * @param villager The villager
     */
    public void onVillagerUntied(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) return;

        RenmeVioMod.LOGGER.debug("[MCA Manager] Villager untied: {}",
            villager.getName().getString());

        // Update AI level
        MCABondageAIController controller = aiControllers.get(villager);
        // Without a controller there is nothing to recompute, but the state is still synced below.
        if (controller != null) {
            controller.updateAILevel();
            // The controller is dropped only when nothing else, such as a capture or a collar,
            // keeps the level above NONE. Cleanup runs before removal so the controller can undo
            // its effects while it is still reachable.
            if (controller.getCurrentLevel() == MCABondageAILevel.NONE) {
                controller.cleanup();
                aiControllers.remove(villager);
            }
        }

        // Sync state
        syncBondageState(villager);
    }

    /**
     * Handle villager being captured.
     *
     * @param villager The villager
     * @param captor The captor
     */
    public void onVillagerCaptured(LivingEntity villager, Entity captor) {
        if (!MCACompat.isMCAVillager(villager)) return;

        RenmeVioMod.LOGGER.debug("[MCA Manager] Villager captured: {} by {}",
            villager.getName().getString(),
            captor.getName().getString());

        // Create AI controller
        MCABondageAIController controller = getOrCreateAIController(villager);
        // Unlike tying, capture does not set a personality, so a controller created here has none
        // until the villager is tied.
        controller.updateAILevel();

        // Sync state
        syncBondageState(villager);
    }

    /**
     * Handle villager being freed.
     *
     * @param villager The villager
     */
    public void onVillagerFreed(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) return;

        RenmeVioMod.LOGGER.debug("[MCA Manager] Villager freed: {}",
            villager.getName().getString());

        // Update AI level
        MCABondageAIController controller = aiControllers.get(villager);
        // Unlike untying, freeing never removes the controller, even at NONE. It stays in the map
        // until removeVillager, clearAll or the entity is collected.
        if (controller != null) {
            controller.updateAILevel();
        }

        // Update mood
        MCAMoodManager.getInstance().onFreed(villager);

        // Broadcast dialogue
        String dialogue = MCADialogueManager.getFreedDialogue(villager);
        MCADialogueManager.broadcastDialogue(villager, dialogue, DIALOGUE_RADIUS);

        // Sync state
        syncBondageState(villager);
    }

    /**
     * Handle collar being added/removed.
     *
     * @param villager The villager
     * @param hasCollar True if collar added
     */
    public void onCollarChanged(LivingEntity villager, boolean hasCollar) {
        if (!MCACompat.isMCAVillager(villager)) return;

        RenmeVioMod.LOGGER.debug("[MCA Manager] Collar changed for {}: {}",
            villager.getName().getString(),
            hasCollar ? "added" : "removed");

        // Update AI
        MCABondageAIController controller = getOrCreateAIController(villager);
        // Collar changes create a controller if none exists. Gag, blindfold and sensory changes
        // only refresh an existing one.
        controller.updateAILevel();

        // Update mood and dialogue
        if (hasCollar) {
            MCAMoodManager.getInstance().onCollared(villager);
            String dialogue = MCADialogueManager.getCollarPutOnDialogue(villager);
            MCADialogueManager.broadcastDialogue(villager, dialogue, DIALOGUE_RADIUS);
        } else {
            // Removing a collar changes mood but broadcasts no dialogue.
            MCAMoodManager.getInstance().onCollarRemoved(villager);
        }

        // Sync state
        syncBondageState(villager);
    }

    /**
     * Handle gag being added/removed.
     *
     * @param villager The villager
     * @param isGagged True if gagged
     */
    public void onGagChanged(LivingEntity villager, boolean isGagged) {
        if (!MCACompat.isMCAVillager(villager)) return;

        // Update AI
        MCABondageAIController controller = aiControllers.get(villager);
        if (controller != null) {
            // With no controller yet, a gag change has no AI effect.
            controller.updateAILevel();
        }

        // Update mood
        if (isGagged) {
            // Ungagging triggers no mood change.
            MCAMoodManager.getInstance().onGagged(villager);
        }

        // Sync state
        syncBondageState(villager);
    }

    /**
     * Handle blindfold being added/removed.
     *
     * @param villager The villager
     * @param isBlindfolded True if blindfolded
     */
    public void onBlindfoldChanged(LivingEntity villager, boolean isBlindfolded) {
        if (!MCACompat.isMCAVillager(villager)) return;

        // Update AI
        MCABondageAIController controller = aiControllers.get(villager);
        if (controller != null) {
            controller.updateAILevel();
        }

        // Update mood
        if (isBlindfolded) {
            // Removing a blindfold triggers no mood change.
            MCAMoodManager.getInstance().onBlindfolded(villager);
        }

        // Sync state
        syncBondageState(villager);
    }

    /**
     * Handle sensory restrictions change.
     *
     * @param villager The villager
     */
    public void onSensoryRestrictionChanged(LivingEntity villager) {
        if (!MCACompat.isMCAVillager(villager)) return;

        // Update AI
        MCABondageAIController controller = aiControllers.get(villager);
        if (controller != null) {
            controller.updateAILevel();
        }

        // Sync state
        syncBondageState(villager);
    }

    // ==================== AI MANAGEMENT ====================

    /**
     * Get or create AI controller for a villager.
     *
     * @param villager The villager
     * @return AI controller
     */
    public MCABondageAIController getOrCreateAIController(LivingEntity villager) {
        // Builds the controller from the villager on first use. Later calls return that same
        // instance.
        return aiControllers.computeIfAbsent(villager, MCABondageAIController::new);
    }

    /**
     * Get existing AI controller.
     *
     * @param villager The villager
     * @return AI controller or null
     */
    @Nullable
    public MCABondageAIController getAIController(LivingEntity villager) {
        return aiControllers.get(villager);
    }

    /**
     * Get bondage AI level for a villager.
     *
     * @param villager The villager
     * @return AI level
     */
    public MCABondageAILevel getAILevel(LivingEntity villager) {
        MCABondageAIController controller = aiControllers.get(villager);
        // A villager with no controller always reports NONE.
        return controller != null ? controller.getCurrentLevel() : MCABondageAILevel.NONE;
    }

    /**
     * Set AI level for a villager.
     *
     * @param villager The villager
     * @param level The AI level
     */
    public void setAILevel(LivingEntity villager, MCABondageAILevel level) {
        // Unlike the event handlers, this does not check isMCAVillager, so it creates a controller
        // for any living entity.
        MCABondageAIController controller = getOrCreateAIController(villager);
        controller.setLevel(level);
    }

    /**
     * Check if AI should be restricted.
     *
     * @param villager The villager
     * @return True if AI is restricted
     */
    public boolean shouldRestrictAI(LivingEntity villager) {
        // True only while a controller exists and its level is not NONE.
        return getAILevel(villager) != MCABondageAILevel.NONE;
    }

    // ==================== SYNC ====================

    /**
     * Sync bondage state to nearby players.
     *
     * @param villager The villager
     */
    public void syncBondageState(LivingEntity villager) {
        // Sync is sent only from the server. Client-side calls and entities without the capability
        // send nothing.
        if (villager.level().isClientSide()) return;
        if (!MCACompat.isMCAVillager(villager)) return;

        villager.getCapability(MCACompat.MCA_KIDNAPPED).ifPresent(cap -> {
            MCANetworkHandler.syncBondageState(villager, cap);
        });
    }

    /**
     * Sync bondage state to a specific player.
     *
     * @param villager The villager
     * @param player The player
     */
    public void syncBondageStateTo(LivingEntity villager, ServerPlayer player) {
        // Same rules as syncBondageState, but only one player receives the sync.
        if (villager.level().isClientSide()) return;
        if (!MCACompat.isMCAVillager(villager)) return;

        villager.getCapability(MCACompat.MCA_KIDNAPPED).ifPresent(cap -> {
            MCANetworkHandler.syncBondageStateTo(villager, cap, player);
        });
    }

    // ==================== UTILITY ====================

    /**
     * Get kidnapped state via adapter.
     *
     * @param villager The villager
     * @return I_Kidnapped adapter or null
     */
    public @Nullable I_Kidnapped getKidnappedState(LivingEntity villager) {
        return MCACompat.getKidnappedState(villager);
    }

    /**
     * Check if villager is managed by this bondage system.
     *
     * @param entity The entity
     * @return True if in AI controllers map
     */
    public boolean isManaged(Entity entity) {
        // Non-living entities can never be keys in the map.
        if (entity instanceof LivingEntity living) {
            return aiControllers.containsKey(living);
        }
        return false;
    }

    /**
     * Remove villager from management.
     *
     * @param villager The villager
     */
    public void removeVillager(LivingEntity villager) {
        // Removes the entry first, so cleanup runs at most once per controller even if this is
        // called twice.
        MCABondageAIController controller = aiControllers.remove(villager);
        if (controller != null) {
            controller.cleanup();
        }
    }

    /**
     * Clean up and remove all managed villagers.
     */
    public void clearAll() {
        // Clearing happens after the loop. Removing entries while iterating values() would throw
        // ConcurrentModificationException, so cleanup must not modify this map.
        for (MCABondageAIController controller : aiControllers.values()) {
            controller.cleanup();
        }
        aiControllers.clear();
    }
}
