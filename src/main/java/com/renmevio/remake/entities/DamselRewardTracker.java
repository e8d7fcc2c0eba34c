package com.renmevio.remake.entities;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Tracks the damsel's grateful savior and handles reward emerald spawning.
 *
 * One reward per tie-untie cycle.
 */
public class DamselRewardTracker {

    // ==================== FIELDS ====================

    private final EntityDamsel damsel;

    @Nullable
    private UUID saviorUUID;

    @Nullable
    private UUID tiedByUUID;

    /**
     * Set once a cycle's reward is used up, including by a refused self-rescue. Only reset()
     * clears it.
     */
    private boolean hasGivenReward = false;

    // ==================== CONSTRUCTOR ====================

    public DamselRewardTracker(EntityDamsel damsel) {
        this.damsel = damsel;
    }

    // ==================== SAVIOR ====================

    /**
     * Set the player who untied this damsel (they become the grateful savior).
     *
     * @param player The player who untied the damsel, or null to clear
     */
    public void setSavior(@Nullable Player player) {
        this.saviorUUID = player != null ? player.m_20148_() : null;
    }

    /**
     * Check if the given entity is the savior who can trigger the reward.
     *
     * @param entity The entity to check
     * @return True if this entity is the grateful savior
     */
    public boolean isSavior(Entity entity) {
        if (saviorUUID == null || entity == null) {
            return false;
        }
        return saviorUUID.equals(entity.m_20148_());
    }

    /**
     * Get the UUID of the savior.
     */
    @Nullable
    public UUID getSaviorUUID() {
        return saviorUUID;
    }

    // ==================== TIED BY ====================

    /**
     * Set who tied up the damsel.
     * Used to prevent self-rescue exploit (can't get reward for untying yourself).
     *
     * @param player The player who tied the damsel
     */
    public void setTiedBy(@Nullable Player player) {
        this.tiedByUUID = player != null ? player.m_20148_() : null;
    }

    @Nullable
    public UUID getTiedByUUID() {
        return tiedByUUID;
    }

    // ==================== REWARD STATE ====================

    /**
     * Check if the reward has already been given.
     */
    public boolean hasGivenReward() {
        return hasGivenReward;
    }

    /**
     * Reset reward state for a new tie-untie cycle.
     */
    public void reset() {
        // The savior is kept here; only the reward flag and the tier are cleared.
        this.hasGivenReward = false;
        this.tiedByUUID = null;
    }

    // ==================== REWARD LOGIC ====================

    /**
     * Reward the savior with emeralds.
     *
     * Spawns 1-3 emeralds near the damsel.
     *
     * @param savior The player to reward
     */
    public void rewardSavior(Player savior) {
        if (hasGivenReward) {
            RenmeVioMod.LOGGER.debug("[DamselRewardTracker] {} already gave reward, skipping", damsel.m_7755_().getString());
            // The savior is still updated when no reward is given, so isSavior tracks the most
            // recent untier.
            setSavior(savior);
            return;
        }

        // SECURITY: Prevent self-rescue exploit
        if (tiedByUUID != null && tiedByUUID.equals(savior.m_20148_())) {
            RenmeVioMod.LOGGER.debug("[DamselRewardTracker] {} was tied by {}, no reward for self-rescue",
                damsel.m_7755_().getString(), savior.m_7755_().getString());
            setSavior(savior);
            // A self-rescue uses up the cycle's reward, so a different player who unties her later
            // in the same cycle gets nothing until reset().
            hasGivenReward = true; // Mark as given to prevent repeated checks
            return;
        }

        hasGivenReward = true;
        setSavior(savior);

        // Spawn 1-3 emeralds
        int emeraldCount = 1 + damsel.m_217043_().m_188503_(3);
        // One stack of 1 plus a roll below 3, which gives 1 to 3 emeralds.
        ItemStack reward = new ItemStack(Items.f_42616_, emeraldCount);

        // Spawn emeralds near the damsel
        ItemEntity itemEntity = new ItemEntity(
            damsel.m_9236_(),
            damsel.m_20185_(),
            damsel.m_20186_() + 0.5,
            damsel.m_20189_(),
            reward
        );

        // Push emeralds slightly towards the savior
        double dx = savior.m_20185_() - damsel.m_20185_();
        double dz = savior.m_20189_() - damsel.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Below 0.1 blocks of horizontal distance the push is skipped, which avoids dividing by a
        // near-zero length. The stack then keeps its spawn velocity.
        if (dist > 0.1) {
            // Unit direction times 0.2 horizontally, plus 0.2 upward. For example, a savior 3 east
            // and 4 south gives (0.12, 0.2, 0.16).
            itemEntity.m_20334_(
                (dx / dist) * 0.2,
                0.2,
                (dz / dist) * 0.2
            );
        }

        damsel.m_9236_().m_7967_(itemEntity);

        // Dialogue
        damsel.talkToPlayersInRadius(
            EntityDialogueManager.DialogueCategory.DAMSEL_FREED,
            ModConfig.SERVER.dialogueRadius.get()
        );

        RenmeVioMod.LOGGER.info("[DamselRewardTracker] {} rewarded {} with {} emeralds",
            damsel.m_7755_().getString(), savior.m_7755_().getString(), emeraldCount);
    }

    // ==================== PERSISTENCE ====================

    /**
     * Save reward tracker state to NBT.
     *
     * @param tag CompoundTag to write to
     */
    public void save(CompoundTag tag) {
        if (saviorUUID != null) {
            tag.m_128362_("SaviorUUID", saviorUUID);
        }
        if (tiedByUUID != null) {
            tag.m_128362_("TiedByUUID", tiedByUUID);
        }
        // HasGivenReward is always written. The UUIDs are written only when set.
        tag.m_128379_("HasGivenReward", hasGivenReward);
    }

    /**
     * Load reward tracker state from NBT.
     *
     * @param tag CompoundTag to read from
     */
    public void load(CompoundTag tag) {
        // An absent UUID key leaves the current field as it was rather than clearing it.
        if (tag.m_128441_("SaviorUUID")) {
            saviorUUID = tag.m_128342_("SaviorUUID");
        }
        if (tag.m_128441_("TiedByUUID")) {
            tiedByUUID = tag.m_128342_("TiedByUUID");
        }
        hasGivenReward = tag.m_128471_("HasGivenReward");
    }
}
