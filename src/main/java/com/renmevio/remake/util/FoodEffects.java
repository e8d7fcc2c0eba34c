package com.renmevio.remake.util;

import javax.annotation.Nullable;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Utility class for calculating forced-feeding effects.
 *
 * <p>
 * Maps a food item's values to hunger, mood, heal and affinity changes.
 * </p>
 */
public class FoodEffects {

    /**
     * Result of a feeding operation, containing all affected stats.
     *
     * @param hunger    foodLevel to restore (= raw nutrition)
     * @param mood      mood points to apply to the kidnapped entity
     * @param heal      heal points
     * @param affinity  affinity points to apply to the owner
     */
    public record FeedResult(float hunger, int mood, float heal, int affinity) {}

    /**
     * Calculates the forced-feeding effects for a given food item.
     *
     * <p>
     * Mood is derived from nutrition, with fixed values for a set of
     * special foods.
     * </p>
     *
     * <p>
     * Affinity is derived from nutrition and raised for a few special foods.
     * </p>
     *
     * @param food The food item being given
     * @return FeedResult containing hunger, mood, heal, and affinity, or null if not food
     */
    @Nullable
    public static FeedResult calculateFeedEffects(ItemStack food) {
        // Returns null both for an empty stack and for an item without food properties, so callers
        // must null-check.
        if (food.m_41619_()) {
            return null;
        }

        FoodProperties props = food.m_41720_().m_41473_();
        if (props == null) {
            return null;
        }

        // Base values before overrides. Mood is max(3, trunc(nutrition * 2.5)): nutrition 4 gives
        // 10, 1 gives 3. Heal is max(1, saturation * 2). Affinity is nutrition / 2 clamped to
        // 1..4: 6 gives 3, 10 gives 4, 1 gives 1.
        int nutrition = props.m_38744_();
        float saturation = props.m_38745_();

        // Hunger: raw nutrition.
        float hungerRestore = nutrition;

        // Mood derived from nutrition.
        int moodPoints = Math.max(3, (int) (nutrition * 2.5f));

        // Adjust for special foods.
        if (food.m_150930_(Items.f_42502_)) {
            // Overrides replace the derived mood outright, and the first matching branch wins.
            moodPoints = 25;
        } else if (food.m_150930_(Items.f_42436_)) {
            moodPoints = 30;
        } else if (food.m_150930_(Items.f_42437_)) {
            moodPoints = 50;
        } else if (food.m_150930_(Items.f_42572_)) {
            moodPoints = 15;
        } else if (food.m_150930_(Items.f_42787_)) {
            moodPoints = 20;
        } else if (food.m_150930_(Items.f_42687_)) {
            moodPoints = 18;
        } else if (
            food.m_150930_(Items.f_42780_) || food.m_150930_(Items.f_151079_)
        ) {
            moodPoints = 12;
        } else if (food.m_150930_(Items.f_42730_)) {
            moodPoints = 8;
        } else if (
            food.m_150930_(Items.f_42583_) || food.m_150930_(Items.f_42591_)
        ) {
            // Only these overrides give negative mood; the floor of 3 applies to the derived value
            // alone.
            moodPoints = -5;
        } else if (food.m_150930_(Items.f_42675_)) {
            moodPoints = -10;
        }

        // Heal uses saturation as a rough proxy.
        float healPoints = Math.max(1.0f, saturation * 2.0f);

        // Affinity change based on food type.
        int affinityChange = Math.max(1, Math.min(4, nutrition / 2));
        // Affinity overrides bypass the 1..4 clamp.
        if (
            food.m_150930_(Items.f_42436_) ||
            food.m_150930_(Items.f_42437_)
        ) {
            affinityChange = 8;
        } else if (food.m_150930_(Items.f_42502_)) {
            affinityChange = 6;
        }

        // Hunger is the raw nutrition, only widened to float.
        return new FeedResult(hungerRestore, moodPoints, healPoints, affinityChange);
    }
}
