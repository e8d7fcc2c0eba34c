package com.renmevio.remake.client.state;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side state for labor task HUD display.
 */
@OnlyIn(Dist.CLIENT)
public class ClientLaborState {

    /**
     * There is a single static task slot. setTask overwrites it and clearTask resets it.
     */
    private static boolean hasTask = false;
    private static String taskDescription = "";
    private static int progress = 0;
    private static int quota = 0;
    private static int valueEmeralds = 0;

    /**
     * Update the current labor task state.
     */
    public static void setTask(String description, int progress, int quota, int valueEmeralds) {
        hasTask = true;
        taskDescription = description;
        ClientLaborState.progress = progress;
        ClientLaborState.quota = quota;
        ClientLaborState.valueEmeralds = valueEmeralds;
    }

    /**
     * Clear the current labor task.
     */
    public static void clearTask() {
        hasTask = false;
        taskDescription = "";
        progress = 0;
        quota = 0;
        valueEmeralds = 0;
    }

    public static boolean hasActiveTask() {
        return hasTask;
    }

    public static String getTaskDescription() {
        return taskDescription;
    }

    public static int getProgress() {
        return progress;
    }

    public static int getQuota() {
        return quota;
    }

    public static int getValueEmeralds() {
        return valueEmeralds;
    }

    /**
     * Get the progress as a fraction (0.0 to 1.0) for rendering progress bars.
     */
    public static float getProgressFraction() {
        // A quota of zero or less returns 0 instead of dividing by zero. Progress above the quota
        // is capped at 1, so 5 of 3 gives 1.0 while getProgressString still shows "5/3".
        if (quota <= 0) return 0.0f;
        return Math.min(1.0f, (float) progress / quota);
    }

    /**
     * Get the progress string (e.g., "2/3").
     */
    public static String getProgressString() {
        return progress + "/" + quota;
    }
}
