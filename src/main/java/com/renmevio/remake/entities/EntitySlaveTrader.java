package com.renmevio.remake.entities;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.SpeakerType;
import com.renmevio.remake.entities.ai.trader.goals.TraderIdleGoal;
import com.renmevio.remake.entities.ai.trader.goals.TraderSellGoal;
import com.renmevio.remake.entities.damsel.components.DamselAIController;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.entities.skins.TraderSkinManager;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.trader.PacketOpenTraderScreen;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.NameGenerator;
import com.renmevio.remake.util.RestraintApplicator;
import com.renmevio.remake.util.tasks.ItemTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Slave Trader NPC - An elite kidnapper variant who can sell captives.
 *
 * <p>Key features:
 * - 50 HP, stronger melee (10 damage)
 * - Only hostile to players WITHOUT valid trader tokens
 * - Warns players without tokens, then attacks them
 * - Has a parent Maid who can perform collection tasks
 * - Tied to a Camp that provides its jurisdiction
 * - Orders its maid to deliver captives for sale
 */
public class EntitySlaveTrader
    extends EntityKidnapperElite {

  // Trader-specific constants
  public static final double TRADER_MAX_HEALTH = 50.0;
  public static final double TRADER_MOVEMENT_SPEED = 0.30;
  public static final double TRADER_KNOCKBACK_RESISTANCE = 0.95;
  public static final double TRADER_FOLLOW_RANGE = 40.0;
  public static final double TRADER_ATTACK_DAMAGE = 10.0;
  public static final int TRADER_NAME_COLOR = 0xFFD700; // Gold color for name

  // Parent Maid persistent data key
  private static final String NBT_MAID_UUID = "MaidUUID";
  private static final String NBT_CAMP_UUID = "CampUUID";
  private static final String NBT_SPAWN_X = "SpawnX";
  private static final String NBT_SPAWN_Y = "SpawnY";
  private static final String NBT_SPAWN_Z = "SpawnZ";
  private static final String NBT_HOSTILE_COOLDOWN = "HostileCooldown";

  // Parent Maid UUID
  @Nullable private UUID maidUUID;

  // Camp UUID (jurisdiction)
  @Nullable private UUID campUUID;

  // Spawn position (for return navigation)
  @Nullable private BlockPos spawnPos;

  // Warning cooldown tracking
  @Nullable private UUID warnedPlayerUUID;

  private long warningTick;
  /**
   * After a warning, a second click within this many ticks attacks. After the window, the next
   * click warns again.
   */
  private static final int GRACE_PERIOD_TICKS = 100; // 5 seconds grace period

  // Anti-infinite-chase system
  private long chaseStartTick; // Tick when chase began
  private static final int MAX_CHASE_TICKS = 200; // 10 seconds max chase
  private static final double MAX_CHASE_DISTANCE_FROM_SPAWN = 30.0; // If trader >30 blocks from spawn, stop

  /**
   * Hostile mode cooldown - after attacking a player, stay hostile for a while.
   *
   * DESIGN: Once the trader attacks a player (for no token), it stays hostile
   * for 30 seconds unless the chase ends earlier (chase limits or the target
   * holding a token).
   */
  private int hostileCooldownTicks = 0;

  private static final int HOSTILE_DURATION_TICKS =
    600; // 30 seconds of hostility after initial attack

  public EntitySlaveTrader(
    EntityType<? extends EntitySlaveTrader> type,
    Level level
  ) {
    super(type, level);
  }

  /**
   * Get the entity attributes with trader-specific values.
   */
  public static AttributeSupplier.Builder createAttributes() {
    return Mob.m_21552_()
      .m_22268_(Attributes.f_22276_, TRADER_MAX_HEALTH)
      .m_22268_(Attributes.f_22279_, TRADER_MOVEMENT_SPEED)
      .m_22268_(Attributes.f_22278_, TRADER_KNOCKBACK_RESISTANCE)
      .m_22268_(Attributes.f_22277_, TRADER_FOLLOW_RANGE)
      .m_22268_(Attributes.f_22281_, TRADER_ATTACK_DAMAGE);
  }

  // ======================================== //
  // AI GOALS
  // ======================================== //

  @Override
  protected void m_8099_() {
    // Priority 0: Float in water
    this.f_21345_.m_25352_(0, new FloatGoal(this));

    // Priority 1: Attack players
    this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2D, false));

    // Priority 4: Execute sell order
    this.f_21345_.m_25352_(
        4, new TraderSellGoal(this));

    // Priority 5: Idle behavior at assigned cell
    this.f_21345_.m_25352_(
        5, new TraderIdleGoal(this));

    // Priority 6: Non-combat command goals
    DamselAIController.registerCommandGoals(this.f_21345_, this, 6);

    // Priority 10: Look at player when idle
    this.f_21345_.m_25352_(
        10,
        new LookAtPlayerGoal(
          this,
          Player.class,
          8.0F
        )
      );

    // Priority 11: Random look around
    this.f_21345_.m_25352_(
        11,
        new RandomLookAroundGoal(this)
      );

    // Priority 12: Random strolling
    this.f_21345_.m_25352_(
        12,
        new WaterAvoidingRandomStrollGoal(
          this,
          0.6D
        )
      );

    // NOTE: Target selector is NOT configured here.
  }

  // ======================================== //
  // INTERACTION
  // ======================================== //

  @Override
  @SuppressWarnings("null")
  public InteractionResult m_6071_(
    Player player,
    InteractionHand hand
  ) {
    // If tied up, use parent behavior
    if (this.isRenmeVio()) {
      return super.m_6071_(player, hand);
    }

    // Client-side: trading screen is opened via packet from the server
    if (this.m_9236_().f_46443_) {
      return InteractionResult.SUCCESS;
    }

    // Server-side only from here
    if (hand != InteractionHand.MAIN_HAND) {
      // Off-hand calls pass, so the warn-then-attack sequence counts only main-hand calls.
      return InteractionResult.PASS;
    }

    // Check for valid trader token
    if (hasTokenInInventory(player)) {
      // DESIGN: Valid token = open trading screen
      if (player instanceof ServerPlayer serverPlayer) {
        // A token holder who is not a ServerPlayer still gets SUCCESS but no screen.
        openTradingScreen(serverPlayer);
      }
      return InteractionResult.SUCCESS;
    }

    // No valid token = hostile behavior
    if (player instanceof ServerPlayer serverPlayer) {
      // Give warning if this player has not been warned within the grace period
      if (
        warnedPlayerUUID == null ||
        !warnedPlayerUUID.equals(player.m_20148_())
      ) {
        // First warning
        warnedPlayerUUID = player.m_20148_();
        // Only one warned player is tracked. Another player's click replaces it, so two players
        // taking turns each get warned again instead of attacked.
        warningTick = this.f_19797_;

        // Send warning message (trader personality - aggressive)
        serverPlayer.m_213846_(
          Component.m_237113_(
            "[" + this.getDamselName() + "] "
          ).m_130948_(Style.f_131099_.m_178520_(TRADER_NAME_COLOR)).m_7220_(
              Component.m_237113_(
                "You don't have a trader token. Leave now, or I'll make you leave."
              ).m_130940_(ChatFormatting.RED)
            )
        );

        // The first click from an unwarned player only warns. An attack needs a second main-hand
        // click within GRACE_PERIOD_TICKS.
        return InteractionResult.SUCCESS;
      }
      // Already warned within the grace period: attack + set hostile cooldown
      this.hostileCooldownTicks = HOSTILE_DURATION_TICKS;
      // The cooldown is set before the target, and m_6710_ also stamps chaseStartTick. The
      // 200-tick chase limit therefore starts from this click.
      this.m_6710_(player);
    }

    return InteractionResult.SUCCESS;
  }

  // ======================================== //
  // TRADING SCREEN
  // ======================================== //

  /**
   * Open the trading screen for a player with a valid trader token.
   * Gathers captive offers from cells within the trader's camp territory
   * and sends a packet to the player to open the trading UI.
   *
   * @param player The server-side player interacting with the trader
   */
  private void openTradingScreen(ServerPlayer player) {
    if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
    List<PacketOpenTraderScreen.CaptiveOfferData> offers =
      gatherCaptiveOffers(serverLevel);
    RenmeVioMod.LOGGER.info(
      "[EntitySlaveTrader] {} opening trading screen for {} with {} offers",
      this.getDamselName(),
      player.m_7755_().getString(),
      offers.size()
    );
    ModNetwork.sendToPlayer(
      new PacketOpenTraderScreen(
        this.m_19879_(),
        this.getDamselName(),
        offers
      ),
      player
    );
  }

  /**
   * Gather all captive offers from cells within the trader's camp territory.
   * Scans the camp area for occupied cells containing kidnapped entities
   * that are marked for sale.
   *
   * @param level Server level
   * @return List of captive offer data for the trading screen
   */
  private List<PacketOpenTraderScreen.CaptiveOfferData> gatherCaptiveOffers(
    ServerLevel level
  ) {
    List<PacketOpenTraderScreen.CaptiveOfferData> offers = new ArrayList<>();
    // Always returns a list, never null. The list is empty without a camp, without camp data, or
    // when the camp has no center.
    if (this.campUUID == null) return offers;
    CampOwnership ownership = CampOwnership.get(level);
    CampOwnership.CampData camp = ownership.getCamp(this.campUUID);
    if (camp == null || camp.getCenter() == null) return offers;
    CellRegistryV2 cellRegistry = CellRegistryV2.get(level);
    // Find cells within a reasonable radius of the camp center
    List<CellDataV2> nearbyCells = cellRegistry.findCellsNear(
      camp.getCenter(),
      50.0
    );
    // The 50-block radius around the camp center matches the one used by getSpeakerMood.
    // Unoccupied cells are skipped.
    for (CellDataV2 cell : nearbyCells) {
      if (!cell.isOccupied()) continue;
      for (UUID prisonerId : cell.getPrisonerIds()) {
        // Try to find the entity (online player or loaded mob)
        LivingEntity captiveEntity = null;
        String captiveName = null;
        // Check online players first
        ServerPlayer captivePlayer =
          level.m_7654_().m_6846_().m_11259_(prisonerId);
        if (captivePlayer != null) {
          captiveEntity = captivePlayer;
          captiveName = captivePlayer.m_7755_().getString();
        } else {
          Entity entity =
            level.m_8791_(prisonerId);
          if (
            entity instanceof LivingEntity living
          ) {
            captiveEntity = living;
            captiveName = living.m_7755_().getString();
          } else {
            continue;
          }
        }
        // I_Kidnapped only works on LivingEntity
        I_Kidnapped cap = KidnappedHelper.getKidnappedState(
          captiveEntity
        );
        // A captive is offered only with a kidnapped state, a for-sale flag and a sale price.
        if (cap == null) continue;
        if (!cap.isForSell()) continue;
        // Get the sale price (works for both player and mob captives)
        ItemTask salePrice = cap.getSalePrice();
        if (salePrice == null) continue;
        // An amount of 3 with an item named "Rope" gives "3x Rope". With no item it gives "3x
        // ???".
        String priceDesc =
          salePrice.getAmount() +
          "x " +
          (salePrice.getItem() != null
            ? salePrice.getItem().m_41466_().getString()
            : "???");
        offers.add(
          new PacketOpenTraderScreen.CaptiveOfferData(
            prisonerId,
            captiveName,
            priceDesc,
            salePrice.getAmount(),
            salePrice.getItemId()
          )
        );
      }
    }
    return offers;
  }

  // ======================================== //
  // AI TARGETING OVERRIDE
  // ======================================== //

  @Override
  public void m_6710_(@Nullable LivingEntity target) {
    // Call super to handle main target logic
    super.m_6710_(target);

    // Track when we started chasing for anti-infinite-chase system
    if (target != null) {
      // Every non-null target set restarts the chase clock, including re-setting the same player.
      // Clearing the target leaves the old tick in place.
      this.chaseStartTick = this.f_19797_;
    }
  }

  @Override
  public boolean isSuitableTarget(LivingEntity possibleTarget) {
    // If it's a player with trader token, NOT suitable (don't attack)
    if (possibleTarget instanceof Player player) {
      // The token check comes first, so a token holder is excluded even if it matches the
      // m_271686_ entity.
      if (hasTokenInInventory(player)) {
        // Player has trader token, don't attack
        return false;
      }
    }

    // Otherwise only target the last attacker
    return possibleTarget == this.m_271686_();
  }

  // ======================================== //
  // PARENT MAID
  // ======================================== //

  @Nullable
  public UUID getMaidUUID() {
    return this.maidUUID;
  }

  public void setMaidUUID(@Nullable UUID maidUUID) {
    this.maidUUID = maidUUID;
  }

  @Nullable
  public UUID getCampUUID() {
    return this.campUUID;
  }

  public void setCampUUID(@Nullable UUID campUUID) {
    this.campUUID = campUUID;
  }

  @Nullable
  public BlockPos getSpawnPos() {
    return this.spawnPos;
  }

  public void setSpawnPos(@Nullable BlockPos pos) {
    this.spawnPos = pos;
  }

  /**
   * Clear hostility and cooldown.
   * Called when a chase or the hostile period ends.
   */
  private void clearHostility() {
    // The warned player is reset as well, so the next click from that player warns again instead
    // of attacking at once.
    this.m_6710_(null); // Stop attacking
    this.hostileCooldownTicks = 0; // Reset cooldown
    this.warnedPlayerUUID = null; // Reset warned player
  }

  /**
   * Get the parent maid entity.
   */
  @Nullable
  public EntityMaid getMaid() {
    // This returns null on the client, with no maid UUID, or when the maid is not found in this
    // level.
    if (
      this.maidUUID == null || !(this.m_9236_() instanceof ServerLevel level)
    ) return null;
    Entity entity = level.m_8791_(maidUUID);
    return entity instanceof EntityMaid maid ? maid : null;
  }

  /**
   * Request the maid to deliver a captive for sale.
   */
  public void orderMaidDeliverCaptive(
    I_Kidnapped captive,
    Player buyer
  ) {
    EntityMaid maid = this.getMaid();
    if (maid != null) {
      // If the maid cannot be found, the order is dropped with no feedback.
      maid.startDeliverCaptive(captive, buyer);
    }
  }

  /**
   * Order the maid to collect items.
   *
   * @param target Position to collect from
   */
  public void orderMaidCollectItems(BlockPos target) {
    EntityMaid maid = this.getMaid();
    if (maid != null) {
      maid.startCollectItems(target);
    }
  }

  // ======================================== //
  // CLEANUP ON DEATH/REMOVAL
  // ======================================== //

  private boolean cleanedUp = false;

  /**
   * Performs cleanup when trader dies or is removed.
   * Marks camp as dead and frees any captives in the camp.
   */
  private void performCleanup() {
    // The flag is set before the client and level checks, so cleanup runs at most once per entity.
    // For example, a death followed by removal marks the camp dead only once.
    if (this.cleanedUp) return;
    this.cleanedUp = true;
    if (this.m_9236_().f_46443_) return;
    if (!(this.m_9236_() instanceof ServerLevel level)) return;
    // Mark camp as dead if we have a camp
    if (this.campUUID != null) {
      CampOwnership ownership = CampOwnership.get(level);
      // This marks the camp dead and frees all prisoners
      ownership.markCampDead(this.campUUID, level);
      RenmeVioMod.LOGGER.info(
        "[EntitySlaveTrader] {} removed, camp {} marked as dead and prisoners freed",
        this.getDamselName(),
        this.campUUID.toString().substring(0, 8)
      );
    }
    // Also notify parent maid
    EntityMaid maid = this.getMaid();
    if (maid != null) {
      maid.onTraderDeath();
    }
  }

  @Override
  public void m_6667_(DamageSource cause) {
    // Cleanup runs before the parent handler. The flag makes the later removal call do nothing.
    this.performCleanup();
    super.m_6667_(cause);
  }

  @Override
  public void m_142687_(Entity.RemovalReason reason) {
    this.performCleanup();
    super.m_142687_(reason);
  }

  // ======================================== //
  // SKIN ABSTRACT METHOD OVERRIDES
  // ======================================== //

  @Override
  public KidnapperVariant lookupVariantById(String id) {
    return TraderSkinManager.CORE.getVariant(id);
  }

  @Override
  public KidnapperVariant computeVariantForEntity(UUID entityId) {
    // The variant is picked from the entity UUID, always with the FEMALE gender.
    return TraderSkinManager.CORE.getVariantForEntity(entityId, Gender.FEMALE);
  }

  @Override
  public String getVariantTextureFolder() {
    return "textures/entity/kidnapper/trader/";
  }

  @Override
  public String getDefaultVariantId() {
    return "trader_default";
  }

  @Override
  public String getVariantNBTKey() {
    return "TraderVariantId";
  }

  @Override
  public void applyVariantName(KidnapperVariant variant) {
    // Random name for procedural traders, fixed name for registered variants
    if (variant.id().startsWith("trader_mob_")) {
      setDamselName(
        NameGenerator.getRandomTraderName()
      );
    } else {
      setDamselName(variant.defaultName());
    }
  }

  // ======================================== //
  // NAME OVERRIDE
  // ======================================== //

  /**
   * Display the trader's name in gold.
   */
  @Override
  public Component m_5446_() {
    // Use custom name with color formatting for better visibility
    return Component.m_237113_(this.getDamselName()).m_130948_(
        Style.f_131099_.m_178520_(TRADER_NAME_COLOR)
      );
  }

  // ======================================== //
  // NBT PERSISTENCE (extends parent's get/readAdditionalSaveData)
  // ======================================== //

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag); // Save parent data
    // Save maid UUID
    if (this.maidUUID != null) {
      // Each field is written only when set. On load a missing key leaves the field as it is, so
      // unset values stay unset across a save. Warning and chase state are not saved.
      tag.m_128362_(NBT_MAID_UUID, this.maidUUID);
    }
    // Save camp UUID
    if (this.campUUID != null) {
      tag.m_128362_(NBT_CAMP_UUID, this.campUUID);
    }
    // Save spawn position
    if (this.spawnPos != null) {
      tag.m_128405_(NBT_SPAWN_X, this.spawnPos.m_123341_());
      tag.m_128405_(NBT_SPAWN_Y, this.spawnPos.m_123342_());
      tag.m_128405_(NBT_SPAWN_Z, this.spawnPos.m_123343_());
    }
    // Save hostile cooldown
    if (this.hostileCooldownTicks > 0) {
      // The cooldown is saved only while active, so a trader saved mid-hostility resumes counting
      // down.
      tag.m_128405_(NBT_HOSTILE_COOLDOWN, this.hostileCooldownTicks);
    }
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag); // Load parent data
    // Load maid UUID
    if (tag.m_128441_(NBT_MAID_UUID)) {
      this.maidUUID = tag.m_128342_(NBT_MAID_UUID);
    }
    // Load camp UUID
    if (tag.m_128441_(NBT_CAMP_UUID)) {
      this.campUUID = tag.m_128342_(NBT_CAMP_UUID);
    }
    // Load spawn position
    if (
      tag.m_128441_(NBT_SPAWN_X) &&
      tag.m_128441_(NBT_SPAWN_Y) &&
      tag.m_128441_(NBT_SPAWN_Z)
    ) {
      // The spawn position is restored only when all three coordinates are present.
      this.spawnPos = new BlockPos(
        tag.m_128451_(NBT_SPAWN_X),
        tag.m_128451_(NBT_SPAWN_Y),
        tag.m_128451_(NBT_SPAWN_Z)
      );
    }
    // Load hostile cooldown
    if (tag.m_128441_(NBT_HOSTILE_COOLDOWN)) {
      this.hostileCooldownTicks = tag.m_128451_(NBT_HOSTILE_COOLDOWN);
    }
  }

  // ======================================== //
  // LIFECYCLE
  // ======================================== //

  @Override
  public void m_8119_() {
    super.m_8119_();
    if (this.m_9236_().f_46443_) return;
    if (!(this.m_9236_() instanceof ServerLevel level)) return;
    // Clear warned player tracking after grace period expires
    if (
      this.warnedPlayerUUID != null &&
      this.f_19797_ - this.warningTick > GRACE_PERIOD_TICKS
    ) {
      this.warnedPlayerUUID = null;
    }
    // Anti-infinite-chase: stop chasing if the trader is too far from spawn or chase duration exceeded
    if (this.m_5448_() != null) {
      boolean shouldStopChase = false;
      // Check chase duration
      long chaseDuration = this.f_19797_ - this.chaseStartTick;
      // For example, a chase starting on tick 1000 ends on tick 1201. The duration check wins, so
      // the spawn and token checks are skipped that tick.
      if (chaseDuration > MAX_CHASE_TICKS) {
        shouldStopChase = true;
      }
      // Check distance from spawn position
      if (!shouldStopChase && this.spawnPos != null) {
        // The distance is measured to the middle of the spawn block. With no spawn position, only
        // the duration and token limits apply.
        double distFromSpawnSq = this.m_20275_(
          this.spawnPos.m_123341_() + 0.5,
          this.spawnPos.m_123342_(),
          this.spawnPos.m_123343_() + 0.5
        );
        double maxChaseDistSq =
          MAX_CHASE_DISTANCE_FROM_SPAWN * MAX_CHASE_DISTANCE_FROM_SPAWN;
        // The check compares squared distances to avoid a square root: 30 blocks gives 900.
        if (distFromSpawnSq > maxChaseDistSq) {
          shouldStopChase = true;
        }
      }
      // Token check: clear hostility if target has valid token (allied)
      if (!shouldStopChase && this.m_5448_() instanceof Player targetPlayer) {
        if (hasTokenInInventory(targetPlayer)) {
          shouldStopChase = true;
        }
      }
      if (shouldStopChase) {
        // This also zeroes hostileCooldownTicks, so an ended chase never resumes from the
        // cooldown.
        this.clearHostility();
      }
    }
    // Clear hostile cooldown after duration expires
    if (this.hostileCooldownTicks > 0) {
      // The cooldown counts down once per server tick. When it reaches zero the trader drops its
      // target only if it still has one.
      this.hostileCooldownTicks--;
      if (this.hostileCooldownTicks <= 0 && this.m_5448_() != null) {
        this.clearHostility();
      }
    }
    // Check if trader has been captured and removed from camp (every second)
    if (this.f_19797_ % 20 == 0) {
      checkIfCapturedAndRemoved(level);
    }
  }

  /**
   * Check if this trader is tied up AND far away from its camp.
   * If a trader is captured and moved to another location, mark its camp as dead.
   */
  private void checkIfCapturedAndRemoved(ServerLevel level) {
    // Only check if trader is tied up (captured)
    if (!this.isRenmeVio()) return;
    // This runs every 20 ticks but does nothing unless the trader is tied up and still has a camp
    // with a known center.
    UUID camp = this.getCampUUID();
    if (camp == null) return;
    CampOwnership ownership = CampOwnership.get(level);
    CampOwnership.CampData campData = ownership.getCamp(camp);
    if (campData == null || campData.getCenter() == null) return;
    // Check distance from camp
    BlockPos campCenter = campData.getCenter();
    double distSq = this.m_20275_(
      campCenter.m_123341_(),
      campCenter.m_123342_(),
      campCenter.m_123343_()
    );
    // If tied up AND more than 100 blocks away = captured and moved
    double CAPTURE_DISTANCE_THRESHOLD = 100.0;
    // The check uses squared distances: 100 blocks is 10000, so a trader about 101 blocks from the
    // center triggers it. The center is used without the +0.5 offset applied to the spawn check.
    if (distSq > CAPTURE_DISTANCE_THRESHOLD * CAPTURE_DISTANCE_THRESHOLD) {
      RenmeVioMod.LOGGER.warn(
        "[EntitySlaveTrader] {} captured and removed {} blocks from camp {} - marking camp dead",
        this.getDamselName(),
        (int) Math.sqrt(distSq),
        camp.toString().substring(0, 8)
      );
      // The camp reference is cleared right after marking the camp dead. This makes the check fire
      // only once, and performCleanup later skips markCampDead.
      ownership.markCampDead(camp, level);
      // Clear our camp reference too
      this.setCampUUID(null);
      // Broadcast message to nearby players
      this.broadcastCampDestruction(level, campCenter);
    }
  }

  /**
   * Broadcast a message to nearby players that the camp has been destroyed.
   */
  private void broadcastCampDestruction(ServerLevel level, BlockPos campCenter) {
    Component message = Component.m_237113_(
      "A slave trader camp has been destroyed!"
    ).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
    // Send to players within 200 blocks of camp
    for (ServerPlayer player : level.m_6907_()) {
      // The message goes to every player in this level who is strictly within 200 blocks of the
      // camp center, compared as squared distance 40000.
      double distSq = player.m_20275_(
        campCenter.m_123341_(),
        campCenter.m_123342_(),
        campCenter.m_123343_()
      );
      double BROADCAST_RANGE = 200.0; // 200 blocks
      if (distSq < BROADCAST_RANGE * BROADCAST_RANGE) {
        player.m_213846_(message);
      }
    }
  }

  // ======================================== //
  // STRUGGLE DETECTION (Damsel-like behavior)
  // ======================================== //

  @Nullable
  private ServerPlayer strugglePunishmentTarget;

  /** Hearing range for detecting struggles (like a guard patrolling nearby) */
  private static final double STRUGGLE_HEARING_RANGE = 6.0;

  /** Vision range for detecting struggles (like a guard looking around) */
  private static final double STRUGGLE_VISION_RANGE = 15.0;

  @Override
  public void onStruggleDetected(
    ServerPlayer subject
  ) {
    // Check if trader is close enough to "see" or "hear" the struggle
    double distance = this.m_20270_(subject);
    // Hearing is always active if close enough
    boolean canHear = distance <= STRUGGLE_HEARING_RANGE;
    // Vision requires being within vision range AND being able to see the player
    boolean canSee =
      distance <= STRUGGLE_VISION_RANGE &&
      this.m_21574_().m_148306_(subject);
    if (!canHear && !canSee) {
      return;
    }
    // CRITICAL: Only punish prisoners from our own camp
    if (this.campUUID == null) return;
    if (!(this.m_9236_() instanceof ServerLevel level)) return;
    PrisonerManager manager =
      PrisonerManager.get(level);
    PrisonerRecord record = manager.getPrisoner(
      subject.m_20148_()
    );
    // Only prisoners recorded under this trader's own camp are punished. A trader with no camp, or
    // a subject with no prisoner record, is ignored.
    if (record == null || !this.campUUID.equals(record.getCampId())) {
      return;
    }
    // Only punish if the prisoner is still tied up
    I_Kidnapped cap = KidnappedHelper.getKidnappedState(subject);
    // A prisoner who is no longer tied up is not shocked, even if a struggle was reported.
    if (cap == null || !cap.isRenmeVio()) {
      return;
    }
    // When both hearing and sight apply, the log says "heard".
    String method = canHear ? "heard" : "saw";
    RenmeVioMod.LOGGER.info(
      "[EntitySlaveTrader] {} {} {} struggling! Punishing... (distance: {})",
      this.getDamselName(),
      method,
      subject.m_7755_().getString(),
      String.format("%.1f", distance)
    );
    // Shock and tighten bind
    cap.shockKidnapped(" Don't even think about it.", 3.0f);
    tightenBinds(cap, subject);
    // Force look at player (like real damsel behavior)
    this.m_21563_().m_24960_(subject, 30.0f, 30.0f);
    // Remembered so the getter below can report who was punished. It stays set until
    // clearStrugglePunishmentTarget runs.
    this.strugglePunishmentTarget = subject;
  }

  /**
   * Tighten a captive's binds after they struggle.
   */
  private void tightenBinds(
    I_Kidnapped captive,
    LivingEntity entity
  ) {
    RestraintApplicator.tightenBind(captive, entity);
  }

  @Override
  @Nullable
  public ServerPlayer getStrugglePunishmentTarget() {
    return this.strugglePunishmentTarget;
  }

  @Override
  public void clearStrugglePunishmentTarget() {
    this.strugglePunishmentTarget = null;
  }

  @Override
  public SpeakerType getSpeakerType() {
    return SpeakerType.TRADER;
  }

  @Override
  public PersonalityType getSpeakerPersonality() {
    return PersonalityType.PROUD;
  }

  @Override
  public int getSpeakerMood() {
    // Traders have neutral-to-positive mood generally
    int capturedCount = 0;
    if (
      this.campUUID != null &&
      this.m_9236_() instanceof ServerLevel serverLevel
    ) {
      CampOwnership ownership =
        CampOwnership.get(serverLevel);
      CampOwnership.CampData camp =
        ownership.getCamp(this.campUUID);
      if (camp != null && camp.getCenter() != null) {
        CellRegistryV2 cellRegistry =
          CellRegistryV2.get(serverLevel);
        List<
          CellDataV2
        > nearbyCells = cellRegistry.findCellsNear(camp.getCenter(), 50.0);
        for (CellDataV2 cell : nearbyCells) {
          if (cell.isOccupied()) {
            capturedCount += cell.getPrisonerIds().size();
          }
        }
      }
    }
    if (capturedCount > 2) return 85;
    if (capturedCount > 0) return 70;
    return 50;
  }

  @Override
  public String getTargetRelation(Player player) {
    // This is the same for every player, with or without a token.
    return "customer";
  }
}
