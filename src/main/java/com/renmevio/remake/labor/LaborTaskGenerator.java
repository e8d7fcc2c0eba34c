package com.renmevio.remake.labor;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Generates random labor tasks for prisoners.
 */
public class LaborTaskGenerator {

    /**
     * One shared generator serves both task picks and ransom variance.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    // Mapping item → outil approprié à donner
    private static final Map<Item, ItemStack> TOOL_MAP = Map.ofEntries(
        // Bûches
        Map.entry(Items.f_41837_, new ItemStack(Items.f_42386_)),
        Map.entry(Items.f_41839_, new ItemStack(Items.f_42386_)),
        Map.entry(Items.f_41838_, new ItemStack(Items.f_42386_)),
        Map.entry(Items.f_41842_, new ItemStack(Items.f_42386_)),
        Map.entry(Items.f_41840_, new ItemStack(Items.f_42386_)),
        Map.entry(Items.f_41841_, new ItemStack(Items.f_42386_)),
        Map.entry(Items.f_220179_, new ItemStack(Items.f_42386_)),
        Map.entry(Items.f_271090_, new ItemStack(Items.f_42386_)),

        Map.entry(Items.f_41830_, new ItemStack(Items.f_42384_)),
        Map.entry(Items.f_41832_, new ItemStack(Items.f_42384_)),
        Map.entry(Items.f_42329_, new ItemStack(Items.f_42384_)),
        Map.entry(Items.f_42461_, new ItemStack(Items.f_42384_)),

        Map.entry(Items.f_42594_, new ItemStack(Items.f_42427_)),

        Map.entry(Items.f_41834_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_150964_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_151050_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_41835_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_150963_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_42413_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_42010_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_150994_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_42415_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_41833_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_150967_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_151053_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_150965_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_150966_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_151051_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_41853_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_150993_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_42534_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_41977_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_150968_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_42451_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_42107_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_150969_, new ItemStack(Items.f_42385_)),
        Map.entry(Items.f_42616_, new ItemStack(Items.f_42385_)),

        // Combat → épée
        Map.entry(Items.f_42583_, new ItemStack(Items.f_42383_)),
        Map.entry(Items.f_42500_, new ItemStack(Items.f_42383_)),
        Map.entry(Items.f_42401_, new ItemStack(Items.f_42383_)),
        Map.entry(Items.f_42403_, new ItemStack(Items.f_42383_)),
        Map.entry(Items.f_42591_, new ItemStack(Items.f_42383_)),
        Map.entry(Items.f_42412_, new ItemStack(Items.f_42383_))
    );

    // Pool de tâches possibles (item, quota, valeur), tirage uniforme
    private static final List<TaskSpec> TASK_POOL = List.of(
        new TaskSpec(Items.f_41837_, 32, 18),
        new TaskSpec(Items.f_41837_, 48, 25),
        new TaskSpec(Items.f_41837_, 64, 32),
        new TaskSpec(Items.f_41830_, 32, 10),
        new TaskSpec(Items.f_41832_, 32, 10),
        new TaskSpec(Items.f_42329_, 64, 8),
        new TaskSpec(Items.f_42461_, 16, 14),
        new TaskSpec(Items.f_42594_, 64, 10),
        new TaskSpec(Items.f_42594_, 32, 8),
        new TaskSpec(Items.f_42780_, 16, 12),
        new TaskSpec(Items.f_41910_, 32, 10),
        new TaskSpec(Items.f_42647_, 64, 12),
        new TaskSpec(Items.f_42398_, 64, 10),
        new TaskSpec(Items.f_42000_, 32, 15),
        new TaskSpec(Items.f_42413_, 24, 18),
        new TaskSpec(Items.f_42413_, 32, 22),
        new TaskSpec(Items.f_151050_, 16, 25),
        new TaskSpec(Items.f_151050_, 24, 32),
        new TaskSpec(Items.f_151051_, 20, 20),
        new TaskSpec(Items.f_151053_, 8, 30),
        new TaskSpec(Items.f_42534_, 10, 28),
        new TaskSpec(Items.f_42451_, 12, 22),
        new TaskSpec(Items.f_42415_, 5, 35),
        new TaskSpec(Items.f_42616_, 3, 35),

        // === COMBAT (donne une épée!) ===
        new TaskSpec(Items.f_42583_, 24, 18),
        new TaskSpec(Items.f_42500_, 16, 20),
        new TaskSpec(Items.f_42401_, 32, 20),
        new TaskSpec(Items.f_42403_, 12, 25),
        new TaskSpec(Items.f_42591_, 8, 20),
        new TaskSpec(Items.f_42412_, 16, 18)
    );

    // Combat task items - excluded from the pool during the day
    private static final List<Item> COMBAT_ITEMS = List.of(
        Items.f_42583_, Items.f_42500_, Items.f_42401_,
        Items.f_42403_, Items.f_42591_, Items.f_42412_
    );

    /**
     * Generate a random labor task based on time of day.
     * Day = gathering resources only, Night (or no level) = any task, including combat.
     */
    public static LaborTask generateRandom(@Nullable ServerLevel level) {
        // Filter tasks based on time of day
        List<TaskSpec> pool;
        // A null level counts as night, so combat tasks stay possible.
        if (level != null && isDay(level)) {
            // Day tasks: gathering only (no combat)
            pool = TASK_POOL.stream()
                .filter(spec -> !COMBAT_ITEMS.contains(spec.item()))
                .toList();
        } else {
            // Night tasks: can be combat
            pool = TASK_POOL;
        }

        // The draw is uniform over specs, so items with several entries in TASK_POOL come up more
        // often. The day filter still leaves gathering specs, so the pool is never empty.
        TaskSpec spec = pickRandom(pool);
        // Items missing from TOOL_MAP give null, and the task gets no tool. The shared map stack
        // is not altered, because the constructor copies it before tagging.
        ItemStack tool = TOOL_MAP.get(spec.item());

        // Create task with optional tool
        return new LaborTask(spec.item(), spec.quota(), spec.value(), tool);
    }

    /**
     * Check if it's daytime in the Minecraft world.
     * Day = tick 0-12999, Night = tick 13000-23999
     */
    private static boolean isDay(ServerLevel level) {
        // Example: time 37000 gives 37000 % 24000 = 13000, which counts as night.
        long timeOfDay = level.m_46468_() % 24000;
        return timeOfDay < 13000; // Day is 0-12999
    }

    /**
     * Generate task for specific item.
     */
    public static LaborTask generateFor(Item item, int quota, int value) {
        // The item does not need to be in TASK_POOL. Items missing from TOOL_MAP get no tool.
        ItemStack tool = TOOL_MAP.get(item);

        // Create task with optional tool
        return new LaborTask(item, quota, value, tool);
    }

    /**
     * Pick random spec from pool (WITHOUT weights - equal for all).
     */
    private static <T> T pickRandom(List<T> list) {
        // The list must not be empty, or the random bound is zero.
        return list.get(RANDOM.m_188503_(list.size()));
    }

    /**
     * Task specification.
     */
    private record TaskSpec(
        Item item,
        int quota,
        int value
    ) {}

    /**
     * Calculate ransom amount for a player based on equipment and valuables.
     *
     * @param hasIronArmor true si armure en fer
     * @param hasDiamondArmor true si armure en diamant
     * @param hasValuables true si possède des items de valeur
     * @return le montant du ransom
     */
    public static int calculateRansomAmount(boolean hasIronArmor, boolean hasDiamondArmor, boolean hasValuables) {
        int base = 100; // Prix de base

        // Diamond takes precedence when both armor flags are true.
        if (hasDiamondArmor) {
            base = 200; // Plus cher si armure diamant
        } else if (hasIronArmor) {
            base = 150; // Plus cher si armure fer
        }

        if (hasValuables) {
            base += 25; // Bonus si items de valeur
        }

        // Variance -10 ~ +10
        int variance = (RANDOM.m_188503_(21) - 10);

        // Result range is 90 to 235. Example: iron armor with valuables gives 150 + 25 = 175, plus
        // or minus 10.
        return base + variance;
    }

    /**
     * Estimate number of tasks to complete for ransom payoff.
     * Based on an assumed task value of 25.
     *
     * @param ransomAmount le montant du ransom
     * @return le nombre de tâches à compléter
     */
    public static int estimateTasksToPayoff(int ransomAmount) {
        // Rounds up. Example: 135 / 25 = 5.4 gives 6. The full ransom range 90 to 235 maps to 4 to
        // 10 tasks.
        return (int) Math.ceil(ransomAmount / 25.0);
    }
}
