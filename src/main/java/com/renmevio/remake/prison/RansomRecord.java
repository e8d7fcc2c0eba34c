package com.renmevio.remake.prison;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * RansomRecord - Ransom state of a prisoner.
 *
 * NBT Structure:
 * <pre>
 * RansomRecord NBT:
 * ├── totalDebt (int)               - Total amount owed
 * ├── amountPaid (int)              - Amount paid so far
 * ├── createdTime (long)            - When ransom was created
 * ├── paymentItem (string)          - Item registry key
 * └── contributions (ListTag)       - Payment contributions
 *     └── PlayerAmount
 *         ├── playerId (UUID)
 *         └── amount (int)
 * </pre>
 */
public class RansomRecord {

    /** Total ransom debt */
    private int totalDebt;

    /** Amount paid so far */
    private int amountPaid;

    /** When ransom was created (world ticks) */
    private long createdTime;

    /** The demanded item for payment */
    private Item paymentItem;

    /** Payment contributions (player UUID -> amount paid by that player) */
    private final Map<UUID, Integer> contributions;

    /**
     * Legacy RansomData; when set, it decides whether the ransom is active.
     */
    @Nullable
    private RansomData legacyRansomData;

    // ═══════════════════════════════════════════════════════════
    // CONSTRUCTORS
    // ═══════════════════════════════════════════════════════════

    /**
     * Create empty ransom record.
     */
    public RansomRecord() {
        // The empty record has zero debt, which isPaid() reports as paid and isActive() as
        // inactive.
        this.totalDebt = 0;
        this.amountPaid = 0;
        this.createdTime = 0;
        this.paymentItem = Items.f_42616_;
        this.contributions = new HashMap<>();
    }

    /**
     * Create ransom record with debt (default payment item).
     *
     * @param totalDebt Total ransom debt
     * @param createdTime When ransom was created (world ticks)
     */
    public RansomRecord(int totalDebt, long createdTime) {
        this.totalDebt = totalDebt;
        this.amountPaid = 0;
        this.createdTime = createdTime;
        this.paymentItem = Items.f_42616_;
        this.contributions = new HashMap<>();
    }

    /**
     * Create ransom record with specific payment item.
     *
     * @param totalDebt Total ransom debt
     * @param paymentItem Item to accept for payment
     * @param createdTime When ransom was created (world ticks)
     */
    public RansomRecord(int totalDebt, Item paymentItem, long createdTime) {
        this.totalDebt = totalDebt;
        this.amountPaid = 0;
        this.createdTime = createdTime;
        this.paymentItem = paymentItem;
        this.contributions = new HashMap<>();
    }

    // ═══════════════════════════════════════════════════════════
    // GETTERS
    // ═══════════════════════════════════════════════════════════

    public int getTotalDebt() {
        return totalDebt;
    }

    public int getAmountPaid() {
        return amountPaid;
    }

    /**
     * Get remaining debt.
     *
     * @return Debt remaining (totalDebt - amountPaid, at least 0)
     */
    public int getRemainingDebt() {
        return Math.max(0, totalDebt - amountPaid);
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public Item getPaymentItem() {
        return paymentItem;
    }

    /**
     * Get all payment contributions.
     * Returns a copy to prevent external modification.
     *
     * @return Map of player UUID -> amount paid
     */
    public Map<UUID, Integer> getContributions() {
        return new HashMap<>(contributions);
    }

    // ═══════════════════════════════════════════════════════════
    // OPERATIONS
    // ═══════════════════════════════════════════════════════════

    /**
     * Add payment toward ransom.
     *
     * @param amount Amount to pay
     * @return true if fully paid after this payment
     */
    public boolean addPayment(int amount) {
        return addPayment(amount, null);
    }

    /**
     * Add payment toward ransom with contributor tracking.
     *
     * @param amount Amount to pay
     * @param contributorId Player UUID who contributed (null for anonymous)
     * @return true if fully paid after this payment
     */
    public boolean addPayment(int amount, @Nullable UUID contributorId) {
        // Zero and negative amounts are ignored and leave contributions untouched. The result is
        // still the current paid status.
        if (amount <= 0) return isPaid();

        this.amountPaid += amount;

        // Anonymous payments count toward amountPaid only, so the sum of contributions can be
        // lower than amountPaid.
        if (contributorId != null) {
            // Repeat payments by one player add up. Example: 3 then 4 records 7.
            contributions.merge(contributorId, amount, Integer::sum);
        }

        return isPaid();
    }

    /**
     * Increase debt.
     *
     * @param amount Amount to add to debt
     */
    public void increaseDebt(int amount) {
        if (amount > 0) {
            // Non-positive amounts are ignored; setTotalDebt is the way to lower the debt.
            this.totalDebt += amount;
        }
    }

    /**
     * Set the total debt amount.
     *
     * @param totalDebt New total debt
     */
    public void setTotalDebt(int totalDebt) {
        // A negative value is stored as 0, which makes isPaid() true.
        this.totalDebt = Math.max(0, totalDebt);
    }

    /**
     * Check if ransom is fully paid.
     *
     * @return true if amountPaid >= totalDebt
     */
    public boolean isPaid() {
        // Zero debt counts as paid, and so does overpayment.
        return amountPaid >= totalDebt;
    }

    /**
     * Get payment progress as percentage.
     *
     * @return Percentage paid (up to 100)
     */
    public int getProgressPercent() {
        if (totalDebt <= 0) return 100;
        // This is an integer percentage, rounded down and capped at 100. Example: 7 paid of 20
        // gives 700 / 20 = 35.
        return Math.min(100, (amountPaid * 100) / totalDebt);
    }

    /**
     * Get contribution by a specific player.
     *
     * @param playerId Player UUID
     * @return Amount contributed (0 if none)
     */
    public int getContribution(UUID playerId) {
        return contributions.getOrDefault(playerId, 0);
    }

    // ═══════════════════════════════════════════════════════════
    // LEGACY COMPATIBILITY
    // ═══════════════════════════════════════════════════════════

    /**
     * Set legacy RansomData.
     *
     * @param data The RansomData to wrap
     */
    public void setLegacyRansomData(@Nullable RansomData data) {
        this.legacyRansomData = data;
    }

    /**
     * Get legacy RansomData if present.
     *
     * @return RansomData or null
     */
    @Nullable
    public RansomData getLegacyRansomData() {
        return legacyRansomData;
    }

    /**
     * Check if ransom is still active.
     *
     * @return true if ransom can still be paid
     */
    public boolean isActive() {
        // If legacy data present, check its state
        if (legacyRansomData != null) {
            // When legacy data is set it decides alone; totalDebt and amountPaid are not
            // consulted.
            return legacyRansomData.isActive();
        }
        // Otherwise, check if fully paid
        return totalDebt > 0 && !isPaid();
    }

    // ═══════════════════════════════════════════════════════════
    // SERIALIZATION
    // ═══════════════════════════════════════════════════════════

    /**
     * Save to NBT tag.
     *
     * @return CompoundTag with ransom data
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        tag.m_128405_("totalDebt", totalDebt);
        tag.m_128405_("amountPaid", amountPaid);
        tag.m_128356_("createdTime", createdTime);

        // Save payment item by registry key
        ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(paymentItem);
        // An item without a registry key is not written, and load() then keeps the default payment
        // item.
        if (itemKey != null) {
            tag.m_128359_("paymentItem", itemKey.toString());
        }

        // Save contributions
        if (!contributions.isEmpty()) {
            // The key is omitted when nobody contributed. load() treats a missing key as an empty
            // map.
            ListTag contribList = new ListTag();
            for (Map.Entry<UUID, Integer> entry : contributions.entrySet()) {
                CompoundTag contribTag = new CompoundTag();
                contribTag.m_128362_("playerId", entry.getKey());
                contribTag.m_128405_("amount", entry.getValue());
                contribList.add(contribTag);
            }
            tag.m_128365_("contributions", contribList);
        }

        return tag;
    }

    /**
     * Load from NBT tag.
     *
     * @param tag CompoundTag with ransom data
     * @return RansomRecord instance
     */
    public static RansomRecord load(CompoundTag tag) {
        // Loading starts from the defaults, so any field absent from the tag keeps its
        // empty-record value. legacyRansomData is neither written by save() nor read here, so a
        // loaded record has none.
        RansomRecord record = new RansomRecord();

        record.totalDebt = tag.m_128451_("totalDebt");
        record.amountPaid = tag.m_128451_("amountPaid");
        record.createdTime = tag.m_128454_("createdTime");

        // Load payment item
        if (tag.m_128441_("paymentItem")) {
            String itemKeyStr = tag.m_128461_("paymentItem");
            ResourceLocation itemKey = ResourceLocation.m_135820_(itemKeyStr);
            if (itemKey != null) {
                Item item = ForgeRegistries.ITEMS.getValue(itemKey);
                // A lookup result equal to Items.f_41852_ is rejected as well as null, keeping the
                // default payment item.
                if (item != null && item != Items.f_41852_) {
                    record.paymentItem = item;
                }
            }
        }

        // Load contributions
        if (tag.m_128441_("contributions")) {
            ListTag contribList = tag.m_128437_("contributions", 10); // 10 = CompoundTag
            for (int i = 0; i < contribList.size(); i++) {
                CompoundTag contribTag = contribList.m_128728_(i);
                UUID playerId = contribTag.m_128342_("playerId");
                int amount = contribTag.m_128451_("amount");
                // A player listed twice keeps the later amount, not the sum.
                record.contributions.put(playerId, amount);
            }
        }

        return record;
    }

    /**
     * Reset to empty state.
     */
    public void reset() {
        // legacyRansomData is not cleared here, so isActive() keeps following it after a reset.
        this.totalDebt = 0;
        this.amountPaid = 0;
        this.createdTime = 0;
        this.paymentItem = Items.f_42616_;
        this.contributions.clear();
    }

    @Override
    public String toString() {
        return String.format("RansomRecord{debt=%d, paid=%d, remaining=%d}",
            totalDebt, amountPaid, getRemainingDebt());
    }
}
