package com.renmevio.remake.entities;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.SpeakerType;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperFightBackGoal;
import com.renmevio.remake.entities.ai.maid.MaidCollectRansomGoal;
import com.renmevio.remake.entities.ai.maid.MaidDefendTraderGoal;
import com.renmevio.remake.entities.ai.maid.MaidDeliverCaptiveGoal;
import com.renmevio.remake.entities.ai.maid.MaidFetchCaptiveGoal;
import com.renmevio.remake.entities.ai.maid.MaidFollowTraderGoal;
import com.renmevio.remake.entities.ai.maid.MaidState;
import com.renmevio.remake.entities.ai.maid.goals.MaidAssignTaskGoal;
import com.renmevio.remake.entities.ai.maid.goals.MaidExtractGoal;
import com.renmevio.remake.entities.ai.maid.goals.MaidIdleGoal;
import com.renmevio.remake.entities.ai.maid.goals.MaidInitPrisonerGoal;
import com.renmevio.remake.entities.ai.maid.goals.MaidReturnGoal;
import com.renmevio.remake.entities.damsel.components.DamselAIController;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.entities.skins.MaidSkinManager;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.RansomRecord;
import com.renmevio.remake.prison.service.BondageService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.MessageDispatcher;
import com.renmevio.remake.util.NameGenerator;
import com.renmevio.remake.util.RestraintApplicator;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.teleport.TeleportHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Maid entity - works for a slave trader and manages the camp's prisoners.
 *
 * <p>Uses {@link MaidSkinManager#CORE} for variant lookup
 * ({@link KidnapperVariant} records).
 */
public class EntityMaid extends EntityKidnapperElite {

    // ========== CONSTANTS ==========

    /** Maid maximum health */
    public static final double MAID_MAX_HEALTH = 60.0;

    /** Maid movement speed */
    public static final double MAID_MOVEMENT_SPEED = 0.28;

    /** Maid knockback resistance */
    public static final double MAID_KNOCKBACK_RESISTANCE = 0.8;

    /** Maid follow range (detection/pathfinding range) */
    public static final double MAID_FOLLOW_RANGE = 50.0;

    /** Maid attack damage */
    public static final double MAID_ATTACK_DAMAGE = 12.0;

    /** Maid default capture times */
    public static final int MAID_CAPTURE_TIME_TICKS = 5;

    // ========== VISUAL CONSTANTS ==========

    /** Pink color for name display */
    public static final int MAID_NAME_COLOR = 0xFF69B4;

    // ========== SYNCED DATA ==========

    /** Synced maid state for client-side rendering */
    private static final EntityDataAccessor<String> DATA_MAID_STATE =
        SynchedEntityData.m_135353_(EntityMaid.class, EntityDataSerializers.f_135030_);

    // ========== CONTRACT FIELDS ==========

    /**
     * Trader who owns/employs this maid.
     * Nullable: null when maid is wild or awaiting link establishment.
     * When a trader dies, becomes null and is set to FREE state.
     */
    @Nullable
    private UUID masterTraderUUID;

    /**
     * Current state of the maid in her state machine.
     */
    private MaidState currentState = MaidState.IDLE;

    /** UUID of captive being fetched (FETCHING) or delivered (DELIVERING) */
    @Nullable
    private UUID targetCaptiveUUID;

    /** UUID of buyer for delivery (DELIVERING) */
    @Nullable
    private UUID targetBuyerUUID;

    /** Target block position for collection (COLLECTING) */
    @Nullable
    private BlockPos collectTarget;

    // ========== CACHED STATE ==========

    /** Cached reference to master trader for performance */
    @Nullable
    private transient EntitySlaveTrader cachedTrader;

    // ========== CONSTRUCTOR ==========

    public EntityMaid(EntityType<? extends EntityMaid> type, Level world) {
        super(type, world);

        // Configure pathfinding to allow opening doors
        if (this.m_21573_() instanceof GroundPathNavigation groundNav) {
            groundNav.m_26477_(true);
            groundNav.m_148214_(true);
        }
    }

    // ========== ATTRIBUTES ==========

    /**
     * Creates the attribute supplier for EntityMaid.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, MAID_MAX_HEALTH)
            .m_22268_(Attributes.f_22279_, MAID_MOVEMENT_SPEED)
            .m_22268_(Attributes.f_22278_, MAID_KNOCKBACK_RESISTANCE)
            .m_22268_(Attributes.f_22277_, MAID_FOLLOW_RANGE)
            .m_22268_(Attributes.f_22281_, MAID_ATTACK_DAMAGE);
    }

    // ========== SYNCED DATA METHODS ==========

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The synced default is IDLE, matching the initial currentState.
        this.f_19804_.m_135372_(DATA_MAID_STATE, MaidState.IDLE.name());
    }

    // ========== GOAL REGISTRATION ==========

    /**
     * Override goals to use maid-specific goals.
     * Priority order (lower = higher priority):
     *
     * Priority 0: FloatGoal (always)
     * Priority 1: MaidDefendTraderGoal
     * Priority 2: MaidDeliverCaptiveGoal, MaidExtractGoal, MaidReturnGoal
     * Priority 3: MaidCollectRansomGoal, MaidInitPrisonerGoal, MaidAssignTaskGoal
     * Priority 4: MaidFetchCaptiveGoal
     * Priority 5: MaidFollowTraderGoal
     * Priority 6: KidnapperFightBackGoal
     * Priority 7: MeleeAttackGoal
     * Priority 8: MaidIdleGoal
     * Priority 9: Command goals
     * Priority 10: LookAtPlayerGoal (always)
     * Priority 11: RandomLookAroundGoal (always)
     * Priority 12: WaterAvoidingRandomStrollGoal (fallback)
     */
    @Override
    protected void m_8099_() {
        // Priority 0: Swimming (always first)
        this.f_21345_.m_25352_(0, new FloatGoal(this));

        // Priority 1: Defend trader (highest combat priority)
        this.f_21345_.m_25352_(1, new MaidDefendTraderGoal(this));

        // Priority 2: State machine goals
        this.f_21345_.m_25352_(2, new MaidDeliverCaptiveGoal(this));
        this.f_21345_.m_25352_(2, new MaidExtractGoal(this));
        this.f_21345_.m_25352_(2, new MaidReturnGoal(this));

        // Priority 3: Worker logistics goals
        this.f_21345_.m_25352_(3, new MaidCollectRansomGoal(this));
        this.f_21345_.m_25352_(3, new MaidInitPrisonerGoal(this));
        this.f_21345_.m_25352_(3, new MaidAssignTaskGoal(this));

        // Priority 4: Fetch captive
        this.f_21345_.m_25352_(4, new MaidFetchCaptiveGoal(this));

        // Priority 5: Follow trader
        this.f_21345_.m_25352_(5, new MaidFollowTraderGoal(this));

        // Priority 6: Fight back when tied up
        this.f_21345_.m_25352_(6, new KidnapperFightBackGoal(this));

        // Priority 7: Melee attack
        this.f_21345_.m_25352_(7, new MeleeAttackGoal(this, 1.2D, false));

        // Priority 8: Idle state
        this.f_21345_.m_25352_(8, new MaidIdleGoal(this));

        // Priority 9: Command following
        DamselAIController.registerCommandGoals(this.f_21345_, this, 9);

        // Priority 10: Look at player (low priority)
        this.f_21345_.m_25352_(10, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // Priority 11: Random look (idle animation)
        this.f_21345_.m_25352_(11, new RandomLookAroundGoal(this));

        // Priority 12: Wander (fallback)
        this.f_21345_.m_25352_(12, new WaterAvoidingRandomStrollGoal(this, 0.8D));
    }

    // ========== MAID STATE METHODS ==========

    /**
     * Get current maid state.
     */
    public MaidState getMaidState() {
        return currentState;
    }

    /**
     * Set maid state.
     */
    public void setMaidState(MaidState state) {
        // Setting the same state again is a no-op, so it neither logs nor resends the synced
        // value.
        if (this.currentState != state) {
            RenmeVioMod.LOGGER.debug("[EntityMaid] {} state change: {} -> {}",
                getDamselName(), this.currentState, state);
            this.currentState = state;
            // Sync to client for rendering
            this.f_19804_.m_135381_(DATA_MAID_STATE, state.name());
        }
    }

    /**
     * Check if maid is free (neutral state, no trader).
     */
    public boolean isFreed() {
        return currentState == MaidState.FREE;
    }

    // ========== CONTRACT METHODS ==========

    /**
     * Get the UUID of the trader who owns this maid.
     * @return Trader UUID or null if wild/freed
     */
    @Nullable
    public UUID getMasterTraderUUID() {
        return masterTraderUUID;
    }

    /**
     * Set the UUID of the trader who owns this maid.
     */
    public void setMasterTraderUUID(@Nullable UUID masterTraderUUID) {
        this.masterTraderUUID = masterTraderUUID;
    }

    /**
     * Cooldown for the camp-ownership trader search fallback (ticks).
     */
    private transient int traderSearchCooldown = 0;
    private static final int TRADER_SEARCH_INTERVAL = 40; // 2 seconds

    /**
     * Link establishment retry counter.
     * Retries linking to a trader while the maid is not linked yet.
     */
    private transient int linkEstablishmentCounter = 0;
    private static final int LINK_ESTABLISHMENT_INTERVAL = 100; // 5 seconds
    private static final int MAX_LINK_ATTEMPTS = 12; // Give up after 60 seconds

    /**
     * Counter for link attempts. Linking stops after MAX_LINK_ATTEMPTS.
     */
    private transient int linkAttemptCount = 0;

    /**
     * Stuck detection: position at the last check.
     */
    private transient Vec3 stuckCheckPos = Vec3.f_82478_;

    /**
     * How long we've been at approximately the same position while navigating.
     */
    private transient int stuckTimer = 0;
    private static final int STUCK_CHECK_INTERVAL = 20; // 1 second
    private static final int STUCK_THRESHOLD = 30 * 20; // 30 seconds = 600 ticks
    private static final double STUCK_MOVE_THRESHOLD = 2.0; // If moved less than 2 blocks in a check interval

    /**
     * Periodic patrol check interval (1 minute = 1200 ticks).
     * Every minute, maid has a small chance to autonomously patrol the camp.
     */
    private static final int PATROL_CHECK_INTERVAL = 1200; // 1 minute

    /**
     * Chance for maid to autonomously start patrolling when checking.
     * 5% chance per minute = ~1 patrol every 20 minutes on average.
     */
    private static final float AUTONOMOUS_PATROL_CHANCE = 0.05f;

    /**
     * Countdown to next periodic patrol check.
     */
    private transient int patrolCheckCooldown = 0;

    /**
     * Random generator for patrol checks.
     */
    private final java.util.Random patrolRandom = new java.util.Random();

    /** The player most recently punished for struggling nearby — set by onStruggleDetected */
    @Nullable
    private ServerPlayer strugglePunishmentTarget = null;

    /** How far the maid can "hear" a struggle (doesn't need line of sight) */
    private static final double STRUGGLE_HEARING_RANGE = 6.0;
    /** How far the maid can "see" a struggle (also requires line of sight) */
    private static final double STRUGGLE_VISION_RANGE = 15.0;

    /**
     * Get master trader entity (cached for performance).
     * Includes periodic search fallback if trader wasn't found initially.
     *
     * @return Trader entity or null if wild, freed, or not found
     */
    @Nullable
    public EntitySlaveTrader getMasterTrader() {
        // Off the server this always returns null, and the cache is never touched there.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        // Use cached if still valid
        if (cachedTrader != null && cachedTrader.m_6084_() && !cachedTrader.m_213877_()) {
            // Update masterTraderUUID if we found the trader but UUID wasn't set
            if (masterTraderUUID == null) {
                // This backfills the UUID from a trader cached by the camp search, so later
                // lookups can go by UUID.
                masterTraderUUID = cachedTrader.m_20148_();
            }
            return cachedTrader;
        }

        // The stale reference is dropped first, so a dead or removed trader is never returned from
        // the cache.
        cachedTrader = null;

        // No UUID = not linked yet
        if (masterTraderUUID == null) {
            // Try to find trader by camp ownership before giving up
            EntitySlaveTrader foundTrader = searchTraderViaCampOwnership(serverLevel);
            // Returning null here does not mean unlinked for good, since the fallback search may
            // have set masterTraderUUID as a side effect. The next call can then resolve the
            // trader by UUID.
            if (foundTrader != null) {
                return foundTrader;
            }
            return null;
        }

        // Try to find trader by UUID
        Entity entity = serverLevel.m_8791_(masterTraderUUID);
        // A UUID match that is not an alive EntitySlaveTrader falls through to the camp search.
        if (entity instanceof EntitySlaveTrader trader && trader.m_6084_()) {
            cachedTrader = trader;
            return trader;
        }

        // UUID is set but trader not found by UUID
        // Try camp ownership fallback before giving up
        return searchTraderViaCampOwnership(serverLevel);
    }

    /**
     * Get the UUID of the camp this maid belongs to.
     * Looks up camp ownership by maid UUID since EntityMaid doesn't store campUUID directly.
     *
     * @return Camp UUID or null if free/orphaned
     */
    @Nullable
    public UUID getCampUUID() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        CampOwnership ownership = CampOwnership.get(serverLevel);
        CampOwnership.CampData camp = ownership.getCampByMaid(this.m_20148_());
        // Only a camp that lists this maid's UUID counts; being inside a camp's area does not.
        return camp != null ? camp.getCampId() : null;
    }

    /**
     * Fallback: Search for trader using camp ownership data.
     * Looks for the camp's trader near the camp center, then for the known
     * trader UUID near the maid.
     *
     * @param serverLevel The server level
     * @return Found trader or null
     */
    @Nullable
    private EntitySlaveTrader searchTraderViaCampOwnership(ServerLevel serverLevel) {
        // Only search every 2 seconds to avoid spam
        if (traderSearchCooldown > 0) {
            // The cooldown counts calls to this method, not ticks, and only calls that reach this
            // point use it up. A trader returned from the cache or found by UUID leaves it alone.
            // After a search, the next 40 calls return null without looking.
            traderSearchCooldown--;
            return null;
        }
        traderSearchCooldown = TRADER_SEARCH_INTERVAL;

        // Find trader via the camp this maid belongs to
        CampOwnership ownership = CampOwnership.get(serverLevel);
        CampOwnership.CampData camp = ownership.getCampByMaid(this.m_20148_());
        if (camp != null && camp.isAlive()) {
            UUID traderUUID = camp.getTraderUUID();
            if (traderUUID != null) {
                // This overwrites masterTraderUUID with the camp's trader even if no entity is
                // found afterwards. It also stops tickLinkEstablishment from retrying, because
                // that method returns as soon as the UUID is set.
                this.masterTraderUUID = traderUUID;
                BlockPos campCenter = camp.getCenter();
                if (campCenter != null) {
                    EntitySlaveTrader trader = searchTraderInArea(serverLevel, traderUUID, campCenter, MAID_FOLLOW_RANGE);
                    if (trader != null) {
                        this.cachedTrader = trader;
                        return trader;
                    }
                }
            }
        }

        // Fallback: Search near maid position for the known trader UUID
        if (masterTraderUUID != null) {
            EntitySlaveTrader trader = searchTraderInArea(serverLevel, masterTraderUUID, this.m_20183_(), MAID_FOLLOW_RANGE);
            if (trader != null) {
                this.cachedTrader = trader;
                return trader;
            }
        }

        return null;
    }

    /**
     * Search for traders using UUID with a custom radius.
     *
     * @param level ServerLevel
     * @param targetUUID Trader UUID to find
     * @param center Search center position
     * @param radius Search radius
     * @return Found trader or null
     */
    @Nullable
    private EntitySlaveTrader searchTraderInArea(ServerLevel level, UUID targetUUID, BlockPos center, double radius) {
        AABB searchBox = new AABB(center).m_82400_(radius);
        var traders = level.m_45976_(EntitySlaveTrader.class, searchBox);

        for (EntitySlaveTrader trader : traders) {
            // The first alive trader with the UUID wins; a dead one with the same UUID is skipped.
            if (trader.m_20148_().equals(targetUUID) && trader.m_6084_()) {
                return trader;
            }
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel serverLevel) {
            // Periodic attempt to establish trader link if not yet linked
            tickLinkEstablishment(serverLevel);

            // Stuck detection: if navigating but not making progress, teleport home
            tickStuckDetection(serverLevel);

            // Periodic camp ownership check (every 20 ticks = 1 second)
            if (f_19797_ % 20 == 0) {
                // This runs every 20th value of f_19797_, about once a second.
                checkIfCapturedAndRemoved(serverLevel);
            }
        }
    }

    /**
     * Autonomous patrol check - every minute, small chance to start patrolling.
     * Only runs when maid is IDLE, not tied up, not free, and has a trader.
     */
    private void tickAutonomousPatrol(ServerLevel serverLevel) {
        patrolCheckCooldown--;
        if (patrolCheckCooldown > 0) return;
        patrolCheckCooldown = PATROL_CHECK_INTERVAL;

        // Only check when maid is idle
        if (currentState != MaidState.IDLE) return;

        if (!isRenmeVio() && !isFreed()) {
            EntitySlaveTrader trader = getMasterTrader();
            if (trader == null) return; // No trader = wild, don't auto-patrol

            java.util.UUID campId = getCampUUID();
            if (campId == null) return;

            // Check if there are captives to patrol
            if (CellRegistryV2.get(serverLevel).getPrisonersInCamp(campId).isEmpty()) return;

            // 5% chance to start patrol
            if (patrolRandom.nextFloat() < AUTONOMOUS_PATROL_CHANCE) {
                startPatrol();
                RenmeVioMod.LOGGER.debug("[EntityMaid] {} starting autonomous patrol", getDamselName());
            }
            return;
        }
    }

    /**
     * Detect stuck navigation and teleport home to trader.
     */
    private void tickStuckDetection(ServerLevel serverLevel) {
        // Only check every STUCK_CHECK_INTERVAL ticks
        if (f_19797_ % STUCK_CHECK_INTERVAL != 0) return;

        // Only check when navigating
        if (!isNavigating() || isRenmeVio() || isFreed()) {
            // stuckCheckPos is not updated on this branch. The first check after navigation
            // resumes measures against the last position taken while navigating.
            stuckTimer = 0;
            return;
        }

        // Check if we've moved
        Vec3 currentPos = this.m_20182_();
        double distMoved = currentPos.m_82554_(stuckCheckPos);

        // The check runs every 20 ticks and adds 20 to stuckTimer whenever she moved less than 2
        // blocks since the last check. A single check with 2 or more blocks of movement resets the
        // timer. Reaching 600 takes 30 slow checks in a row, about 30 seconds of navigation.
        if (distMoved < STUCK_MOVE_THRESHOLD) {
            stuckTimer += STUCK_CHECK_INTERVAL;

            // Been stuck too long - teleport home
            if (stuckTimer >= STUCK_THRESHOLD) {
                // If there is no trader, teleportToHome does nothing, but the timer is still
                // reset. A stuck maid without a trader tries again only after another full 600
                // ticks.
                teleportToHome(serverLevel);
                stuckTimer = 0;
            }
        } else {
            // Made progress - reset timer
            stuckTimer = 0;
        }

        stuckCheckPos = currentPos;
    }

    /**
     * Check if currently navigating to a target.
     */
    private boolean isNavigating() {
        return !this.m_21573_().m_26571_();
    }

    /**
     * Teleport to home (trader location).
     */
    private void teleportToHome(ServerLevel serverLevel) {
        EntitySlaveTrader trader = getMasterTrader();
        if (trader != null) {
            // Teleport to trader's position (home)
            BlockPos homePos = trader.m_20183_();
            TeleportHelper.teleportEntity(this, new Position(homePos, serverLevel.m_46472_()));
            // The old path is stopped after the teleport, and the state goes back to IDLE.
            // targetCaptiveUUID, targetBuyerUUID and collectTarget keep their values.
            this.m_21573_().m_26573_();
            setMaidState(MaidState.IDLE);
            RenmeVioMod.LOGGER.info("[EntityMaid] {} was stuck, teleported home", getDamselName());
        }
    }

    /**
     * Periodically try to establish the maid->trader link if not already linked.
     * Called every tick; searches every LINK_ESTABLISHMENT_INTERVAL ticks.
     */
    private void tickLinkEstablishment(ServerLevel serverLevel) {
        // Already linked to a trader - no need to retry
        if (masterTraderUUID != null) {
            return;
        }

        // Maid is free/neutral - no link expected
        if (currentState == MaidState.FREE) {
            return;
        }

        // Gave up after too many attempts
        if (linkAttemptCount >= MAX_LINK_ATTEMPTS) {
            return;
        }

        // Rate limit the search
        linkEstablishmentCounter++;
        // The counter advances once per call and an attempt runs every 100th call. Twelve attempts
        // cover 1200 ticks, about 60 seconds, after which linking stops. None of these counters is
        // written to NBT, so a reloaded maid starts again with a full 12 attempts.
        if (linkEstablishmentCounter < LINK_ESTABLISHMENT_INTERVAL) {
            return;
        }
        linkEstablishmentCounter = 0;
        linkAttemptCount++;

        RenmeVioMod.LOGGER.debug("[EntityMaid] {} attempting to establish trader link (attempt {}/{})",
            getDamselName(), linkAttemptCount, MAX_LINK_ATTEMPTS);

        // Strategy 1: Find camp we're in, then find its trader
        CampOwnership ownership = CampOwnership.get(serverLevel);
        // This is the nearest alive camp within 50 blocks, not necessarily a camp that already
        // lists this maid.
        CampOwnership.CampData camp = ownership.findNearestAliveCamp(this.m_20183_(), MAID_FOLLOW_RANGE);

        if (camp != null && camp.getTraderUUID() != null) {
            // Try to find the trader by UUID
            UUID traderUUID = camp.getTraderUUID();
            EntitySlaveTrader trader = findTraderEntity(serverLevel, traderUUID);

            if (trader != null) {
                // Strategy 1 does not check whether this trader already has a maid. The link
                // replaces the trader's maid UUID with this one.
                establishBidirectionalLink(trader, camp, ownership);
                return;
            }
        }

        // Strategy 2: Direct search for trader entities
        EntitySlaveTrader unlinkedTrader = findUnlinkedTraderNearby(serverLevel);
        // Strategy 2 takes the first alive trader in range whose maid UUID is null. That trader
        // may have no camp, in which case only the maid and trader sides are linked.
        if (unlinkedTrader != null) {
            CampOwnership.CampData traderCamp = null;
            if (unlinkedTrader.getCampUUID() != null) {
                traderCamp = ownership.getCamp(unlinkedTrader.getCampUUID());
            }
            establishBidirectionalLink(unlinkedTrader, traderCamp, ownership);
        }
    }

    /**
     * Find a trader entity by UUID within search range.
     */
    @Nullable
    private EntitySlaveTrader findTraderEntity(ServerLevel level, UUID traderUUID) {
        Entity entity = level.m_8791_(traderUUID);
        if (entity instanceof EntitySlaveTrader trader && trader.m_6084_()) {
            return trader;
        }

        // Try area search as fallback
        return searchTraderInArea(level, traderUUID, this.m_20183_(), MAID_FOLLOW_RANGE);
    }

    /**
     * Find any trader nearby that doesn't have a maid UUID set.
     */
    @Nullable
    private EntitySlaveTrader findUnlinkedTraderNearby(ServerLevel level) {
        AABB searchBox = new AABB(this.m_20183_()).m_82400_(MAID_FOLLOW_RANGE);
        var traders = level.m_45976_(EntitySlaveTrader.class, searchBox);

        for (EntitySlaveTrader trader : traders) {
            if (trader.m_6084_() && trader.getMaidUUID() == null) {
                return trader;
            }
        }
        return null;
    }

    /**
     * Establish a bidirectional link between maid and trader.
     */
    private void establishBidirectionalLink(EntitySlaveTrader trader, @Nullable CampOwnership.CampData camp, CampOwnership ownership) {
        // Maid -> Trader
        this.masterTraderUUID = trader.m_20148_();
        this.cachedTrader = trader;

        // Trader -> Maid
        trader.setMaidUUID(this.m_20148_());

        // Camp -> Maid (if camp exists)
        if (camp != null) {
            camp.setMaidUUID(this.m_20148_());
            ownership.m_77762_();
        }

        // Reset counters
        linkAttemptCount = 0;
        linkEstablishmentCounter = 0;

        RenmeVioMod.LOGGER.info("[EntityMaid] {} successfully linked to trader {} via periodic search",
            getDamselName(), trader.getDamselName());
    }

    /**
     * Handle death of master trader.
     * Sets maid to FREE state - she is no longer bound to anyone.
     */
    public void onTraderDeath() {
        RenmeVioMod.LOGGER.info("[EntityMaid] {} trader died, becoming free",
            getDamselName());

        // Reassign the prisoners handled by this maid
        if (m_9236_() instanceof ServerLevel serverLevel) {
            CampOwnership ownership = CampOwnership.get(serverLevel);
            // Prisoners are reassigned first, while this maid's UUID still identifies them; null
            // is passed as the new maid.
            ownership.reassignPrisonersFromMaid(this.m_20148_(), null, serverLevel);
        }

        // Set to FREE state
        this.masterTraderUUID = null;
        setMaidState(MaidState.FREE);

        // Clear combat target
        this.m_6710_(null);

        // Clear all task targets
        this.targetCaptiveUUID = null;
        this.targetBuyerUUID = null;
        this.collectTarget = null;
    }

    /**
     * Override die() to handle camp cleanup.
     * Marks the maid dead in camp ownership, frees the held captive and
     * notifies nearby prisoners that a replacement will come.
     */
    @Override
    public void m_6667_(DamageSource cause) {
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel serverLevel) {
            UUID campId = getCampUUID();
            // Free maids are skipped even if the camp data still finds a camp by this maid's UUID,
            // so a freed maid's death never marks the camp's maid dead.
            if (campId != null && !isFreed()) {
                CampOwnership ownership = CampOwnership.get(serverLevel);
                ownership.markMaidDead(campId, serverLevel.m_46467_(), serverLevel);

                // Release the captive currently held
                if (hasCaptives()) {
                    I_Kidnapped captive = getCaptive();
                    if (captive != null) {
                        captive.free(false);
                    }
                }

                // Notify this camp's prisoners within range
                PrisonerManager manager = PrisonerManager.get(serverLevel);
                for (UUID prisonerId : manager.getPrisonersInCamp(campId)) {
                    // Only prisoners found as a ServerPlayer and within 50 blocks of the maid get
                    // the message; the rest are skipped without notice.
                    ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(prisonerId);
                    if (player != null && player.m_20182_().m_82554_(this.m_20182_()) <= 50.0) {
                        player.m_213846_(Component.m_237113_(
                            "The maid has died. Work is paused. A replacement will arrive in 5 minutes.")
                            .m_130940_(ChatFormatting.GOLD));
                    }
                }

                RenmeVioMod.LOGGER.info("[EntityMaid] {} died, camp {} awaiting maid respawn",
                    getDamselName(), campId.toString().substring(0, 8));
            }
        }

        // The camp bookkeeping above always runs before the base handling.
        super.m_6667_(cause);
    }

    /**
     * Override remove() to catch explicit removal (DISCARDED) without death.
     * Death itself is handled by die().
     */
    @Override
    public void m_142687_(RemovalReason reason) {
        // Only handle non-death removals on the server with reason DISCARDED
        if (!m_9236_().f_46443_
            && reason == RemovalReason.DISCARDED
            && !this.m_21224_()
            && m_9236_() instanceof ServerLevel serverLevel) {

            UUID campId = getCampUUID();
            if (campId != null) {
                // Mark as dead in camp ownership - same as death
                CampOwnership ownership = CampOwnership.get(serverLevel);
                // Unlike the death path, this does not check isFreed, and no captive is released
                // and no prisoner is notified.
                ownership.markMaidDead(campId, serverLevel.m_46467_(), serverLevel);

                RenmeVioMod.LOGGER.info("[EntityMaid] {} removed without dying, notifying camp {}",
                    getDamselName(), campId.toString().substring(0, 8));
            }
        }

        super.m_142687_(reason);
    }

    /**
     * Check if maid is captured (TIED UP) and far from camp.
     *
     * SEMANTIC DISTINCTION:
     * - Captured = maid IS TIED UP (kidnapped/bound as prisoner)
     * - NOT captured = maid moved far but UNTIED
     *
     * Conditions to consider "captured":
     * 1. Maid IS TIED UP
     * 2. And she's FAR from her camp (outside 100 blocks)
     * 3. And she has a master trader (not free)
     */
    private void checkIfCapturedAndRemoved(ServerLevel level) {
        // If maid is NOT tied up, she's free-roaming
        if (!isRenmeVio()) {
            return;
        }

        // Already free - nothing to do
        if (isFreed()) {
            return;
        }

        // No master trader = already wild/orphaned
        if (masterTraderUUID == null) {
            return;
        }

        UUID campId = getCampUUID();
        if (campId == null) {
            return; // No camp, nothing to check
        }

        CampOwnership ownership = CampOwnership.get(level);
        CampOwnership.CampData camp = ownership.getCamp(campId);
        if (camp == null || camp.getCenter() == null) {
            return;
        }

        // Check distance from camp center
        BlockPos campCenter = camp.getCenter();
        double distanceSq = this.m_20275_(campCenter.m_123341_(), campCenter.m_123342_(), campCenter.m_123343_());

        // Threshold for detecting "captured and taken away"
        final double CAPTURE_DISTANCE_THRESHOLD = 100.0;
        // The distance is compared squared: 100 * 100 = 10000. The distance is measured in 3D, so
        // height counts as well; a maid 80 blocks away and 70 blocks lower is about 106 blocks out
        // and counts as removed.
        if (distanceSq > CAPTURE_DISTANCE_THRESHOLD * CAPTURE_DISTANCE_THRESHOLD) {
            RenmeVioMod.LOGGER.warn("[EntityMaid] {} captured and removed {} blocks from camp {} - registering death",
                getDamselName(),
                (int) Math.sqrt(distanceSq),
                campId.toString().substring(0, 8));

            // Register as death in camp ownership
            ownership.markMaidDead(campId, level.m_46467_(), level);

            // Mark self as captured/neutral
            onCapturedAndRemoved();
        }
    }

    /**
     * Called when this maid is captured and taken far from her camp.
     * She becomes neutral/freed.
     */
    private void onCapturedAndRemoved() {
        RenmeVioMod.LOGGER.info("[EntityMaid] {} captured - becoming neutral, replacement will spawn in 5 minutes",
            getDamselName());

        // Clear master trader (becomes wild/neutral)
        this.masterTraderUUID = null;

        // Set to FREE state
        setMaidState(MaidState.FREE);

        // Clear all task targets
        this.targetCaptiveUUID = null;
        this.targetBuyerUUID = null;
        this.collectTarget = null;

        // Clear combat target
        this.m_6710_(null);
    }


    // ========== TASK ASSIGNMENT METHODS ==========

    /**
     * Start delivering a captive to a buyer.
     * @param captive Captive to deliver
     * @param buyer Buyer player
     */
    public void startDeliverCaptive(I_Kidnapped captive, Player buyer) {
        // A busy maid drops the request with only a log line. Callers must check the state if they
        // need to know whether the task started.
        if (currentState.isBusy()) {
            RenmeVioMod.LOGGER.warn("[EntityMaid] {} cannot deliver - busy with {}",
                getDamselName(), currentState);
            return;
        }

        this.targetCaptiveUUID = captive.getKidnappedUniqueId();
        this.targetBuyerUUID = buyer.m_20148_();
        setMaidState(MaidState.DELIVERING);

        RenmeVioMod.LOGGER.info("[EntityMaid] {} starting delivery of {} to {}",
            getDamselName(), captive.getKidnappedName(), buyer.m_7755_().getString());
    }

    /**
     * Start collecting items.
     * @param target Block position to collect from
     */
    public void startCollectItems(BlockPos target) {
        if (currentState.isBusy()) {
            RenmeVioMod.LOGGER.warn("[EntityMaid] {} cannot collect - busy with {}",
                getDamselName(), currentState);
            return;
        }

        this.collectTarget = target;
        setMaidState(MaidState.COLLECTING);

        RenmeVioMod.LOGGER.info("[EntityMaid] {} starting collection at {}",
            getDamselName(), target.m_123344_());
    }

    /**
     * Start fetching a captive from the camp (single-step: just fetch).
     * @param captiveUUID UUID of the captive to fetch
     */
    public void startFetchCaptive(java.util.UUID captiveUUID) {
        if (currentState.isBusy()) {
            RenmeVioMod.LOGGER.warn("[EntityMaid] {} cannot fetch - busy with {}",
                getDamselName(), currentState);
            return;
        }

        this.targetCaptiveUUID = captiveUUID;
        setMaidState(MaidState.FETCHING);

        RenmeVioMod.LOGGER.info("[EntityMaid] {} starting fetch of captive {}",
            getDamselName(), captiveUUID.toString().substring(0, 8));
    }

    /**
     * Start fetching a captive and then delivering to a buyer (two-step: fetch + deliver).
     * @param captiveUUID UUID of the captive to fetch
     * @param buyerUUID UUID of the buyer to deliver to
     */
    public void startFetchAndDeliver(java.util.UUID captiveUUID, java.util.UUID buyerUUID) {
        if (currentState.isBusy()) {
            RenmeVioMod.LOGGER.warn("[EntityMaid] {} cannot fetch and deliver - busy with {}",
                getDamselName(), currentState);
            return;
        }

        this.targetCaptiveUUID = captiveUUID;
        this.targetBuyerUUID = buyerUUID;
        // Start with FETCHING, then switch to DELIVERING when captive is acquired
        setMaidState(MaidState.FETCHING);

        RenmeVioMod.LOGGER.info("[EntityMaid] {} starting fetch of captive {} for delivery to buyer {}",
            getDamselName(), captiveUUID.toString().substring(0, 8), buyerUUID.toString().substring(0, 8));
    }

    /**
     * Transition from FETCHING to DELIVERING state.
     * Called when maid has acquired the captive and now needs to deliver to buyer.
     */
    public void transitionToDelivering() {
        // Without a buyer, a fetch ends at IDLE with all targets cleared.
        if (targetBuyerUUID == null) {
            // No buyer set, just complete
            completeTask();
            return;
        }

        setMaidState(MaidState.DELIVERING);
        RenmeVioMod.LOGGER.info("[EntityMaid] {} transitioning to delivery for buyer {}",
            getDamselName(), targetBuyerUUID.toString().substring(0, 8));
    }

    /**
     * Complete current task and return to IDLE.
     */
    public void completeTask() {
        RenmeVioMod.LOGGER.info("[EntityMaid] {} completed task {}",
            getDamselName(), currentState);

        this.targetCaptiveUUID = null;
        this.targetBuyerUUID = null;
        this.collectTarget = null;
        // The targets are cleared before the state change, so nothing reading the new IDLE state
        // sees old targets.
        setMaidState(MaidState.IDLE);
    }

    /**
     * Start autonomous patrol behavior. Currently does nothing.
     */
    public void startPatrol() {
    }

    // ========== INTERACTION ==========

    /**
     * Handle player interactions with the maid.
     * Supports:
     * - Right-click: Check prisoner status (shows labor progress)
     * - Shift+Right-click: Manual extraction or check-in (complete task)
     */
    @Override
    protected net.minecraft.world.InteractionResult m_6071_(Player player, net.minecraft.world.InteractionHand hand) {
        // Only handle main hand
        if (hand != net.minecraft.world.InteractionHand.MAIN_HAND) {
            return super.m_6071_(player, hand);
        }

        // Check if player is a known prisoner
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return super.m_6071_(player, hand);
        }

        // Not for free maids
        if (isFreed()) {
            return super.m_6071_(player, hand);
        }

        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return super.m_6071_(player, hand);
        }

        PrisonerManager manager = PrisonerManager.get(serverLevel);
        PrisonerRecord record = manager.getPrisoner(player.m_20148_());

        // Only respond to own prisoners
        if (record == null || getCampUUID() == null || !getCampUUID().equals(record.getCampId())) {
            return super.m_6071_(player, hand);
        }

        // Get labor record
        LaborRecord laborRecord = manager.getLaborRecord(player.m_20148_());
        LaborTask task = laborRecord != null ? laborRecord.getTask() : null;
        PrisonerState state = record.getState();

        // === MANUAL EXTRACTION: Sneak Right-Click (IMPRISONED + PENDING_EXTRACTION) ===
        if (state == PrisonerState.IMPRISONED && laborRecord != null
                && laborRecord.getPhase() == LaborRecord.WorkPhase.PENDING_EXTRACTION
                && player.m_6144_()) {
            // Extraction is checked before check-in, so a record in PENDING_EXTRACTION never
            // reaches the check-in branch.
            handleManualExtraction(serverPlayer, manager, laborRecord);
            return InteractionResult.SUCCESS;
        }

        // === MANUAL CHECK-IN: Sneak Right-Click (WORKING + Task Complete) ===
        if (state == PrisonerState.WORKING && task != null && player.m_6144_()) {
            // Update progress first
            task.checkProgress(serverPlayer, serverLevel);

            // A sneak right-click while the task is still incomplete skips both this branch and
            // the status branch, because the status branch needs the player not sneaking. The
            // player falls through to the base handling.
            if (task.isComplete()) {
                handleManualCheckIn(serverPlayer, manager, laborRecord);
                return InteractionResult.SUCCESS;
            }
        }

        // === STATUS CHECK: Normal Right-Click ===
        if (!player.m_6144_()) {
            showLaborStatus(serverPlayer, record, laborRecord);
            return InteractionResult.SUCCESS;
        }

        // Fall through to original behavior
        return super.m_6071_(player, hand);
    }

    /**
     * Handle manual extraction request from player.
     * Starts labor early: saves and removes restraints, gives tools.
     */
    private void handleManualExtraction(ServerPlayer player, PrisonerManager manager, LaborRecord laborRecord) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;

        // Get player capability for bondage management
        I_Kidnapped cap = KidnappedHelper.getKidnappedState(player);
        // An early return here changes nothing; the labor record and restraints stay as they were.
        if (cap == null) return;

        // Get assigned task
        LaborTask task = laborRecord.getTask();
        if (task == null) return;

        // Save bondage snapshot BEFORE removing
        net.minecraft.nbt.CompoundTag bondageSnapshot =
            BondageService.get().saveSnapshot(cap);
        // The snapshot is stored in the manager before restraints are removed. If the two steps
        // were swapped, the snapshot would no longer hold the restraints that were on the player.
        laborRecord.setBondageSnapshot(bondageSnapshot);
        manager.setLaborRecord(player.m_20148_(), laborRecord);

        // Remove restraints for labor
        BondageService.get().removeForLabor(cap);

        // Give tools
        task.giveEquipment(player);

        // Update record -> WORKING
        manager.transitionToWorking(player.m_20148_(), serverLevel.m_46467_());

        // Feedback
        sayToPlayer(player, "Very well. Here are your tools.");
        player.m_213846_(Component.m_237113_(
            "The maid manually assigns you to: " + task.getDescription())
            .m_130940_(ChatFormatting.YELLOW));

        RenmeVioMod.LOGGER.info("[EntityMaid] Manual extraction: {} \u2192 WORKING", player.m_7755_().getString());
    }

    /**
     * Handle manual check-in from player.
     * Signals completion and requests maid pickup.
     */
    private void handleManualCheckIn(ServerPlayer worker, PrisonerManager manager, LaborRecord laborRecord) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;

        LaborTask task = laborRecord.getTask();
        if (task == null) return;

        // Mark as PENDING_RETURN so the maid comes to collect the worker
        laborRecord.setPhase(LaborRecord.WorkPhase.PENDING_RETURN, serverLevel.m_46467_());
        manager.setLaborRecord(worker.m_20148_(), laborRecord);

        // Visual feedback
        sayToPlayer(worker, "Good. You've completed your task.");
        worker.m_213846_(Component.m_237113_(
            "A Maid will come to collect you shortly.")
            .m_130940_(ChatFormatting.YELLOW));

        RenmeVioMod.LOGGER.info("[EntityMaid] {} manual check-in: {} task complete, awaiting pickup",
            getDamselName(), worker.m_7755_().getString());
    }

    /**
     * Show labor status to the player.
     */
    private void showLaborStatus(ServerPlayer player, PrisonerRecord record, @Nullable LaborRecord laborRecord) {
        player.m_213846_(Component.m_237113_("=== Labor Status ===")
            .m_130940_(ChatFormatting.GOLD));

        player.m_213846_(Component.m_237113_("State: " + record.getState().name())
            .m_130940_(ChatFormatting.GRAY));

        if (laborRecord != null && laborRecord.getTask() != null) {
            LaborTask task = laborRecord.getTask();
            player.m_213846_(Component.m_237113_("Task: " + task.getDescription())
                .m_130940_(ChatFormatting.GRAY));
            player.m_213846_(Component.m_237113_("Progress: " + task.getProgress() + "/" + task.getQuota())
                .m_130940_(ChatFormatting.GRAY));
        }

        // Show remaining debt if available
        if (m_9236_() instanceof ServerLevel serverLevel) {
            PrisonerManager manager = PrisonerManager.get(serverLevel);
            RansomRecord ransom = manager.getRansomRecord(player.m_20148_());
            // A prisoner with no ransom record is shown a remaining debt of 0.
            int remaining = ransom != null ? ransom.getRemainingDebt() : 0;
            player.m_213846_(Component.m_237113_("Remaining debt: " + remaining + " emeralds")
                .m_130940_(ChatFormatting.GRAY));

            // Show available actions
            if (laborRecord != null && laborRecord.getPhase() == LaborRecord.WorkPhase.PENDING_EXTRACTION) {
                player.m_213846_(Component.m_237113_("Shift+Right-Click to manually start task")
                    .m_130940_(ChatFormatting.YELLOW));
            } else if (laborRecord != null && laborRecord.getTask() != null && laborRecord.getTask().isComplete()) {
                player.m_213846_(Component.m_237113_("Shift+Right-Click to manually turn in task")
                    .m_130940_(ChatFormatting.GREEN));
            }
        }
    }

    /**
     * Send a chat message from the maid to the player.
     */
    private void sayToPlayer(ServerPlayer player, String message) {
        MessageDispatcher.talkTo(this, player, message);
    }


    // ========== KIDNAPPER INTERFACE ==========

    /**
     * Check if this entity is a suitable target for this kidnapper.
     * Maid only targets what her trader targets, or her own current target.
     */
    @Override
    public boolean isSuitableTarget(LivingEntity entity) {
        // Free maid doesn't hunt anyone
        if (isFreed()) {
            return false;
        }

        // Entity targeted by her trader
        EntitySlaveTrader trader = getMasterTrader();
        if (trader != null && trader.m_271686_() == entity) {
            return true;
        }

        // Her own current target
        if (entity == this.m_271686_()) {
            return true;
        }

        return false;
    }

    /**
     * Get capture times for maid.
     */
    @Override
    public int getCaptureBindTime() {
        return MAID_CAPTURE_TIME_TICKS;
    }

    @Override
    public int getCaptureGagTime() {
        return MAID_CAPTURE_TIME_TICKS;
    }

    // ========== VARIANT METHODS ==========

    @Override
    public KidnapperVariant lookupVariantById(String variantId) {
        return MaidSkinManager.CORE.getVariant(variantId);
    }

    @Override
    public KidnapperVariant computeVariantForEntity(UUID entityUUID) {
        // Delegate to MaidSkinManager for UUID-based selection
        return MaidSkinManager.CORE.getVariantForEntity(entityUUID, Gender.FEMALE);
    }

    @Override
    public String getVariantTextureFolder() {
        return "textures/entity/kidnapper/maid/";
    }

    @Override
    public String getDefaultVariantId() {
        return "maid_default";
    }

    @Override
    public String getVariantNBTKey() {
        return "MaidVariantId";
    }

    @Override
    public void applyVariantName(KidnapperVariant variant) {
        // Mob maids get a random maid name
        if (variant.id().startsWith("maid_mob_")) {
            // Only ids starting with "maid_mob_" get a random name; every other variant takes its
            // defaultName.
            this.setDamselName(NameGenerator.getRandomMaidName());
        } else {
            // Named variants use their defaultName
            this.setDamselName(variant.defaultName());
        }
    }

    // ========== NAME DISPLAY ==========

    /**
     * Display name with maid-specific color and Free suffix.
     */
    @Override
    public Component m_5446_() {
        boolean freed = MaidState.FREE.name().equals(this.f_19804_.m_135370_(DATA_MAID_STATE));
        String suffix = freed ? " (Free)" : "";
        return Component.m_237113_(getDamselName() + suffix)
            .m_130948_(Style.f_131099_.m_178520_(freed ? 0xAAAAAA : MAID_NAME_COLOR));
    }

    // ========== NBT ==========

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Save master trader UUID (null = wild/freed)
        if (masterTraderUUID != null) {
            // The key is left out when null, so load leaves the field unset for wild or freed
            // maids.
            tag.m_128362_("MasterTraderUUID", masterTraderUUID);
        }
        // Save maid state
        tag.m_128359_("MaidState", currentState.name());
        // Save task targets if set
        if (targetCaptiveUUID != null) {
            tag.m_128362_("TargetCaptiveUUID", targetCaptiveUUID);
        }
        if (targetBuyerUUID != null) {
            tag.m_128362_("TargetBuyerUUID", targetBuyerUUID);
        }
        // All three coordinates are written together or not at all, which load relies on.
        if (collectTarget != null) {
            tag.m_128405_("CollectTargetX", collectTarget.m_123341_());
            tag.m_128405_("CollectTargetY", collectTarget.m_123342_());
            tag.m_128405_("CollectTargetZ", collectTarget.m_123343_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("MasterTraderUUID")) {
            this.masterTraderUUID = tag.m_128342_("MasterTraderUUID");
        }
        // Restore maid state
        if (tag.m_128441_("MaidState")) {
            try {
                // Names that are not MaidState constants throw IllegalArgumentException, so an
                // unknown saved state loads as IDLE instead of failing the load.
                this.currentState = MaidState.valueOf(tag.m_128461_("MaidState"));
            } catch (IllegalArgumentException e) {
                this.currentState = MaidState.IDLE;
            }
            this.f_19804_.m_135381_(DATA_MAID_STATE, this.currentState.name());
        }
        // Restore task targets
        if (tag.m_128441_("TargetCaptiveUUID")) {
            this.targetCaptiveUUID = tag.m_128342_("TargetCaptiveUUID");
        }
        if (tag.m_128441_("TargetBuyerUUID")) {
            this.targetBuyerUUID = tag.m_128342_("TargetBuyerUUID");
        }
        // Only the X key is checked. Save always writes X, Y and Z together, so X decides whether
        // a target exists.
        if (tag.m_128441_("CollectTargetX")) {
            this.collectTarget = new BlockPos(
                tag.m_128451_("CollectTargetX"),
                tag.m_128451_("CollectTargetY"),
                tag.m_128451_("CollectTargetZ")
            );
        }
    }

    // ========== PRISON GOAL HELPERS ==========

    /** Get target captive UUID */
    @Nullable
    public UUID getTargetCaptiveUUID() {
        return targetCaptiveUUID;
    }

    /**
     * Get target buyer UUID for delivery.
     * @return UUID of buyer or null if not set
     */
    @Nullable
    public UUID getTargetBuyerUUID() {
        return targetBuyerUUID;
    }

    /**
     * Get collect target position for collection tasks.
     * @return BlockPos to collect from or null if not set
     */
    @Nullable
    public BlockPos getCollectTarget() {
        return collectTarget;
    }

    /**
     * Get all prisoner records for this maid's camp.
     * Returns actual PrisonerRecord objects from PrisonerManager.
     *
     * @return Map of prisoner UUID -> PrisonerRecord
     */
    public Map<UUID, PrisonerRecord> getPrisonerRecords() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            // Collections.emptyMap cannot be modified, while the populated result is a HashMap, so
            // callers must not write to the returned map.
            return java.util.Collections.emptyMap();
        }

        UUID campId = getCampUUID();
        if (campId == null) {
            return java.util.Collections.emptyMap();
        }

        PrisonerManager manager = PrisonerManager.get(serverLevel);
        Map<UUID, PrisonerRecord> result = new HashMap<>();

        // Get all prisoners in this camp from PrisonerManager
        for (UUID prisonerId : manager.getPrisonersInCamp(campId)) {
            // Camp members with no record in the manager are left out rather than mapped to null.
            PrisonerRecord record = manager.getPrisoner(prisonerId);
            if (record != null) {
                result.put(prisonerId, record);
            }
        }

        return result;
    }

    /**
     * Get set of already-processed prisoner UUIDs.
     *
     * @return Set of processed prisoner UUIDs
     */
    public Set<UUID> getProcessedPrisoners() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return java.util.Collections.emptySet();
        }

        CampOwnership ownership = CampOwnership.get(serverLevel);
        return ownership.getProcessedPrisoners();
    }

    /**
     * Get the CampOwnership singleton for this level.
     *
     * @return CampOwnership instance or null if not on server
     */
    @Nullable
    public CampOwnership getCampOwnership() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            return CampOwnership.get(serverLevel);
        }
        return null;
    }

    /**
     * Get the PrisonerManager singleton for this level.
     *
     * @return PrisonerManager instance or null if not on server
     */
    @Nullable
    public PrisonerManager getPrisonerManager() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            return PrisonerManager.get(serverLevel);
        }
        return null;
    }

    // ========== GUARD ACTIVE SENSE ==========

    /**
     * Called when a struggling prisoner is detected.
     *
     * <p>Only responds if the maid can hear or see the prisoner, the prisoner
     * belongs to her camp and is tied up.</p>
     *
     * @param prisoner The prisoner who is currently struggling
     */
    @Override
    public void onStruggleDetected(net.minecraft.server.level.ServerPlayer prisoner) {
        // Don't interrupt busy jobs; not when tied up or free
        if (currentState.isBusy() || isRenmeVio() || isFreed()) return;
        // Must have a master trader
        if (getMasterTrader() == null) return;

        // Range check - hearing OR vision (vision requires line of sight)
        double distance = this.m_20270_(prisoner);
        // Within 6 blocks she hears the struggle regardless of walls. From 6 to 15 blocks she also
        // needs line of sight, and beyond 15 blocks the struggle is ignored. A prisoner 10 blocks
        // away behind a wall goes unpunished.
        boolean canHear = distance <= STRUGGLE_HEARING_RANGE;
        boolean canSee = distance <= STRUGGLE_VISION_RANGE && this.m_21574_().m_148306_(prisoner);

        if (!canHear && !canSee) return; // Too far or can't see

        // Verify prisoner belongs to this maid's camp
        UUID campId = getCampUUID();
        if (campId == null) return;

        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        PrisonerManager manager = PrisonerManager.get(serverLevel);
        PrisonerRecord record = manager.getPrisoner(prisoner.m_20148_());
        // Only prisoners recorded under this maid's camp are punished; a struggling player without
        // a record is ignored.
        if (record == null || !campId.equals(record.getCampId())) return;

        I_Kidnapped state = KidnappedHelper.getKidnappedState(prisoner);
        if (state == null || !state.isRenmeVio()) return;

        // Player is struggling nearby → shock AND tighten binds as punishment
        String detectionMethod = canHear ? "heard" : "saw";
        com.renmevio.remake.core.RenmeVioMod.LOGGER.info(
            "[EntityMaid] {} {} {} struggling! Punishing... (distance: {})",
            getDamselName(), detectionMethod, prisoner.m_7755_().getString(), String.format("%.1f", distance));

        // Shock the prisoner
        state.shockKidnapped(" Stop struggling!", 2.0f);

        // Tighten binds as punishment
        tightenBinds(state, prisoner);

        // Look at the player when punishing
        this.m_21563_().m_24960_(prisoner, 30.0F, 30.0F);

        // The last punished player is kept until clearStrugglePunishmentTarget resets it; a later
        // punishment replaces it.
        strugglePunishmentTarget = prisoner;
    }

    /**
     * Tighten the binds of a struggling prisoner as punishment.
     * Delegates to {@link RestraintApplicator#tightenBind} centralized logic.
     *
     * @param state Captive's bondage state
     * @param target The captive entity
     */
    private void tightenBinds(I_Kidnapped state, LivingEntity target) {
        RestraintApplicator.tightenBind(state, target);
    }

    @Nullable
    @Override
    public net.minecraft.server.level.ServerPlayer getStrugglePunishmentTarget() {
        return strugglePunishmentTarget;
    }

    @Override
    public void clearStrugglePunishmentTarget() {
        strugglePunishmentTarget = null;
    }

    // ========== SPEAKER CONTEXT ==========

    @Override
    public SpeakerType getSpeakerType() {
        return SpeakerType.MAID;
    }

    @Override
    public PersonalityType getSpeakerPersonality() {
        return PersonalityType.SUBMISSIVE;
    }

    /**
     * Dynamic mood based on current maid task state.
     * Idle = content, defending = stressed, busy = neutral.
     *
     * @return Mood value 0-100
     */
    @Override
    public int getSpeakerMood() {
        MaidState maidState = getMaidState();
        // The switch below has no default, so every MaidState constant must be listed. Adding a
        // constant without a case here stops this from compiling.
        if (maidState == null) return 50;

        return switch (maidState) {
            case IDLE -> 60;                                // Relaxed between tasks
            case FETCHING, DELIVERING -> 50;                // Moderately busy
            case DEFENDING -> 30;                           // Stressed
            case RETURNING_PRISONER, EXTRACTING_PRISONER -> 55; // Slightly busy
            case PATROL -> 55;                              // Guard duty - slightly watchful
            case COLLECTING, FREE -> 50;                    // Normal
        };
    }

}
