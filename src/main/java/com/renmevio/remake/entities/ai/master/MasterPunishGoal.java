package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.items.ItemChokeCollar;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.MittensVariant;
import com.renmevio.remake.state.PlayerBindState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Master Punish Goal - punishes the pet while the Master is in PUNISH state.
 *
 * <p>Behaviour:
 * <ul>
 *   <li>Selects a PunishmentType based on what's safe (not already worn)</li>
 *   <li>Attack-triggered punishments combine a choke with a physical restraint</li>
 *   <li>Applies effect -> returns to FOLLOWING</li>
 * </ul>
 *
 * SOLID: SRP - Only handles punishment.
 * KISS: Single goal, switch-based effect application.
 */
public class MasterPunishGoal extends Goal {

    private final EntityMaster master;

    /** Distance to the pet within which the punishment is applied */
    private static final double PUNISH_DISTANCE = 2.0;
    /** Total tick duration of the punish goal (4 seconds, used if no attack) */
    private static final int PUNISH_DURATION = 80;
    /** Maximum choke shock duration in ticks (3 seconds) */
    private static final int MAX_CHOKE_TIME = 60;
    /** Duration of temp-equipped items in ticks (2 minutes) */
    private static final int TEMP_ITEM_DURATION = 2400;
    /** Fallback melee damage if no choke collar available */
    private static final float FALLBACK_DAMAGE = 2.0f;
    /** Ticks after primary punishment to apply secondary (~0.75 seconds for attacks) */
    private static final int SECONDARY_PUNISHMENT_DELAY = 15;
    /** Maximum punish duration when attacking (includes secondary punishment time) */
    private static final int MAX_PUNISH_DURATION = 160;

    // NBT keys for temporary master-equipped items
    private static final String NBT_TEMP_MASTER_EVENT = "tempMasterEvent";
    private static final String NBT_EXPIRATION_TIME = "expirationTime";

    // Runtime state
    private int punishTimer = 0;
    private boolean hasAppliedPunishment = false;
    private PunishmentType selectedPunishment = null;

    // Choke collar active shock tracking (auto-clears after 3 seconds)
    private int chokeActiveTimer = 0;
    private ItemStack activeChokeCollar = ItemStack.f_41583_;

    // Leash tug duration (detach when it runs out)
    private int leashTugTimer = 0;

    // Attack punishment tracking
    private boolean isAttackPunishment = false;
    private PunishmentType secondaryPunishment = null;
    private boolean hasAppliedSecondary = false;
    private int primaryAppliedAtTick = -1;

    /**
     * Instantiates a new Master punish goal.
     * @param master the master
     */
    public MasterPunishGoal(EntityMaster master) {
        this.master = master;
        // Claiming MOVE and LOOK keeps other goals that use either flag from steering or turning
        // the master while the punishment runs.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Determines if this goal can start executing.
     * @return true if the master is in PUNISH state with a valid pet player
     */
    @Override
    public boolean m_8036_() {
        if (master.getStateManager().getCurrentState() != MasterState.PUNISH)
            return false;
        if (!master.hasPet()) return false;
        return master.getPetPlayer() != null;
    }

    /**
     * Determines if this goal should continue executing.
     * @return true if the punish timer has not expired
     */
    @Override
    public boolean m_8045_() {
        if (master.getStateManager().getCurrentState() != MasterState.PUNISH)
            return false;
        // Extended duration for attack punishment to include secondary delay
        if (isAttackPunishment && !hasAppliedSecondary && punishTimer < MAX_PUNISH_DURATION) {
            // An attack punishment may run past PUNISH_DURATION, up to MAX_PUNISH_DURATION, until
            // its secondary lands. If the primary lands at tick 150, the secondary would be due at
            // 165, so the goal ends at 160 without it.
            return true;
        }
        // Once the secondary is applied, this limit applies again, so a goal already past tick 80
        // ends on the next check.
        return punishTimer < PUNISH_DURATION;
    }

    /**
     * Starts the goal, initializing punishment state and selecting punishment type.
     */
    @Override
    public void m_8056_() {
        // The goal instance is reused for each punishment, so every run must start from cleared
        // state.
        punishTimer = 0;
        hasAppliedPunishment = false;
        chokeActiveTimer = 0;
        activeChokeCollar = ItemStack.f_41583_;
        leashTugTimer = 0;
        isAttackPunishment = false;
        secondaryPunishment = null;
        hasAppliedSecondary = false;
        primaryAppliedAtTick = -1;

        // Check if this is an attack-triggered punishment
        if (master.consumeAttackPunishment()) {
            // Attack punishments always lead with the choke, even with no choke collar worn;
            // applyChoke then falls back to damage. The secondary is picked now, from the slots as
            // they are at start.
            isAttackPunishment = true;
            // Attack always starts with choke collar
            selectedPunishment = PunishmentType.CHOKE_COLLAR;
            // Select secondary: prefer physical restraint (not already worn)
            secondaryPunishment = selectPhysicalRestraint();
            RenmeVioMod.LOGGER.debug("[MasterPunishGoal] {} starting ATTACK punishment: {} + {}",
                    master.getDamselName(), selectedPunishment, secondaryPunishment);
        } else {
            selectedPunishment = selectPunishment();
            RenmeVioMod.LOGGER.debug("[MasterPunishGoal] {} starting punishment: {}",
                    master.getDamselName(), selectedPunishment);
        }
        // The master keeps this state after the goal ends; stop() does not clear it.
        master.markEngagement();
    }

    /**
     * Stops the goal, cleaning up active effects and returning to FOLLOWING state.
     */
    @Override
    public void m_8041_() {
        // Clean up active choke
        deactivateChoke();
        // Detach a temporary leash whose countdown has not yet run out
        if (leashTugTimer > 0) {
            master.detachLeashFromPet();
        }

        punishTimer = 0;
        hasAppliedPunishment = false;
        chokeActiveTimer = 0;
        activeChokeCollar = ItemStack.f_41583_;
        leashTugTimer = 0;
        // selectedPunishment is not reset in start(), so it must be cleared here.
        selectedPunishment = null;
        // Reset attack punishment state
        isAttackPunishment = false;
        secondaryPunishment = null;
        hasAppliedSecondary = false;
        primaryAppliedAtTick = -1;

        // The state goes back to FOLLOWING only while a pet still exists.
        if (master.hasPet()) {
            master.setMasterState(MasterState.FOLLOWING);
        }
        RenmeVioMod.LOGGER.debug("[MasterPunishGoal] {} punishment complete",
                master.getDamselName());
    }

    /**
     * Called every game tick while the goal is active.
     * Handles movement to the pet, punishment application, choke timer, and leash tug timer.
     */
    @Override
    public void m_8037_() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return;

        master.m_21563_().m_24960_(pet, 30.0f, 30.0f);

        double distSq = master.m_20280_(pet);

        // Squared distances avoid a square root: 2.0 blocks compares against 4.0.
        if (distSq > PUNISH_DISTANCE * PUNISH_DISTANCE) {
            master.m_21573_().m_5624_(pet, 1.2);
        } else {
            master.m_21573_().m_26573_();

            // Apply primary (first) punishment once in range
            if (!hasAppliedPunishment) {
                applyPunishment(pet);
                hasAppliedPunishment = true;
                // Taken before punishTimer is incremented, so the secondary delay counts from the
                // tick the primary landed.
                primaryAppliedAtTick = punishTimer;
            }
        }

        // Apply secondary punishment 15 ticks after primary (attack punishment only)
        if (isAttackPunishment && !hasAppliedSecondary
                && primaryAppliedAtTick >= 0
                && punishTimer >= primaryAppliedAtTick + SECONDARY_PUNISHMENT_DELAY) {
            // The 15-tick delay means the secondary can never fire on the same tick as the
            // primary.
            applySecondaryPunishment(pet);
            hasAppliedSecondary = true;
        }

        // Auto-clear choke after MAX_CHOKE_TIME
        if (chokeActiveTimer > 0) {
            // The choke counter starts at 1 on the tick it is applied and reaches 60 about three
            // seconds later. If the goal stops first, stop() clears the choke instead.
            chokeActiveTimer++;
            if (chokeActiveTimer >= MAX_CHOKE_TIME) {
                deactivateChoke();
            }
        }

        // Auto-detach leash after duration
        if (leashTugTimer > 0) {
            // The leash counts down from the punishment's duration and detaches at zero.
            leashTugTimer--;
            if (leashTugTimer <= 0) {
                master.detachLeashFromPet();
            }
        }

        // This is incremented last, so every check above sees the tick number this tick started
        // with.
        punishTimer++;
    }

    // ==================== PUNISHMENT SELECTION ====================

    /**
     * Selects a random available punishment type.
     * Only includes options that are safe (not already worn by pet).
     * Checks for forced punishment first.
     *
     * @return a safe punishment type to apply
     */
    private PunishmentType selectPunishment() {
        // Check for forced punishment first
        PunishmentType forced = master.consumeForcedPunishment();
        // A forced punishment is consumed here, so it is used once. It skips the worn-slot checks
        // below.
        if (forced != null) {
            return forced;
        }

        ServerPlayer pet = master.getPetPlayer();
        // Without a pet this falls back to a punishment that needs no target.
        if (pet == null) return PunishmentType.COLD_SHOULDER;

        PlayerBindState bindState = PlayerBindState.getInstance(pet);
        List<PunishmentType> available = new ArrayList<>();

        // Choke collar (only if pet has one equipped)
        if (bindState != null && bindState.hasCollar()) {
            ItemStack collar = bindState.getCurrentCollar();
            // CHOKE_COLLAR is offered only for a worn collar that is an ItemChokeCollar, not for
            // any collar.
            if (collar.m_41720_() instanceof ItemChokeCollar) {
                available.add(PunishmentType.CHOKE_COLLAR);
            }
        }

        // Physical restraints (only if pet doesn't already have one)
        if (BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.BLINDFOLD).m_41619_()) {
            available.add(PunishmentType.BLINDFOLD);
        }
        if (BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.GAG).m_41619_()) {
            available.add(PunishmentType.GAG);
        }
        if (BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.MITTENS).m_41619_()) {
            available.add(PunishmentType.MITTENS);
        }
        if (BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.BIND).m_41619_()) {
            // Tightening is offered only when the BIND slot is empty, because applyTighten
            // overwrites that slot.
            available.add(PunishmentType.TIGHTEN_RESTRAINTS);
        }

        // Always available
        available.add(PunishmentType.COLD_SHOULDER);
        // These two are always added, so the list is never empty and the bound passed to the
        // random pick is at least 1.
        available.add(PunishmentType.LEASH_TUG);

        // The pick is uniform. A pet with a choke collar and no worn items has 7 options, each
        // with a 1-in-7 chance.
        return available.get(master.m_217043_().m_188503_(available.size()));
    }

    /**
     * Selects a physical restraint punishment suitable for use as secondary in attacks.
     * Prefers physical items (not already worn) over non-physical effects.
     *
     * @return a physical restraint punishment type
     */
    private PunishmentType selectPhysicalRestraint() {
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return PunishmentType.LEASH_TUG;

        List<PunishmentType> available = new ArrayList<>();

        // Only physical items not already worn
        if (BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.BLINDFOLD).m_41619_()) {
            available.add(PunishmentType.BLINDFOLD);
        }
        if (BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.GAG).m_41619_()) {
            available.add(PunishmentType.GAG);
        }
        if (BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.MITTENS).m_41619_()) {
            available.add(PunishmentType.MITTENS);
        }
        if (BondageInventoryHelper.getItemStackFromSlot(pet, BondageItemType.BIND).m_41619_()) {
            available.add(PunishmentType.TIGHTEN_RESTRAINTS);
        }

        // Leash tug is always available as fallback
        available.add(PunishmentType.LEASH_TUG);

        // LEASH_TUG keeps this list non-empty; it is the only option when all four slots are
        // occupied.
        return available.get(master.m_217043_().m_188503_(available.size()));
    }

    // ==================== PUNISHMENT EFFECTS ====================

    /**
     * Applies the selected punishment effect and sends dialogue.
     *
     * @param pet the damsel to punish
     */
    private void applyPunishment(ServerPlayer pet) {
        // If nothing was selected, this falls back to the option that needs no item or target.
        if (selectedPunishment == null) {
            selectedPunishment = PunishmentType.COLD_SHOULDER;
        }

        // Send dialogue to the pet
        DialogueBridge.talkTo(master, pet, selectedPunishment.getDialogueId());

        // Apply effect
        switch (selectedPunishment) {
            case CHOKE_COLLAR ->
                applyChoke(pet);
            case BLINDFOLD ->
                applyTempAccessory(pet, BondageItemType.BLINDFOLD);
            case GAG ->
                applyTempAccessory(pet, BondageItemType.GAG);
            case MITTENS ->
                applyTempAccessory(pet, BondageItemType.MITTENS);
            case TIGHTEN_RESTRAINTS ->
                applyTighten(pet);
            case COLD_SHOULDER ->
                applyColdShoulder();
            case LEASH_TUG ->
                applyLeashTug(pet);
        }

        RenmeVioMod.LOGGER.info("[MasterPunishGoal] {} applied {} to {}",
                master.getDamselName(), selectedPunishment, pet.m_7755_().getString());
    }

    /**
     * Applies a secondary punishment (used after primary punishment for attack combos).
     * Skips CHOKE_COLLAR since it's always the primary.
     *
     * @param pet the damsel to punish
     */
    private void applySecondaryPunishment(ServerPlayer pet) {
        // With no secondary chosen, the attack punishment ends up as the choke alone.
        if (secondaryPunishment == null) return;

        // Send secondary dialogue to the pet
        DialogueBridge.talkTo(master, pet, secondaryPunishment.getDialogueId());

        // Apply secondary effect (skip CHOKE_COLLAR - it's always primary for attacks)
        switch (secondaryPunishment) {
            case BLINDFOLD ->
                applyTempAccessory(pet, BondageItemType.BLINDFOLD);
            case GAG ->
                applyTempAccessory(pet, BondageItemType.GAG);
            case MITTENS ->
                applyTempAccessory(pet, BondageItemType.MITTENS);
            case TIGHTEN_RESTRAINTS ->
                applyTighten(pet);
            case LEASH_TUG ->
                applyLeashTug(pet);
            // Types that are not physical restraints are ignored as secondaries.
            default -> {} // Skip other types
        }

        RenmeVioMod.LOGGER.info("[MasterPunishGoal] {} applied secondary {} to {}",
                master.getDamselName(), secondaryPunishment, pet.m_7755_().getString());
    }

    /**
     * Activates the choke effect on the pet's equipped collar.
     * The choke auto-clears after MAX_CHOKE_TIME ticks in tick().
     *
     * @param pet the damsel to choke
     */
    private void applyChoke(ServerPlayer pet) {
        PlayerBindState bindState = PlayerBindState.getInstance(pet);
        if (bindState != null && bindState.hasCollar()) {
            ItemStack collar = bindState.getCurrentCollar();
            if (collar.m_41720_() instanceof ItemChokeCollar chokeCollar) {
                chokeCollar.setChoking(collar, true);
                // Holding this exact stack lets deactivateChoke turn off the same collar it turned
                // on.
                activeChokeCollar = collar;
                chokeActiveTimer = 1; // starts counting in tick()

                // Play hit sound
                pet.m_9236_().m_6263_(null, pet.m_20185_(), pet.m_20186_(), pet.m_20189_(),
                        SoundEvents.f_12323_, SoundSource.HOSTILE,
                        0.8f, 0.5f + master.m_217043_().m_188501_() * 0.2f);
                // The return skips the fallback damage below. That damage only hits pets without a
                // choke collar, including attack punishments that forced CHOKE_COLLAR.
                return;
            }
        }

        // Fallback: melee damage if no collar found
        pet.m_6469_(pet.m_269291_().m_269425_(), FALLBACK_DAMAGE);
    }

    /**
     * Applies a temporary accessory (blindfold, gag, mittens) to the player.
     * Item is tagged with a NBT key and will be auto-removed after TEMP_ITEM_DURATION.
     *
     * @param pet        the damsel to equip
     * @param slot       the slot to equip the accessory into
     */
    private void applyTempAccessory(ServerPlayer pet, BondageItemType slot) {
        ItemStack accessory = createAccessory(slot);
        // Slot types with no default accessory yield an empty stack and are skipped.
        if (accessory.m_41619_()) return;

        // Tag with NBT for tracking
        long expirationTime = master.m_9236_().m_46467_() + TEMP_ITEM_DURATION;
        // The expiry is absolute game time, not a countdown. At game time 10000 the item expires
        // at 12400.
        CompoundTag tag = accessory.m_41784_();
        tag.m_128379_(NBT_TEMP_MASTER_EVENT, true);
        tag.m_128356_(NBT_EXPIRATION_TIME, expirationTime);
        tag.m_128362_("masterUUID", master.m_20148_());

        // This replaces whatever the slot holds. Forced punishments can reach here even when the
        // slot is occupied.
        BondageInventoryHelper.setStackInSlot(pet, slot, accessory);

        // Play equip sound
        pet.m_9236_().m_6263_(null, pet.m_20185_(), pet.m_20186_(), pet.m_20189_(),
                SoundEvents.f_11678_, SoundSource.HOSTILE,
                1.0f, 0.8f);
    }

    /**
     * Creates the default accessory ItemStack for the given bondage item type.
     *
     * @param type the bondage item type to create
     * @return the created item stack, or an empty stack if unsupported
     */
    private ItemStack createAccessory(BondageItemType type) {
        return switch (type) {
            case BLINDFOLD -> new ItemStack(ModItems.getBlindfold(BlindfoldVariant.CLASSIC));
            case GAG -> new ItemStack(ModItems.getGag(GagVariant.BALL_GAG));
            case MITTENS -> new ItemStack(ModItems.getMittens(MittensVariant.LEATHER));
            // BIND and any other types have no default here; tightening builds its armbinder
            // separately.
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * Applies tighten restraints punishment - forces ARMBINDER on the player.
     * Like temp accessories, the item will be auto-removed after TEMP_ITEM_DURATION.
     *
     * @param pet the damsel to put in restraints
     */
    private void applyTighten(ServerPlayer pet) {
        ItemStack armbinder = new ItemStack(ModItems.getBind(BindVariant.ARMBINDER));

        // Tag with NBT for tracking (same pattern as temp accessories)
        long expirationTime = master.m_9236_().m_46467_() + TEMP_ITEM_DURATION;
        // These keys and values match those in applyTempAccessory, so an armbinder is tagged and
        // timed the same way.
        CompoundTag tag = armbinder.m_41784_();
        tag.m_128379_(NBT_TEMP_MASTER_EVENT, true);
        tag.m_128356_(NBT_EXPIRATION_TIME, expirationTime);
        tag.m_128362_("masterUUID", master.m_20148_());

        // Force equip the armbinder
        BondageInventoryHelper.setStackInSlot(pet, BondageItemType.BIND, armbinder);

        // Play restraint sound
        pet.m_9236_().m_6263_(null, pet.m_20185_(), pet.m_20186_(), pet.m_20189_(),
                SoundEvents.f_11672_, SoundSource.HOSTILE,
                1.0f, 0.7f);
    }

    /**
     * Applies cold shoulder punishment - Master goes silent for the punishment's duration.
     */
    private void applyColdShoulder() {
        master.startColdShoulder(PunishmentType.COLD_SHOULDER.getDurationTicks());
    }

    /**
     * Applies leash tug punishment - physically yanks the player toward the Master.
     * The leash auto-detaches after the punishment's duration via tick().
     *
     * @param pet the damsel to yank
     */
    private void applyLeashTug(ServerPlayer pet) {
        // Attach leash temporarily
        master.attachLeashToPet();
        // The countdown is started here and run down in tick().
        leashTugTimer = PunishmentType.LEASH_TUG.getDurationTicks();

        // Physically yank the player toward the Master
        Vec3 direction = master.m_20182_().m_82546_(pet.m_20182_()).m_82541_();
        // The velocity points from the pet toward the master at 1.2 blocks per tick. If both stand
        // at the same spot, the normalized direction is zero and there is no yank.
        pet.m_20256_(direction.m_82490_(1.2));
        // Marking the player lets the server send the new velocity to the client; without it the
        // yank would not show for the player.
        pet.f_19864_ = true;

        // Play leash sound
        pet.m_9236_().m_6263_(null, pet.m_20185_(), pet.m_20186_(), pet.m_20189_(),
                SoundEvents.f_11744_, SoundSource.HOSTILE,
                1.0f, 1.0f);
    }

    /**
     * Deactivates the active choke on the collar, if any.
     * Called when the goal stops or the choke timer expires.
     */
    private void deactivateChoke() {
        // This is safe to call repeatedly. It only switches off a stack that is still a choke
        // collar.
        if (!activeChokeCollar.m_41619_() && activeChokeCollar.m_41720_() instanceof ItemChokeCollar chokeCollar) {
            chokeCollar.setChoking(activeChokeCollar, false);
        }
        // Resetting both fields ensures that a later stop() or timer expiry does nothing.
        activeChokeCollar = ItemStack.f_41583_;
        chokeActiveTimer = 0;
    }
}
