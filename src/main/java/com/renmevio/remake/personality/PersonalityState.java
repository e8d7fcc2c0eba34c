package com.renmevio.remake.personality;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.entities.EntityDamsel;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * PersonalityState - État de personnalité d'un NPC
 *
 * Chaque NPC a une personnalité qui affecte
 * ses comportements (struggle, compliance, etc.)
 */
public class PersonalityState {

  /**
   * Mutable per-NPC state. Only the personality is fixed for the life of the object, so load
   * builds a fresh instance and then overwrites every other field.
   */
  private final PersonalityType personality;
  private final NpcNeeds needs = new NpcNeeds();

  // === Command System ===
  private NpcCommand activeCommand = NpcCommand.NONE;
  private NpcCommand.FollowDistance followDistance = NpcCommand.FollowDistance.FAR;
  @Nullable
  private UUID commandingPlayer = null;
  @Nullable
  private BlockPos commandTarget = null; // Primary command target
  @Nullable
  private BlockPos commandTarget2 = null; // Secondary command target

  // Progress tracking for timed commands
  private int commandProgress = 0;

  private int struggleTimer = 0;
  private int consecutiveStruggleFails = 0;

  // Optional mood system
  private float mood = 50.0f; // 0-100

  // NPC naming state
  private boolean hasBeenNamed = false;

  // Home system: CELL / BED / PET_BED
  @Nullable
  private BlockPos homePos = null;
  private HomeType homeType = HomeType.NONE;

  // Cell system - NPC's assigned cell
  @Nullable
  private UUID cellId = null;

  // Cell system - Cached quality from last evaluation (refreshed every 60s)
  private CellQuality cellQuality = CellQuality.STANDARD;

  // Cell system - Delivery point for reclamation
  @Nullable
  private BlockPos cellDeliveryPoint = null;

  // Auto-rest toggle - when false, the NPC won't automatically go rest when tired
  private boolean autoRestEnabled = true;

  // ==================== JOB XP SYSTEM ====================

  // Job experience tracking
  private JobExperience jobExperience = new JobExperience();

  // ==================== FACTORY ====================

  public PersonalityState(PersonalityType personality) {
    this.personality = personality;
    // Seeds the timer with the 6000-tick default, scaled by personality and jitter, so a new NPC
    // does not struggle-check on its first tick.
    resetStruggleTimer();
  }

  public static PersonalityState generateForDamsel(UUID entityUUID) {
    // Use weighted random selection based on spawn weights
    PersonalityType type = PersonalityType.randomForDamsel();
    return new PersonalityState(type);
  }

  public static PersonalityState generateForKidnapper(UUID entityUUID) {
    // Use the kidnapper-specific distribution
    PersonalityType type = PersonalityType.randomForKidnapper();
    return new PersonalityState(type);
  }

  // ==================== GETTERS ====================

  public PersonalityType getPersonality() {
    return personality;
  }

  public NpcNeeds getNeeds() {
    return needs;
  }

  // Command getters/setters
  public NpcCommand getActiveCommand() {
    return activeCommand;
  }

  public NpcCommand.FollowDistance getFollowDistance() {
    return followDistance;
  }

  public void setFollowDistance(NpcCommand.FollowDistance distance) {
    this.followDistance = distance;
  }

  @Nullable
  public UUID getCommandingPlayer() {
    return commandingPlayer;
  }

  @Nullable
  public BlockPos getCommandTarget() {
    return commandTarget;
  }

  @Nullable
  public BlockPos getCommandTarget2() {
    return commandTarget2;
  }

  public void setCommandTarget2(@Nullable BlockPos pos) {
    this.commandTarget2 = pos;
  }

  public int getCommandProgress() {
    return commandProgress;
  }

  public float getMood() {
    return mood;
  }

  /**
   * Check if NPC has been named by owner at least once.
   */
  public boolean hasBeenNamed() {
    return hasBeenNamed;
  }

  public void modifyMood(float amount) {
    // Clamps to 0..100. Changes made here last only until the next recalculateMood, which rebuilds
    // mood from a base of 50 without reading the old value.
    this.mood = Math.max(0, Math.min(100, mood + amount));
  }

  // ==================== HOME SYSTEM ====================

  /**
   * Get the NPC's assigned home position.
   * Null if homeless.
   */
  @Nullable
  public BlockPos getHomePos() {
    return homePos;
  }

  /**
   * Get the NPC's assigned home type.
   * CELL = spawn point, BED = bed, PET_BED = pet bed
   */
  public HomeType getHomeType() {
    return homeType;
  }

  /**
   * Get the cell's delivery point for reclamation.
   * From CellDataV2.getDeliveryPoint(), or the spawn point if none.
   */
  @Nullable
  public BlockPos getCellDeliveryPoint() {
    return cellDeliveryPoint;
  }

  /**
   * Get the NPC's assigned cell UUID from the cell system.
   * Returns null if not assigned to a cell.
   */
  @Nullable
  public UUID getCellId() {
    return cellId;
  }

  /**
   * Check if NPC has a valid home.
   */
  public boolean hasHome() {
    // A position alone is not enough; a BED, PET_BED or CELL type must also be set.
    return homePos != null && homeType != HomeType.NONE;
  }

  /**
   * Clear home assignment.
   * Also called if home is destroyed.
   */
  public void clearHome() {
    // Also drops the cell link and delivery point, so a cleared home is never re-derived from its
    // old cell on the next quality scan.
    this.homePos = null;
    this.homeType = HomeType.NONE;
    this.cellId = null;
    this.cellDeliveryPoint = null;
  }

  /**
   * Assign a home from a cell system cell.
   *
   * <p>
   * Uses the NPC's position in the cell's prisoner list to assign
   * a unique bed, preventing multiple NPCs from sharing the same bed.
   *
   * @param cellId The UUID of the cell to assign
   * @param cell   The cell data
   * @param npcId  The NPC's UUID (used to determine index for bed assignment)
   */
  public void assignCell(UUID cellId, CellDataV2 cell, UUID npcId) {
    this.cellId = cellId;
    // The tick scan re-derives the home from this id every 1200 ticks, so the id and the derived
    // home must stay paired.
    deriveHomeFromCell(cell, npcId);
  }

  /**
   * Derive home position from cell data.
   * Priority: unique pet bed > unique bed > spawn point
   * (bed chosen based on NPC index).
   *
   * @param cell  The cell to derive home from
   * @param npcId The NPC's UUID (used to index into bed list). Null uses the
   *              first bed.
   */
  private void deriveHomeFromCell(CellDataV2 cell, @Nullable UUID npcId) {
    // The index is the NPC's position in the prisoner list. An NPC missing from the list, or a
    // null id, takes index 0 and so shares the first bed. The modulo wraps the index: the third
    // prisoner (index 2) in a cell with two beds gets bed 0.
    int npcIndex = 0;

    // Calculate the NPC's unique index to assign a unique bed
    if (npcId != null) {
      List<UUID> prisoners = cell.getPrisonerIds();
      int idx = prisoners.indexOf(npcId);
      if (idx >= 0) {
        npcIndex = idx;
      }
    }

    // Priority: pet beds > beds > spawn point
    if (!cell.getPetBeds().isEmpty()) {
      // Pet beds win whenever any exist, even if normal beds are present. The isEmpty checks keep
      // the modulo from dividing by zero. The delivery point falls back to the spawn point when
      // the cell defines none.
      int bedIdx = npcIndex % cell.getPetBeds().size();
      homePos = cell.getPetBeds().get(bedIdx);
      homeType = HomeType.PET_BED;
    } else if (!cell.getBeds().isEmpty()) {
      int bedIdx = npcIndex % cell.getBeds().size();
      homePos = cell.getBeds().get(bedIdx);
      homeType = HomeType.BED;
    } else {
      // Cell without beds - use spawn point
      homePos = cell.getSpawnPoint();
      homeType = HomeType.CELL;
    }
    // Update delivery point for reclamation
    cellDeliveryPoint = cell.getDeliveryPoint() != null
        ? cell.getDeliveryPoint()
        : cell.getSpawnPoint();
  }

  /**
   * Remove cell assignment.
   */
  public void unassignCell() {
    clearHome();
  }

  /**
   * Check if NPC is near their home.
   *
   * @param currentPos Current NPC position
   * @param radius     How close they need to be
   * @return true if near home
   */
  public boolean isNearHome(BlockPos currentPos, int radius) {
    if (homePos == null)
      return false;
    return homePos.m_123314_(currentPos, radius);
  }

  /**
   * Derive the appropriate rest type based on home type and proximity.
   *
   * <p>
   * CELL: IDLE (no specific animation)
   * BED: SLEEPING
   * PET_BED: SITTING
   *
   * @param entity The NPC entity (for checking proximity to home)
   * @return The appropriate RestType for the current situation
   */
  public NpcNeeds.RestType deriveRestType(EntityDamsel entity) {
    // Must be near home to use specialized rest
    if (!isNearHome(entity.m_20183_(), 3)) {
      // Away from home (outside radius 3), every home type rests as IDLE.
      return NpcNeeds.RestType.IDLE;
    }

    // Derive rest type from home type (bed = sleep, pet bed = sit)
    return switch (homeType) {
      case BED -> NpcNeeds.RestType.SLEEPING;
      case PET_BED -> NpcNeeds.RestType.SITTING;
      default -> NpcNeeds.RestType.IDLE;
    };
  }

  /**
   * Called when structure is broken and home must be cleared.
   * Applies mood penalty.
   */
  public void onHomeDestroyed() {
    if (homePos != null) {
      // The penalty applies only when a home was actually set; a homeless NPC loses nothing.
      modifyMood(-5f);
      clearHome();
    }
  }

  // ==================== CELL QUALITY SYSTEM ====================

  /**
   * Get the cached cell quality from the last evaluation.
   * Refreshed every 60 seconds by {@link #tick}.
   */
  public CellQuality getCellQuality() {
    return cellQuality;
  }

  // ==================== AUTO-REST ====================

  /**
   * Check if auto-rest is enabled for this NPC.
   * When true, the NPC will automatically go rest when tired.
   */
  public boolean isAutoRestEnabled() {
    return autoRestEnabled;
  }

  /**
   * Set the auto-rest toggle.
   *
   * @param enabled true to enable auto-rest, false to disable
   */
  public void setAutoRestEnabled(boolean enabled) {
    this.autoRestEnabled = enabled;
  }

  /**
   * Toggle auto-rest on/off.
   *
   * @return the new value of autoRestEnabled
   */
  public boolean toggleAutoRest() {
    this.autoRestEnabled = !this.autoRestEnabled;
    return this.autoRestEnabled;
  }

  // ==================== JOB EXPERIENCE ====================

  /**
   * Get the NPC's job experience tracker.
   *
   * @return The JobExperience instance
   */
  public JobExperience getJobExperience() {
    return jobExperience;
  }

  // ==================== DISCIPLINE SYSTEM ====================

  /**
   * Apply a discipline action (mood effect only).
   *
   * @param type      The type of discipline
   * @param worldTime Current world time
   * @return always false
   */
  public boolean applyDiscipline(DisciplineType type, long worldTime) {
    // Mood effects (masochist loves punishment)
    float moodMultiplier = 1.0f;
    // Only punishments are inverted for MASOCHIST: a moodChange of -10 becomes +10. Non-punishment
    // types keep their sign.
    if (this.personality == PersonalityType.MASOCHIST && type.isPunishment()) {
      moodMultiplier = -1.0f; // Inverse effect
    }
    modifyMood(type.moodChange * moodMultiplier);

    return false;
  }

  // ==================== COMMAND SYSTEM ====================

  /**
   * Check if NPC will obey a command from a player.
   *
   * <p>NPCs always obey; there is no probabilistic resistance regardless of personality.
   */
  public boolean willObeyCommand(Player commander, NpcCommand command) {
    return true;
  }

  /**
   * Set active command from a player.
   */
  public void setActiveCommand(NpcCommand command, UUID playerUUID, @Nullable BlockPos target) {
    // commandTarget2 is not touched here. Set it with setCommandTarget2 after this call, or it
    // keeps the value from an earlier command unless clearCommand ran in between.
    this.activeCommand = command;
    this.commandingPlayer = playerUUID;
    this.commandTarget = target;
    this.commandProgress = 0;
  }

  /**
   * Clear active command.
   */
  public void clearCommand() {
    this.activeCommand = NpcCommand.NONE;
    this.commandingPlayer = null;
    this.commandTarget = null;
    this.commandTarget2 = null;
    this.commandProgress = 0;
  }

  /**
   * Add progress to current command (for timed commands).
   */
  public void addCommandProgress(int amount) {
    this.commandProgress += amount;
  }

  // ==================== STRUGGLE SYSTEM ====================

  /**
   * Reset struggle timer after a struggle check.
   * Uses default 5-minute (6000 tick) interval.
   */
  public void resetStruggleTimer() {
    resetStruggleTimer(6000); // Default 5 minutes
  }

  /**
   * Reset struggle timer with a custom base interval.
   * Personality modifier is applied on top.
   *
   * @param baseInterval Base interval in ticks (e.g., 1200 for 1 min, 22500 for
   *                     15 min)
   */
  public void resetStruggleTimer(int baseInterval) {
    // Apply personality modifier (FIERCE=0.3x = more frequent checks)
    float personalityMod = personality.getStruggleTimerMultiplier();
    // Add some randomness (±20%)
    float randomFactor = 0.8f + (float) Math.random() * 0.4f;
    // With the 6000 default, FIERCE gives 6000 * 0.3 * [0.8, 1.2) = 1440 to 2160 ticks, and
    // MASOCHIST gives 19200 to 28800.
    this.struggleTimer = Math.round(baseInterval * personalityMod * randomFactor);
  }

  /**
   * Get current struggle timer value (ticks until next check).
   */
  public int getStruggleTimer() {
    return struggleTimer;
  }

  /**
   * Tick the struggle timer (called every tick).
   * @return true if timer expired and struggle check should occur
   */
  public boolean tickStruggleTimer() {
    // Once at zero, the timer stays there and this returns true on every tick until one of the
    // reset methods runs.
    if (struggleTimer > 0) {
      struggleTimer--;
      return false;
    }
    return true;
  }

  /**
   * Calculate struggle check result (called when timer expires).
   * Uses personality for base success rate.
   *
   * @param bindResistance Resistance of the binds (1.0 = default, higher = harder
   *                       to break)
   * @param captorNearby   Whether a captor is nearby (harder to struggle)
   * @param allyNearby     Whether an ally is nearby (easier to struggle)
   * @return Struggle success chance (0.01-0.8)
   */
  public float calculateStruggleChance(float bindResistance, boolean captorNearby,
      boolean allyNearby) {
    // Base chance from personality struggleModifier
    // FIERCE (1.5) = 22.5% base, SUBMISSIVE (0.3) = 4.5% base
    float baseChance = 0.15f;
    // The chance is 0.15 times struggleModifier, divided by bind resistance, then scaled by mood
    // and surroundings. Resistance below 1 counts as 1, so weak binds never raise the chance.
    // Example: FIERCE, resistance 2, mood 20, captor nearby gives 0.15 * 1.5 / 2 * 1.5 * 0.7 ≈
    // 0.118.
    baseChance *= personality.struggleModifier;

    // Bind resistance reduces chance (higher resistance = harder)
    baseChance *= (1.0f / Math.max(1.0f, bindResistance));

    // Mood affects confidence
    if (mood < 30) {
      baseChance *= 1.5f; // Desperate = more likely
    } else if (mood > 70) {
      baseChance *= 0.7f; // Content = less likely
    }

    // Environment modifiers
    if (captorNearby) {
      baseChance *= 0.7f; // Intimidation
    }
    if (allyNearby) {
      baseChance *= 1.3f;
    }

    // The clamp runs after all factors, so stacked bonuses cap at 80% and stacked penalties never
    // drop below 1%.
    return Math.min(0.8f, Math.max(0.01f, baseChance)); // 1% - 80%
  }

  /**
   * Record struggle result and reset timer with custom base interval.
   *
   * @param success      Whether struggle succeeded
   * @param baseInterval Base interval in ticks for the next struggle timer
   */
  public void recordStruggleResult(boolean success, int baseInterval) {
    if (success) {
      consecutiveStruggleFails = 0;
      modifyMood(5f); // Success boosts mood
    } else {
      consecutiveStruggleFails++;
      modifyMood(-2f);
    }
    // The next interval is re-rolled with personality and jitter after every attempt, success or
    // not.
    resetStruggleTimer(baseInterval);
  }

  /**
   * Get mood modifier for visual/behavioral effects.
   */
  public float getMoodModifier() {
    // Bands: below 20 gives 0.7, 20 to under 40 gives 0.85, 40 to 60 inclusive gives 1.0, above 60
    // up to 80 gives 1.1, and above 80 gives 1.2.
    if (mood < 20)
      return 0.7f;
    if (mood < 40)
      return 0.85f;
    if (mood > 80)
      return 1.2f;
    if (mood > 60)
      return 1.1f;
    return 1.0f;
  }

  /**
   * Recalculate mood based on current state.
   * Call periodically (e.g., every 5 seconds).
   * Mood is influenced by: needs, active job/command, and cell quality.
   */
  public void recalculateMood() {
    // Starts from 50 every time, discarding discipline and struggle adjustments made since the
    // last call.
    float newMood = 50f; // Base mood

    // Needs impact
    newMood += needs.getMoodImpact();

    // Job personality bonus/malus
    if (activeCommand != null && activeCommand.isActiveJob()) {
      // A job modifier of 0.2 becomes +2 mood points after the x10 scaling.
      float jobMoodMod = JobPersonalityModifiers.getJobMoodModifier(personality, activeCommand);
      // Scale the small modifier to meaningful mood points
      newMood += jobMoodMod * 10f;
    }

    // Cell quality impact
    newMood += cellQuality.moodModifier;

    // Clamp to 0-100
    mood = Math.max(0, Math.min(100, newMood));
  }

  // ==================== NAME TRACKING ====================

  /**
   * Mark this NPC as named by their owner.
   */
  public void markAsNamed() {
    hasBeenNamed = true;
  }

  // ==================== TICK ====================

  /**
   * Tick the personality state (call from entity tick).
   *
   * @param entity     The entity this state belongs to
   * @param isNight    Whether it's currently night
   * @param masterUUID The owner UUID, or null if unassigned
   * @param isLeashed  Whether entity is currently leashed
   * @return the need transitions produced by this tick
   */
  public NpcNeeds.NeedTransitions tick(EntityDamsel entity, boolean isNight, @Nullable UUID masterUUID, boolean isLeashed) {
    // Needs tick on every call. The cell scan and the mood recalculation run only on ticks whose
    // counter is a multiple of 1200 and of 100.
    boolean isWorking = activeCommand != null && activeCommand.isActiveJob();

    // Derive rest type based on home type and proximity
    // This determines whether NPC rests idle at spawn, sits on pet bed, or sleeps on bed
    NpcNeeds.RestType restType = deriveRestType(entity);
    NpcNeeds.NeedTransitions transitions = needs.tick(entity, personality, isWorking, restType);

    // Cell quality scan: every 60 seconds (1200 ticks), evaluate surroundings.
    if (entity.f_19797_ % 1200 == 0 && hasHome()) {
      // Cell system - look up cell from registry
      CellDataV2 cell = null;
      // The registry lookup needs the server level. Elsewhere, or for homes without a cell id,
      // cell stays null and quality is evaluated with a null cell.
      if (cellId != null && entity.m_9236_() instanceof ServerLevel serverLevel) {
        CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
        cell = registry.getCell(cellId);
        // The cell is gone from the registry: clear the home with the mood penalty and return
        // early. This also skips the mood recalculation, which would otherwise run on this tick
        // because 1200 is a multiple of 100.
        if (cell == null) {
          onHomeDestroyed();
          return transitions;
        }
        // Refresh home position (bed assignment) from cell
        deriveHomeFromCell(cell, entity.m_20148_());
      }
      // Runs after re-derivation, so a reassigned bed is the one evaluated. The result is cached
      // until the next scan, and recalculateMood reads the cached value.
      this.cellQuality = CellQuality.evaluate(this.homePos, entity.m_9236_(), cell);
    }

    // Periodic mood recalculation (every 5 seconds = 100 ticks)
    if (entity.f_19797_ % 100 == 0) {
      recalculateMood();
    }

    return transitions;
  }

  // ==================== PERSISTENCE ====================

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    // Enums are stored by name. Load maps unknown names back to defaults, so renaming a constant
    // resets saved NPCs to that default.
    tag.m_128359_("Personality", personality.name());
    tag.m_128365_("Needs", needs.save());
    tag.m_128359_("ActiveCommand", activeCommand.name());
    tag.m_128359_("FollowDistance", followDistance.name());
    if (commandingPlayer != null) {
      tag.m_128362_("CommandingPlayer", commandingPlayer);
    }
    if (commandTarget != null) {
      tag.m_128356_("CommandTarget", commandTarget.m_121878_());
    }
    if (commandTarget2 != null) {
      tag.m_128356_("CommandTarget2", commandTarget2.m_121878_());
    }
    tag.m_128405_("CommandProgress", commandProgress);
    tag.m_128405_("StruggleTimer", struggleTimer);
    tag.m_128405_("ConsecutiveFails", consecutiveStruggleFails);
    tag.m_128350_("Mood", mood);
    tag.m_128379_("HasBeenNamed", hasBeenNamed);
    // Home system
    if (homePos != null) {
      // HomeType is written only together with HomePos, and load reads it under the same key
      // check.
      tag.m_128356_("HomePos", homePos.m_121878_());
      tag.m_128359_("HomeType", homeType.name());
    }
    // Cell system
    if (cellId != null) {
      tag.m_128362_("HomeCellId", cellId);
    }
    if (cellDeliveryPoint != null) {
      tag.m_128356_("CellDeliveryPoint", cellDeliveryPoint.m_121878_());
    }
    // Cell quality
    tag.m_128359_("CellQuality", cellQuality.name());
    // Auto-rest toggle
    tag.m_128379_("AutoRestEnabled", autoRestEnabled);
    // Job experience
    tag.m_128365_("JobExperience", jobExperience.save());
    return tag;
  }

  public static PersonalityState load(CompoundTag tag) {
    PersonalityType type;
    try {
      type = PersonalityType.valueOf(tag.m_128461_("Personality"));
    } catch (IllegalArgumentException e) {
      type = PersonalityType.CALM;
    }

    // The constructor rolls a random struggle timer; it is overwritten below with the saved value.
    PersonalityState state = new PersonalityState(type);

    // Load needs
    if (tag.m_128441_("Needs")) {
      // needs is final, so only hunger and rest are copied into the existing instance.
      NpcNeeds loadedNeeds = NpcNeeds.load(tag.m_128469_("Needs"));
      // Copy values to state.needs (we already have an instance)
      state.needs.setHunger(loadedNeeds.getHunger());
      state.needs.setRest(loadedNeeds.getRest());
    }

    // Load command state
    try {
      state.activeCommand = NpcCommand.valueOf(tag.m_128461_("ActiveCommand"));
    } catch (IllegalArgumentException e) {
      state.activeCommand = NpcCommand.NONE;
    }

    try {
      state.followDistance = NpcCommand.FollowDistance.valueOf(tag.m_128461_("FollowDistance"));
    } catch (IllegalArgumentException e) {
      state.followDistance = NpcCommand.FollowDistance.FAR;
    }

    if (tag.m_128441_("CommandingPlayer")) {
      state.commandingPlayer = tag.m_128342_("CommandingPlayer");
    }
    if (tag.m_128441_("CommandTarget")) {
      state.commandTarget = BlockPos.m_122022_(tag.m_128454_("CommandTarget"));
    }
    if (tag.m_128441_("CommandTarget2")) {
      state.commandTarget2 = BlockPos.m_122022_(tag.m_128454_("CommandTarget2"));
    }
    state.commandProgress = tag.m_128451_("CommandProgress");

    // Load struggle and mood
    state.struggleTimer = tag.m_128451_("StruggleTimer");
    state.consecutiveStruggleFails = tag.m_128451_("ConsecutiveFails");
    state.mood = tag.m_128457_("Mood");

    // Load name tracking
    state.hasBeenNamed = tag.m_128471_("HasBeenNamed");

    // Load home system
    if (tag.m_128441_("HomePos")) {
      state.homePos = BlockPos.m_122022_(tag.m_128454_("HomePos"));
      try {
        String homeTypeName = tag.m_128461_("HomeType");
        // Legacy "BASKET" value maps to PET_BED
        if ("BASKET".equals(homeTypeName)) {
          homeTypeName = "PET_BED";
        }
        state.homeType = HomeType.valueOf(homeTypeName);
      } catch (IllegalArgumentException e) {
        // With a position but type NONE, hasHome stays false, so the tick scan skips this NPC
        // until assignCell runs again.
        state.homeType = HomeType.NONE;
      }
    }

    // Cell system
    if (tag.m_128403_("HomeCellId")) {
      state.cellId = tag.m_128342_("HomeCellId");
    }
    if (tag.m_128441_("CellDeliveryPoint")) {
      state.cellDeliveryPoint = BlockPos.m_122022_(tag.m_128454_("CellDeliveryPoint"));
    }

    // Load cell quality (falls back to STANDARD if absent)
    if (tag.m_128441_("CellQuality")) {
      try {
        state.cellQuality = CellQuality.valueOf(tag.m_128461_("CellQuality"));
      } catch (IllegalArgumentException e) {
        state.cellQuality = CellQuality.STANDARD;
      }
    }

    // Load auto-rest toggle
    if (tag.m_128441_("AutoRestEnabled")) {
      state.autoRestEnabled = tag.m_128471_("AutoRestEnabled");
    }

    // Load job experience
    if (tag.m_128441_("JobExperience")) {
      state.jobExperience = JobExperience.load(tag.m_128469_("JobExperience"));
    }

    return state;
  }
}
