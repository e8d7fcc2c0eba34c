package com.renmevio.remake.entities.ai.master;

/**
 * Tasks that a Master can assign to a pet player.
 *
 * Includes classic task types (FETCH_ITEM, HEEL, etc.) and
 * RANDOM_BIND for short temporary binds.
 */
public enum PetTask {
    // Following and positioning
    HEEL("Heel, pet. Stay close to me. [Stay within 3 blocks]", 1200, 3.0),
    /**
     * Each entry holds the prompt, the duration in ticks (20 per second) and the maximum allowed
     * distance in blocks. WAIT_HERE's 800 ticks is 40 seconds.
     */
    WAIT_HERE("Stay here. Don't move. [Stay within 2 blocks]", 800, 2.0),

    // Fetch and deliver
    FETCH_ITEM("Bring me %s. [Right-click on me with the item]", 2400, 0.0),

    // Physical positions
    KNEEL("Kneel. [Hold shift, don't move]", 600, 1.5),
    /**
     * 200 ticks is the 10 seconds promised in the prompt.
     */
    COME(
        "Come here! Now! [Reach me within 10 seconds]",
        200,
        2.0
    ), // Urgent

    // Presentation
    PRESENT("Present yourself. Stand before me. [Stand still near me]", 400, 2.0),

    // Verbal tasks
    SPEAK("Speak, pet. [Right-click on me]", 300, 0.0), // Just interact with Master

    // Disarmament
    DROP("Drop what you're holding. [Empty both hands]", 400, 0.0),

    // Following close
    FOLLOW_CLOSE("Stay right beside me. Don't stray. [Stay within 1.5 blocks]", 1600, 1.5),

    // Demand
    DEMAND("Give me that %s. Now. [Right-click on me with the item]", 600, 0.0),

    // Special masters style tasks
    RANDOM_BIND("Hold still...", 0, 0.0),  // Random temporary bind
    /**
     * A duration of 0 means the task has no timer expiry; a distance of 0.0 marks tasks whose
     * distance is not checked.
     */
    DOGWALK("Time for a walk.", 0, 0.0);

    /**
     * FETCH_ITEM and DEMAND templates contain %s, which must be filled with an item before
     * display.
     */
    private final String messageTemplate;
    private final int durationTicks;
    private final double maxDistance;

    PetTask(String messageTemplate, int durationTicks, double maxDistance) {
        this.messageTemplate = messageTemplate;
        this.durationTicks = durationTicks;
        this.maxDistance = maxDistance;
    }

    public String getMessageTemplate() {
        return messageTemplate;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    /**
     * Check if this task requires distance checking during execution.
     */
    public boolean requiresDistanceCheck() {
        // COME is not listed even though the watch goal checks its distance after half time.
        return this == HEEL || this == WAIT_HERE || this == FOLLOW_CLOSE || this == KNEEL || this == PRESENT;
    }

    /**
     * Check if this is a task the pet has to perform
     * (everything except RANDOM_BIND and DOGWALK).
     */
    public boolean isRealTask() {
        // Equivalent to every constant except RANDOM_BIND and DOGWALK; a new task must be added
        // here to count.
        return this == HEEL || this == WAIT_HERE || this == FETCH_ITEM || this == KNEEL || this == COME || this == PRESENT || this == SPEAK || this == DROP || this == FOLLOW_CLOSE || this == DEMAND;
    }

    /**
     * Check if this task requires the player to be crouching.
     */
    public boolean requiresCrouching() {
        return this == KNEEL;
    }

    /**
     * Check if this task requires the player to interact with the Master.
     */
    public boolean requiresInteraction() {
        // These are completed only through interaction; timer expiry counts as failure for them.
        return this == SPEAK || this == DEMAND;
    }

    /**
     * Check if this task requires the player to have empty hands.
     */
    public boolean requiresEmptyHands() {
        return this == DROP;
    }
}
