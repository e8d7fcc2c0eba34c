package com.renmevio.remake.entities.damsel.components;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.dialogue.EntityDialogueManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * Manages dialogue triggers for a Damsel NPC.
 *
 * Handles cooldowns and nearby broadcasts.
 */
public class DamselDialogueHandler {

    /** The host entity. */
    private final IDialogueHost host;

    /** Dialogue cooldowns to avoid spamming (category -> last use tick) */
    private final Map<EntityDialogueManager.DialogueCategory, Long> dialogueCooldowns =
        new HashMap<>();

    /**
     * Create a dialogue handler for the given damsel.
     * @param host The entity to handle dialogues for
     */
    public DamselDialogueHandler(IDialogueHost host) {
        // Every call below looks up host.getEntity() again instead of caching the entity, so the
        // handler always targets whatever the host returns at that moment.
        this.host = host;
    }

    /**
     * Make this NPC talk to a specific player with a message.
     *
     * @param player The target player
     * @param message The message to display
     */
    public void talkTo(Player player, String message) {
        EntityDialogueManager.talkTo(host.getEntity(), player, message);
    }

    /**
     * Make this NPC talk to a specific player with a random dialogue from a category.
     *
     * @param player The target player
     * @param category The dialogue category
     */
    public void talkTo(Player player, EntityDialogueManager.DialogueCategory category) {
        EntityDialogueManager.talkTo(host.getEntity(), player, category);
    }

    /**
     * Make this NPC perform an action for a specific player.
     *
     * @param player The target player
     * @param action The action description
     */
    public void actionTo(Player player, String action) {
        EntityDialogueManager.actionTo(host.getEntity(), player, action);
    }

    /**
     * Make this NPC perform an action using a random action from a category.
     *
     * @param player The target player
     * @param category The action category
     */
    public void actionTo(Player player, EntityDialogueManager.DialogueCategory category) {
        EntityDialogueManager.actionTo(host.getEntity(), player, category);
    }

    /**
     * Broadcast a message to all nearby players.
     *
     * @param message The message to broadcast
     * @param range The range in blocks
     */
    public void talkToPlayersInRadius(String message, int range) {
        EntityDialogueManager.talkToNearby(host.getEntity(), message, range);
    }

    /**
     * Broadcast a random message from a category to nearby players.
     *
     * @param category The dialogue category
     * @param range The range in blocks
     */
    public void talkToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int range) {
        EntityDialogueManager.talkToNearby(host.getEntity(), category, range);
    }

    /**
     * Broadcast a dialogue only if the category's cooldown has expired.
     *
     * @param category The dialogue category
     * @param range The range in blocks
     * @return true if the dialogue was triggered, false if on cooldown
     */
    public boolean talkToPlayersInRadiusWithCooldown(EntityDialogueManager.DialogueCategory category, int range) {
        // Cooldowns are tracked per category, so one category firing never blocks another. The map
        // lives only in this object, so it starts empty after a reload.
        long gameTime = host.getGameTime();
        Long lastUse = dialogueCooldowns.get(category);

        // The first use of a category always fires. Otherwise it needs at least the configured
        // number of ticks since the last use. For example, with a cooldown of 100 and a last use
        // at 1000, it fires again at tick 1100 or later. The config is read on each call, so a
        // changed value applies at once.
        if (lastUse == null || (gameTime - lastUse) >= ModConfig.SERVER.dialogueCooldown.get()) {
            // The timestamp is recorded only when the broadcast goes out. A call made while on
            // cooldown does not extend the wait.
            dialogueCooldowns.put(category, gameTime);
            EntityDialogueManager.talkToNearby(host.getEntity(), category, range);
            return true;
        }
        return false;
    }

    /**
     * Broadcast a custom action to nearby players.
     *
     * @param action The action to broadcast
     * @param range The range in blocks
     */
    public void actionToPlayersInRadius(String action, int range) {
        EntityDialogueManager.actionToNearby(host.getEntity(), action, range);
    }

    /**
     * Broadcast an action category to nearby players.
     *
     * @param category The action category
     * @param range The range in blocks
     */
    public void actionToPlayersInRadius(EntityDialogueManager.DialogueCategory category, int range) {
        EntityDialogueManager.actionToNearby(host.getEntity(), category, range);
    }

}
