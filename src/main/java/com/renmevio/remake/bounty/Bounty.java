package com.renmevio.remake.bounty;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * A bounty request - a person willing to pay someone to capture and deliver another.
 * Stores a snapshot of the reward item.
 */
public class Bounty {

    /**
     * The id is a random UUID string picked at construction. The deserialization constructor
     * restores the saved id, so ids stay the same across save and load and can be used as lookup
     * keys.
     */
    private final String id;
    private final UUID clientId;
    private final UUID targetId;
    /**
     * Only the two cached names can change, so they can be refreshed. The ids, reward, start time
     * and duration are fixed for the bounty's life.
     */
    private String clientName;
    private String targetName;
    private final ItemStack reward;
    private final long creationTime;
    private final int durationSeconds;

    public Bounty(
        UUID clientId,
        String clientName,
        UUID targetId,
        String targetName,
        ItemStack reward,
        int durationSeconds
    ) {
        this.id = UUID.randomUUID().toString();
        this.clientId = clientId;
        this.clientName = clientName;
        this.targetId = targetId;
        this.targetName = targetName;
        this.reward = reward.m_41777_();
        // This is wall-clock milliseconds, not game ticks, so time keeps running while the server
        // is stopped. A bounty can already be expired right after load.
        this.creationTime = System.currentTimeMillis();
        this.durationSeconds = durationSeconds;
    }

    /**
     * Private constructor for deserialization
     *
     * @param id The bounty ID
     * @param clientId The client UUID
     * @param clientName The client name
     * @param targetId The target UUID
     * @param targetName The target name
     * @param reward The reward item
     * @param creationTime The creation timestamp
     * @param durationSeconds The duration in seconds
     */
    private Bounty(
        String id,
        UUID clientId,
        String clientName,
        UUID targetId,
        String targetName,
        ItemStack reward,
        long creationTime,
        int durationSeconds
    ) {
        this.id = id;
        this.clientId = clientId;
        this.clientName = clientName;
        this.targetId = targetId;
        this.targetName = targetName;
        this.reward = reward;
        this.creationTime = creationTime;
        this.durationSeconds = durationSeconds;
    }

    /**
     * Get the unique bounty ID.
     *
     * @return The bounty ID
     */
    public String getId() {
        return id;
    }

    /**
     * Get the client's UUID.
     *
     * @return The client UUID
     */
    public UUID getClientId() {
        return clientId;
    }

    /**
     * Get the target's UUID.
     *
     * @return The target UUID
     */
    public UUID getTargetId() {
        return targetId;
    }

    /**
     * Get the client's cached name.
     *
     * @return The client name
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * Get the target's cached name.
     *
     * @return The target name
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * Get a copy of the reward item.
     *
     * @return A copy of the reward ItemStack
     */
    public ItemStack getReward() {
        return reward.m_41777_();
    }

    /**
     * Get the original duration in seconds.
     *
     * @return The duration in seconds
     */
    public int getDurationSeconds() {
        return durationSeconds;
    }

    /**
     * Get the creation timestamp.
     *
     * @return The creation time in milliseconds
     */
    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Calculate remaining seconds.
     *
     * @return The number of seconds remaining before expiration (minimum 0)
     */
    public int getSecondsRemaining() {
        // Integer division drops partial seconds, e.g. 2,999 ms elapsed counts as 2 s. The result
        // is clamped, so it never goes below 0.
        long elapsed = (System.currentTimeMillis() - creationTime) / 1000;
        return Math.max(0, durationSeconds - (int) elapsed);
    }

    /**
     * Get remaining time as an array [hours, minutes].
     *
     * @return An array with [hours, minutes] remaining
     */
    public int[] getRemainingTime() {
        int seconds = getSecondsRemaining();
        // Leftover seconds are dropped, e.g. 5,000 s gives [1, 23]. With under 60 s left this
        // gives [0, 0] even though the bounty has not yet expired.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        return new int[] { hours, minutes };
    }

    /**
     * Check if the bounty has expired.
     *
     * @return true if the bounty has expired
     */
    public boolean isExpired() {
        // This is true as soon as remaining reaches 0, which includes a bounty created with a
        // duration of 0 or less.
        return getSecondsRemaining() <= 0;
    }

    /**
     * Check if the given player is the client.
     *
     * @param playerId The player UUID to check
     * @return true if the player is the client
     */
    public boolean isClient(UUID playerId) {
        // A null playerId gives false, but the stored clientId must be non-null or this throws.
        return clientId.equals(playerId);
    }

    /**
     * Check if the given player is the target.
     *
     * @param playerId The player UUID to check
     * @return true if the player is the target
     */
    public boolean isTarget(UUID playerId) {
        return targetId.equals(playerId);
    }

    /**
     * Check if a client/target pair matches this bounty.
     *
     * @param clientId The client UUID to check
     * @param targetId The target UUID to check
     * @return true if both IDs match this bounty
     */
    public boolean matches(UUID clientId, UUID targetId) {
        // Both ids must match. A bounty on the same target from a different client does not match.
        return (
            this.clientId.equals(clientId) &&
            this.targetId.equals(targetId)
        );
    }

    /**
     * Get a description of the reward for display.
     *
     * @return A formatted string describing the reward
     */
    public String getRewardDescription() {
        if (reward.m_41619_()) {
            return "Nothing";
        }
        return reward.m_41786_().getString() + " x " + reward.m_41613_();
    }

    /**
     * Update the client name (in case they changed their name).
     *
     * @param name The new client name
     */
    public void setClientName(String name) {
        this.clientName = name;
    }

    /**
     * Update the target name (in case they changed their name).
     *
     * @param name The new target name
     */
    public void setTargetName(String name) {
        this.targetName = name;
    }

    /**
     * Save the bounty to NBT.
     *
     * @return The saved CompoundTag
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128362_("clientId", clientId);
        tag.m_128362_("targetId", targetId);
        tag.m_128359_("clientName", clientName);
        tag.m_128359_("targetName", targetName);
        // The reward is stored as a nested tag under "reward", and load reads it back with
        // ItemStack.m_41712_.
        tag.m_128365_("reward", reward.m_41739_(new CompoundTag()));
        tag.m_128356_("creationTime", creationTime);
        tag.m_128405_("durationSeconds", durationSeconds);
        return tag;
    }

    /**
     * Load a bounty from NBT.
     *
     * @param tag The CompoundTag to load from
     * @return The loaded Bounty
     */
    public static Bounty load(CompoundTag tag) {
        return new Bounty(
            tag.m_128461_("id"),
            tag.m_128342_("clientId"),
            tag.m_128461_("clientName"),
            tag.m_128342_("targetId"),
            tag.m_128461_("targetName"),
            ItemStack.m_41712_(tag.m_128469_("reward")),
            tag.m_128454_("creationTime"),
            tag.m_128451_("durationSeconds")
        );
    }
}
