package com.renmevio.remake.prison;

import com.renmevio.remake.util.GameConstants;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * RansomData - Contains all data for a ransom operation.
 *
 * <p>A ransom is a demand from a captor for a number of a specific item
 * in exchange for the release of a captive. Partial payments are supported.</p>
 *
 * <p>The ransom has a deadline tick after which it counts as expired.</p>
 */
public class RansomData {

    /**
     * Ransom status.
     */
    public enum RansomState {
        /** Ransom is pending payment */
        PENDING("pending"),

        /** Ransom has been paid */
        PAID("paid"),

        /** Ransom expired without payment */
        EXPIRED("expired"),

        /** Ransom was cancelled */
        CANCELLED("cancelled");

        /**
         * This lower-case string is what gets stored in NBT. Renaming a constant leaves saved data
         * readable; changing this string does not.
         */
        private final String serializedName;

        RansomState(String serializedName) {
            this.serializedName = serializedName;
        }

        public String getSerializedName() {
            return serializedName;
        }

        /**
         * The match is case-insensitive. An unknown or null name falls back to PENDING rather than
         * failing, so an unreadable stored state loads as an open ransom.
         */
        public static RansomState fromString(String name) {
            for (RansomState state : values()) {
                if (state.serializedName.equalsIgnoreCase(name)) {
                    return state;
                }
            }
            return PENDING;
        }
    }

    /**
     * Ransom difficulty levels (determine demand item, amount range and deadline).
     */
    public enum RansomDifficulty {
        /**
         * Both minAmount and maxAmount are reachable demand amounts. Deadlines are in ticks at 20
         * per second, so 24000 ticks is 1200 s.
         */
        EASY(Items.f_42416_, 8, 16, 24000L),        // 20 minutes
        NORMAL(Items.f_42417_, 4, 8, 48000L),       // 40 minutes
        HARD(Items.f_42415_, 1, 3, 72000L);         // 1 hour

        private final Item demandItem;
        private final int minAmount;
        private final int maxAmount;
        private final long deadlineTicks;

        RansomDifficulty(Item demandItem, int minAmount, int maxAmount, long deadlineTicks) {
            this.demandItem = demandItem;
            this.minAmount = minAmount;
            this.maxAmount = maxAmount;
            this.deadlineTicks = deadlineTicks;
        }

        public Item getDemandItem() {
            return demandItem;
        }

        public int getMinAmount() {
            return minAmount;
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public long getDeadlineTicks() {
            return deadlineTicks;
        }
    }

    // Ransom ID
    private final UUID ransomId;

    // Parties
    private final UUID captiveId;        // Player being held captive
    private final UUID captorId;         // Who demanded the ransom

    // Demand: item type + amount
    private final Item demandItem;       // Item type demanded
    /**
     * This is fixed at creation. Payments move amountPaid, never this.
     */
    private final int demandAmount;      // How many items demanded
    /**
     * This can exceed demandAmount after overpayment and can drop below zero after increaseDebt.
     */
    private int amountPaid;              // How many items paid so far

    // Timing
    private final long createdTick;      // When ransom was initiated
    /**
     * This is an absolute tick, not a duration: createdTick plus the difficulty or custom
     * deadline.
     */
    private final long deadlineTick;     // When ransom expires

    // Ransom settings
    private final RansomDifficulty difficulty;

    // State
    private RansomState state;

    /**
     * Neither public constructor sets cellId or dropChestPos. They stay null until their setters
     * are called and are saved only when non-null.
     */
    @Nullable
    private UUID cellId;

    @Nullable
    private BlockPos dropChestPos;

    /**
     * Create new ransom with difficulty.
     *
     * @param captiveId The player being held
     * @param captorId Who demanded the ransom
     * @param difficulty Ransom difficulty (determines item type)
     * @param currentTick Current game tick
     */
    public RansomData(
            UUID captiveId,
            UUID captorId,
            RansomDifficulty difficulty,
            long currentTick
    ) {
        // Each new ransom gets a random id; only the NBT constructor reuses an existing one.
        this.ransomId = UUID.randomUUID();
        this.captiveId = captiveId;
        this.captorId = captorId;
        this.difficulty = difficulty;

        // Calculate item demand from difficulty
        this.demandItem = difficulty.getDemandItem();
        // Math.random() is in [0, 1), so the cast yields 0 to max - min and the amount runs from
        // min to max inclusive. Example for EASY: 8 + (int)(r * 9) gives 8 to 16.
        this.demandAmount = difficulty.getMinAmount() +
            (int)(Math.random() * (difficulty.getMaxAmount() - difficulty.getMinAmount() + 1));

        this.createdTick = currentTick;
        this.deadlineTick = currentTick + difficulty.getDeadlineTicks();
        this.state = RansomState.PENDING;
        this.amountPaid = 0;
    }

    /**
     * Create new ransom with custom parameters.
     *
     * @param captiveId The player being held
     * @param captorId Who demanded the ransom
     * @param demandItem The item type demanded
     * @param demandAmount Amount of items demanded
     * @param deadline Ticks until the ransom expires (0 or less = one year)
     * @param currentTick Current game tick
     */
    public RansomData(
            UUID captiveId,
            UUID captorId,
            Item demandItem,
            int demandAmount,
            long deadline,
            long currentTick
    ) {
        this.ransomId = UUID.randomUUID();
        this.captiveId = captiveId;
        this.captorId = captorId;
        // The difficulty is recorded as NORMAL whatever item and amount are passed, so it does not
        // describe this demand.
        this.difficulty = RansomDifficulty.NORMAL; // Default
        this.demandItem = demandItem;
        this.demandAmount = demandAmount;
        this.createdTick = currentTick;
        // A non-positive deadline means effectively no limit: 20 * 60 * 60 * 24 * 365 =
        // 630,720,000 ticks.
        this.deadlineTick = deadline > 0 ? currentTick + deadline : currentTick + (20L * 60 * 60 * 24 * 365); // 1 year
        this.state = RansomState.PENDING;
        this.amountPaid = 0;
    }

    /**
     * Private constructor for loading from NBT.
     */
    private RansomData(
            UUID ransomId,
            UUID captiveId,
            UUID captorId,
            Item demandItem,
            int demandAmount,
            long createdTick,
            long deadlineTick,
            RansomDifficulty difficulty,
            RansomState state,
            int amountPaid,
            @Nullable UUID cellId,
            @Nullable BlockPos dropChestPos
    ) {
        // Every saved field is restored as is, including the ransom id, so identity survives a
        // save and load.
        this.ransomId = ransomId;
        this.captiveId = captiveId;
        this.captorId = captorId;
        this.demandItem = demandItem;
        this.demandAmount = demandAmount;
        this.createdTick = createdTick;
        this.deadlineTick = deadlineTick;
        this.difficulty = difficulty;
        this.state = state;
        this.amountPaid = amountPaid;
        this.cellId = cellId;
        this.dropChestPos = dropChestPos;
    }

    // ========== GETTERS ==========

    public UUID getRansomId() {
        return ransomId;
    }

    public UUID getCaptiveId() {
        return captiveId;
    }

    public UUID getCaptorId() {
        return captorId;
    }

    public Item getDemandItem() {
        return demandItem;
    }

    public int getDemandAmount() {
        return demandAmount;
    }

    public long getCreatedTick() {
        return createdTick;
    }

    public long getDeadlineTick() {
        return deadlineTick;
    }

    public RansomDifficulty getDifficulty() {
        return difficulty;
    }

    public RansomState getState() {
        return state;
    }

    public int getAmountPaid() {
        return amountPaid;
    }

    @Nullable
    public UUID getCellId() {
        return cellId;
    }

    @Nullable
    public BlockPos getDropChestPos() {
        return dropChestPos;
    }

    // ========== SETTERS ==========

    public void setState(RansomState state) {
        this.state = state;
    }

    public void setCellId(@Nullable UUID cellId) {
        this.cellId = cellId;
    }

    public void setDropChestPos(@Nullable BlockPos pos) {
        this.dropChestPos = pos;
    }

    // ========== COMPUTED ==========

    /**
     * Check if ransom is still active (pending payment).
     */
    public boolean isActive() {
        return state == RansomState.PENDING;
    }

    /**
     * Check if ransom has expired.
     *
     * @param currentTick Current game tick
     * @return true if deadline has passed
     */
    public boolean isExpired(long currentTick) {
        // Reaching the deadline tick itself counts as expired. This only compares ticks; it never
        // sets the state to EXPIRED.
        return currentTick >= deadlineTick;
    }

    /**
     * Get remaining time in ticks.
     *
     * @param currentTick Current game tick
     * @return Remaining ticks (0 if expired)
     */
    public long getRemainingTicks(long currentTick) {
        // The result is clamped so a passed deadline reads 0, never negative.
        long remaining = deadlineTick - currentTick;
        return Math.max(0, remaining);
    }

    /**
     * Get remaining time formatted as string.
     */
    public String getRemainingTimeFormatted(long currentTick) {
        long ticks = getRemainingTicks(currentTick);
        // Every unit truncates, at 20 ticks per second. Example: 90000 ticks is 4500 s or 75 min,
        // shown as "1h 15m"; anything under 1200 ticks shows "0m".
        long seconds = ticks / GameConstants.TICKS_PER_SECOND;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        // Minutes and hours wrap only here, after the larger units were derived from the unwrapped
        // totals.
        minutes = minutes % 60;
        hours = hours % 24;

        if (days > 0) {
            return String.format("%dd %dh %dm", days, hours, minutes);
        } else if (hours > 0) {
            return String.format("%dh %dm", hours, minutes);
        } else {
            return String.format("%dm", minutes);
        }
    }

    /**
     * Add payment (supports partial payments).
     *
     * @param amount Amount of items to add
     * @return true if ransom is now fully paid
     */
    public boolean addPayment(int amount) {
        // Payments after the ransom leaves PENDING are ignored and report false, even when it is
        // already PAID.
        if (state != RansomState.PENDING) return false;

        // The amount is not checked, so zero or negative values are added as given.
        this.amountPaid += amount;

        // Overpayment is kept in amountPaid. The first payment that reaches demandAmount flips the
        // state to PAID.
        if (amountPaid >= demandAmount) {
            this.state = RansomState.PAID;
            return true;
        }

        return false;
    }

    /**
     * Increase remaining debt.
     *
     * @param amount Amount to add
     */
    public void increaseDebt(int amount) {
        // Debt grows by lowering amountPaid, which may go below zero. Example: demand 8, paid 2,
        // increaseDebt(5) leaves paid at -3 and a remaining amount of 11.
        if (state != RansomState.PENDING) return;
        // Instead decrease amount paid to increase effective debt
        this.amountPaid -= amount;
    }

    /**
     * Get remaining amount needed.
     */
    public int getRemainingAmount() {
        // This is never negative, even after overpayment.
        return Math.max(0, demandAmount - amountPaid);
    }

    /**
     * Get payment progress as percentage.
     */
    public float getPaymentProgress() {
        // The result is not clamped: overpayment gives more than 100 and a negative amountPaid
        // gives less than 0. Example: 6 of 8 is 75.0.
        return ((float) amountPaid / demandAmount) * 100f;
    }

    // ========== NBT SERIALIZATION ==========

    /**
     * Save to NBT tag.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        // Ransom ID
        tag.m_128362_("ransomId", ransomId);

        // Parties
        tag.m_128362_("captiveId", captiveId);
        tag.m_128362_("captorId", captorId);

        // Demand item
        tag.m_128359_("demandItem", ForgeRegistries.ITEMS.getKey(demandItem).toString());
        // The item is stored by registry key on the line above. load() maps a key missing from the
        // registry to a fallback item.
        tag.m_128405_("demandAmount", demandAmount);

        // Timing
        tag.m_128356_("createdTick", createdTick);
        tag.m_128356_("deadlineTick", deadlineTick);

        // Settings
        tag.m_128359_("difficulty", difficulty.name());

        // State
        tag.m_128359_("state", state.getSerializedName());
        // State is stored by serialized name and read back with fromString(). Difficulty is stored
        // by enum name and read back with valueOf().
        tag.m_128405_("amountPaid", amountPaid);

        // Cell reference
        if (cellId != null) {
            // Optional fields are written only when set. load() checks for each key and otherwise
            // leaves the field null.
            tag.m_128362_("cellId", cellId);
        }

        // Drop chest position
        if (dropChestPos != null) {
            tag.m_128365_("dropChestPos", NbtUtils.m_129224_(dropChestPos));
        }

        return tag;
    }

    /**
     * Load from NBT tag.
     */
    public static RansomData load(CompoundTag tag) {
        UUID ransomId = tag.m_128342_("ransomId");
        UUID captiveId = tag.m_128342_("captiveId");
        UUID captorId = tag.m_128342_("captorId");

        // Load demand item
        String itemKey = tag.m_128461_("demandItem");
        Item demandItem = ForgeRegistries.ITEMS.getValue(
            ResourceLocation.parse(itemKey)
        );
        // Fallback if the stored item is not registered
        if (demandItem == null || !ForgeRegistries.ITEMS.containsKey(ResourceLocation.parse(itemKey))) {
            // A stored item key that the registry lookup does not resolve still loads, with the
            // demand switched to this item.
            demandItem = Items.f_42416_;
        }

        int demandAmount = tag.m_128451_("demandAmount");

        long createdTick = tag.m_128454_("createdTick");
        long deadlineTick = tag.m_128454_("deadlineTick");

        // name() and valueOf() round-trip. A stored string that matches no constant makes valueOf
        // throw IllegalArgumentException.
        RansomDifficulty difficulty = RansomDifficulty.valueOf(tag.m_128461_("difficulty"));
        RansomState state = RansomState.fromString(tag.m_128461_("state"));
        int amountPaid = tag.m_128451_("amountPaid");

        UUID cellId = tag.m_128441_("cellId") ? tag.m_128342_("cellId") : null;
        BlockPos dropChestPos = tag.m_128441_("dropChestPos")
            ? NbtUtils.m_129239_(tag.m_128469_("dropChestPos"))
            : null;

        return new RansomData(ransomId, captiveId, captorId, demandItem, demandAmount,
            createdTick, deadlineTick, difficulty, state, amountPaid, cellId, dropChestPos);
    }

    @Override
    public String toString() {
        // Ids are cut to their first 8 characters to keep log lines short.
        return String.format("RansomData{id=%s, captive=%s, demand=%dx%s, state=%s, paid=%d/%d}",
            ransomId.toString().substring(0, 8),
            captiveId.toString().substring(0, 8),
            demandAmount,
            ForgeRegistries.ITEMS.getKey(demandItem),
            state,
            amountPaid,
            demandAmount);
    }
}
