package com.renmevio.remake.entities;

import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.EarplugsVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.ItemColor;
import com.renmevio.remake.items.base.MittensVariant;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Kidnapper Item Selector - Manages equipment roll logic and color selection.
 *
 * Responsibilities:
 * - Select items based on kidnapper theme/difficulty
 * - Manage pickup probabilities
 * - Provide color system
 * - Create colored item stacks
 */
public class KidnapperItemSelector {

    /**
     * Shared by every selection and created without a seed, so equipment rolls cannot be
     * reproduced.
     */
    private static final Random RANDOM = new Random();

    // ==================== COLOR SYSTEM ====================
    // NBT key for color storage.
    public static final String NBT_ITEM_COLOR = "ItemColor";

    // ==================== PROBABILITY CONSTANTS ====================
    public static final double PROB_BIND = 1.0;        // 100% - Always has bind
    /**
     * Each chance is compared with nextDouble(), which lies in [0, 1), so a value of 1.0 always
     * succeeds and anything at or below 0 never does.
     */
    public static final double PROB_GAG = 0.50;        // 50%
    public static final double PROB_MITTENS = 0.40;    // 40%
    public static final double PROB_EARPLUGS = 0.30;   // 30%
    public static final double PROB_BLINDFOLD = 0.20;  // 20%

    // Elite bonuses
    public static final double ELITE_GAG_BONUS = 0.50;
    /**
     * Elite totals: gag 0.50 + 0.50 = 1.0, so elite kidnappers always get a gag; mittens 0.80,
     * earplugs 0.60, blindfold 0.40.
     */
    public static final double ELITE_MITTENS_BONUS = 0.40;
    public static final double ELITE_EARPLUGS_BONUS = 0.30;
    public static final double ELITE_BLINDFOLD_BONUS = 0.20;

    // Archer penalties
    public static final double ARCHER_GAG_PENALTY = 0.20;
    /**
     * Archer totals: gag 0.50 - 0.20 = 0.30, mittens 0.20, earplugs 0.15, blindfold 0.10.
     */
    public static final double ARCHER_MITTENS_PENALTY = 0.20;
    public static final double ARCHER_EARPLUGS_PENALTY = 0.15;
    public static final double ARCHER_BLINDFOLD_PENALTY = 0.10;

    // NBT key for the model id of a colored item
    public static final String NBT_CUSTOM_MODEL_DATA = "CustomModelData";

    // ==================== SELECTION RESULT ====================

    /**
     * Result of an equipment selection operation.
     */
    public static class SelectionResult {
        public final KidnapperTheme theme;
        public final ItemColor color;
        public final ItemStack bind;
        public final ItemStack gag;
        public final ItemStack mittens;
        public final ItemStack earplugs;
        public final ItemStack blindfold;

        public SelectionResult(KidnapperTheme theme, ItemColor color,
                               ItemStack bind, ItemStack gag, ItemStack mittens,
                               ItemStack earplugs, ItemStack blindfold) {
            this.theme = theme;
            this.color = color;
            this.bind = bind;
            this.gag = gag;
            this.mittens = mittens;
            this.earplugs = earplugs;
            this.blindfold = blindfold;
        }

        /**
         * In results from selectItems no slot is null; unrolled slots keep the stack they started
         * with, so test slots with these methods rather than null checks.
         */
        public boolean hasGag() { return !gag.m_41619_(); }
        public boolean hasMittens() { return !mittens.m_41619_(); }
        public boolean hasEarplugs() { return !earplugs.m_41619_(); }
        public boolean hasBlindfold() { return !blindfold.m_41619_(); }
    }

    // ==================== SELECTION METHODS ====================

    /**
     * Select items for a basic kidnapper (standard probabilities).
     *
     * @return SelectionResult with all equipment
     */
    public static SelectionResult selectForKidnapper() {
        return selectItems(false, false);
    }

    /**
     * Select items for an elite kidnapper (higher probabilities).
     * Elite bonuses are added to all items except bind.
     *
     * @return SelectionResult with all equipment
     */
    public static SelectionResult selectForEliteKidnapper() {
        return selectItems(true, false);
    }

    /**
     * Select items for an archer kidnapper (lower probabilities).
     * Archer penalties are subtracted from all items except bind.
     *
     * @return SelectionResult with all equipment
     */
    public static SelectionResult selectForArcherKidnapper() {
        return selectItems(false, true);
    }

    /**
     * Get adjusted probability based on kidnapper type.
     */
    private static double getAdjustedProbability(double baseProb, double eliteBonus, double archerPenalty,
                                                  boolean isElite, boolean isArcher) {
        // The flags stack, so elite plus archer gives base + bonus - penalty; the result is not
        // clamped to [0, 1].
        double prob = baseProb;
        if (isElite) {
            prob += eliteBonus;
        }
        if (isArcher) {
            prob -= archerPenalty;
        }
        return prob;
    }

    /**
     * Core selection logic with probability roll.
     */
    private static SelectionResult selectItems(boolean isElite, boolean isArcher) {
        // Select theme and color
        KidnapperTheme theme = KidnapperTheme.getRandomWeighted();
        // One color is picked to suit the bind and reused for gag and blindfold; an item whose
        // variant rejects it stays uncolored instead of getting another color. Themes without
        // color support get null and nothing is colored.
        ItemColor color = theme.supportsColor() ? getValidColorForBind(theme.getBind()) : null;

        // 1. BIND (always has one)
        ItemStack bind = createBind(theme.getBind(), color);

        // 2. GAG (50% + bonus/penalty)
        ItemStack gag = ItemStack.f_41583_;
        double gagProb = getAdjustedProbability(PROB_GAG, ELITE_GAG_BONUS, ARCHER_GAG_PENALTY, isElite, isArcher);
        // Rolls are independent, so a basic kidnapper gets all four extras with chance 0.5 × 0.4 ×
        // 0.3 × 0.2 = 0.012.
        if (RANDOM.nextDouble() < gagProb) {
            gag = createGag(theme.getRandomGag(), color);
        }

        // 3. MITTENS (40% + bonus/penalty)
        ItemStack mittens = ItemStack.f_41583_;
        double mittensProb = getAdjustedProbability(PROB_MITTENS, ELITE_MITTENS_BONUS, ARCHER_MITTENS_PENALTY, isElite, isArcher);
        if (RANDOM.nextDouble() < mittensProb) {
            // Mittens and earplugs always use one fixed variant and are never colored.
            mittens = createMittens();
        }

        // 4. EARPLUGS (30% + bonus/penalty)
        ItemStack earplugs = ItemStack.f_41583_;
        double earplugsProb = getAdjustedProbability(PROB_EARPLUGS, ELITE_EARPLUGS_BONUS, ARCHER_EARPLUGS_PENALTY, isElite, isArcher);
        if (RANDOM.nextDouble() < earplugsProb) {
            earplugs = createEarplugs();
        }

        // 5. BLINDFOLD (20% + bonus/penalty)
        ItemStack blindfold = ItemStack.f_41583_;
        double blindfoldProb = getAdjustedProbability(PROB_BLINDFOLD, ELITE_BLINDFOLD_BONUS, ARCHER_BLINDFOLD_PENALTY, isElite, isArcher);
        // Without the hasBlindfolds test a theme listing no blindfolds would still get CLASSIC
        // through the getRandomBlindfold fallback.
        if (theme.hasBlindfolds() && RANDOM.nextDouble() < blindfoldProb) {
            blindfold = createBlindfold(theme.getRandomBlindfold(), color);
        }

        return new SelectionResult(theme, color, bind, gag, mittens, earplugs, blindfold);
    }

    // ==================== ITEM CREATION ====================

    /**
     * Create a bind ItemStack with optional color.
     */
    public static ItemStack createBind(BindVariant variant, @Nullable ItemColor color) {
        ItemStack stack = new ItemStack(ModItems.getBind(variant));
        // No per-color compatibility check is made here; selectItems passes a color already drawn
        // with getValidColorForBind.
        if (color != null && variant.supportsColor()) {
            applyColor(stack, color);
        }
        return stack;
    }

    /**
     * Create a gag ItemStack with optional color.
     */
    public static ItemStack createGag(GagVariant variant, @Nullable ItemColor color) {
        ItemStack stack = new ItemStack(ModItems.getGag(variant));
        if (color != null && variant.supportsColor() && isColorValidForGag(color, variant)) {
            applyColor(stack, color);
        }
        return stack;
    }

    /**
     * Create a blindfold ItemStack with optional color.
     */
    public static ItemStack createBlindfold(BlindfoldVariant variant, @Nullable ItemColor color) {
        ItemStack stack = new ItemStack(ModItems.getBlindfold(variant));
        if (color != null && variant.supportsColor() && isColorValidForBlindfold(color, variant)) {
            applyColor(stack, color);
        }
        return stack;
    }

    /**
     * Create mittens ItemStack.
     */
    public static ItemStack createMittens() {
        return new ItemStack(ModItems.getMittens(MittensVariant.LEATHER));
    }

    /**
     * Create earplugs ItemStack.
     */
    public static ItemStack createEarplugs() {
        return new ItemStack(ModItems.getEarplugs(EarplugsVariant.CLASSIC));
    }

    // ==================== COLOR MANAGEMENT ====================

    /**
     * Apply color to an ItemStack (mutates the given stack).
     */
    public static void applyColor(ItemStack stack, ItemColor color) {
        // Name and model id are written together; getColor reads back only the name, so the two
        // keys must be kept in step.
        if (stack.m_41619_() || color == null) return;
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(NBT_ITEM_COLOR, color.getName());
        tag.m_128405_(NBT_CUSTOM_MODEL_DATA, color.getModelId());
    }

    /**
     * Get the color from an ItemStack.
     * @return The ItemColor, or null if no color is set
     */
    @Nullable
    public static ItemColor getColor(ItemStack stack) {
        if (stack.m_41619_()) return null;
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(NBT_ITEM_COLOR)) {
            return ItemColor.fromName(tag.m_128461_(NBT_ITEM_COLOR));
        }
        return null;
    }

    /**
     * Check if stack has a color assigned.
     */
    public static boolean hasColor(ItemStack stack) {
        return getColor(stack) != null;
    }

    /**
     * Get translation key suffix for the stack's color.
     *
     * @return "_" followed by the color name, or an empty string if no color is set
     */
    public static String getColorSuffix(ItemStack stack) {
        ItemColor color = getColor(stack);
        // Meant to be appended to a base key, so an uncolored stack keeps the base key unchanged.
        return color != null ? "_" + color.getName() : "";
    }

    // ==================== COMPATIBILITY HELPERS ====================

    /**
     * Get a random color that is valid for the specified bind variant.
     * Attempts up to 50 times to find a compatible color, then returns the last one regardless.
     *
     * @param variant The bind variant to target
     * @return A color valid for that bind (best effort)
     */
    public static ItemColor getValidColorForBind(BindVariant variant) {
        // attempts reaches 51 on the 51st draw, so up to 51 colors are tried; if every one fails,
        // the last, incompatible color is returned.
        int attempts = 0;
        ItemColor color;
        do {
            color = ItemColor.getRandomStandard();
        } while (++attempts <= 50 && !isColorValidForBind(color, variant));
        return color;
    }

    /**
     * Check if a color is valid/compatible with a bind variant.
     * Returns true when either argument is null.
     */
    public static boolean isColorValidForBind(ItemColor color, BindVariant variant) {
        // Null on either side counts as compatible, so a missing color or variant is never
        // rejected here.
        if (color == null || variant == null) return true;

        // Ropes & Shibari don't accept brown
        if (color == ItemColor.BROWN && (variant == BindVariant.ROPES || variant == BindVariant.SHIBARI)) {
            return false;
        }

        // Tape doesn't accept gray
        if (color == ItemColor.GRAY && variant == BindVariant.DUCT_TAPE) {
            return false;
        }

        return true;
    }

    /**
     * Check if a color is valid/compatible with a gag variant.
     * Returns true when either argument is null.
     */
    public static boolean isColorValidForGag(ItemColor color, GagVariant variant) {
        if (color == null || variant == null) return true;

        // Tape gag doesn't accept gray
        if (color == ItemColor.GRAY && variant == GagVariant.TAPE_GAG) {
            return false;
        }

        // Cloth and cleave gags don't accept white
        if (color == ItemColor.WHITE && (variant == GagVariant.CLOTH_GAG || variant == GagVariant.CLEAVE_GAG)) {
            return false;
        }

        // Ball gags don't accept red
        if (color == ItemColor.RED && (variant == GagVariant.BALL_GAG || variant == GagVariant.BALL_GAG_STRAP)) {
            return false;
        }

        return true;
    }

    /**
     * Check if a color is valid/compatible with a blindfold variant.
     * Returns true when either argument is null.
     */
    public static boolean isColorValidForBlindfold(ItemColor color, BlindfoldVariant variant) {
        if (color == null || variant == null) return true;

        // Classic and mask blindfolds don't accept black
        if (color == ItemColor.BLACK && (variant == BlindfoldVariant.CLASSIC || variant == BlindfoldVariant.MASK)) {
            return false;
        }

        return true;
    }

    /**
     * Get a random valid color for a gag variant.
     */
    public static ItemColor getValidColorForGag(GagVariant variant) {
        // Same bounded retry as getValidColorForBind: at most 51 draws, the last returned even if
        // incompatible.
        int attempts = 0;
        ItemColor color;
        do {
            color = ItemColor.getRandomStandard();
        } while (++attempts <= 50 && !isColorValidForGag(color, variant));
        return color;
    }

    /**
     * Get a random valid color for a blindfold variant.
     */
    public static ItemColor getValidColorForBlindfold(BlindfoldVariant variant) {
        int attempts = 0;
        ItemColor color;
        do {
            color = ItemColor.getRandomStandard();
        } while (++attempts <= 50 && !isColorValidForBlindfold(color, variant));
        return color;
    }

}
