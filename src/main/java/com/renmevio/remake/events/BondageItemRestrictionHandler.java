package com.renmevio.remake.events;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.items.ItemLockpick;
import com.renmevio.remake.items.base.IKnife;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles all bondage item restrictions.
 *
 * Features:
 * - Can't place/break blocks when arms tied or mittens on
 * - Can't attack when arms tied
 * - Can't use items when arms tied or mittens on
 * - Can't click blocks when arms tied or mittens on
 * - Can't use elytra when legs tied
 * - Can't sprint or climb when legs tied, slower swimming
 * - Master protection system
 *   - Cannot attack own master (shocked instead)
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BondageItemRestrictionHandler {

    // Cooldown system to prevent restriction message spam
    private static final long MESSAGE_COOLDOWN_MS = 2000; // 2 seconds
    /**
     * Keyed by player UUID. Entries are removed only by clearCooldowns, so a player stays in the
     * map until that is called.
     */
    private static final Map<
        UUID,
        Map<SystemMessageManager.MessageCategory, Long>
    >
        messageCooldowns = new HashMap<>();

    /**
     * Force movement restrictions when legs are tied.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only process on server side, END phase (to override player input)
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) return;

        Player player = event.player;

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state == null) return;

        if (state.hasLegsBound()) {
            // Prevent sprinting
            if (player.m_20142_()) {
                player.m_6858_(false);
            }

            // Prevent climbing upward on ladders/vines
            if (player.m_6147_()) {
                Vec3 motion = player.m_20184_();
                if (motion.f_82480_ > 0.0D) {
                    // Only the middle component is zeroed, and only when it is positive. The other
                    // two are passed through unchanged.
                    player.m_20334_(motion.f_82479_, 0.0D, motion.f_82481_);
                }
            }

            // Slow down swimming while tied up
            if (player.m_20069_() && player.m_6069_()) {
                Vec3 motion = player.m_20184_();
                player.m_20256_(
                    motion.m_82490_(ModConfig.SERVER.tiedSwimSpeedMultiplier.get())
                );
            }
        }
    }

    /**
     * Prevent elytra gliding when legs tied.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        Object entity = event.getEntity();

        if (!(entity instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (!player.m_21255_()) return;

        // Check if legs are bound
        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);

        if (state != null && state.hasLegsBound()) {
            // Disable elytra
            player.m_36321_();

            // This fires on every tick while gliding continues. The two-second cooldown in
            // sendRestrictionMessage keeps it to one message per window.
            sendRestrictionMessage(
                player,
                SystemMessageManager.MessageCategory.NO_ELYTRA
            );
        }
    }

    /**
     * Prevent block breaking when arms tied or mittens on.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (player == null) return;

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state == null) return;

        // Arms-bound is checked first, so a player with both arms bound and mittens gets only the
        // tied message.
        if (state.hasArmsBound()) {
            event.setCanceled(true);
            sendRestrictionMessage(
                player,
                SystemMessageManager.MessageCategory.CANT_BREAK_TIED
            );
        } else if (state.hasMittens()) {
            event.setCanceled(true);
            sendRestrictionMessage(
                player,
                SystemMessageManager.MessageCategory.CANT_BREAK_MITTENS
            );
        }
    }

    /**
     * Prevent block placing when arms tied or mittens on.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state == null) return;

        // As with breaking, the tied message wins over the mittens message when both apply.
        if (state.hasArmsBound()) {
            event.setCanceled(true);
            sendRestrictionMessage(
                player,
                SystemMessageManager.MessageCategory.CANT_PLACE_TIED
            );
        } else if (state.hasMittens()) {
            event.setCanceled(true);
            sendRestrictionMessage(
                player,
                SystemMessageManager.MessageCategory.CANT_PLACE_MITTENS
            );
        }
    }

    /**
     * Prevent block clicking when arms tied or mittens on.
     * EXCEPTION: When arms tied (no mittens), allow buttons, levers, doors, trapdoors, fence gates.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(
        PlayerInteractEvent.RightClickBlock event
    ) {
        Player player = event.getEntity();
        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state == null) return;

        boolean hasArmsBound = state.hasArmsBound();
        boolean hasMittens = state.hasMittens();

        // Unrestricted players return before the block is looked up in the level.
        if (!hasArmsBound && !hasMittens) return;

        // If arms tied but NO mittens, allow certain blocks
        if (hasArmsBound && !hasMittens) {
            BlockState blockState = event.getLevel().m_8055_(
                event.getPos()
            );
            if (isAllowedTiedInteraction(blockState)) {
                return; // Allow this interaction
            }
        }

        // Block all other interactions (containers, furnaces, etc.)
        event.setCanceled(true);

        // Send restriction message
        if (hasArmsBound) {
            // With arms bound and mittens both on, the tied message is the one sent.
            sendRestrictionMessage(
                player,
                SystemMessageManager.MessageCategory.CANT_INTERACT_TIED
            );
        } else {
            sendRestrictionMessage(
                player,
                SystemMessageManager.MessageCategory.CANT_INTERACT_MITTENS
            );
        }
    }

    /**
     * Prevent item usage when arms tied or mittens on.
     * EXCEPTION: Knives and lockpicks allowed when arms tied (but NOT when mittens on).
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickItem(
        PlayerInteractEvent.RightClickItem event
    ) {
        Player player = event.getEntity();
        ItemStack heldItem = event.getItemStack();

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state == null) return;

        // If arms tied but NO mittens, knives and lockpicks are allowed
        if (state.hasArmsBound() && !state.hasMittens()) {
            if (heldItem.m_41720_() instanceof IKnife) {
                return; // Allow knife usage
            }
            if (heldItem.m_41720_() instanceof ItemLockpick) {
                return; // Allow lockpick usage
            }
        }

        // Block all other items
        if (state.hasArmsBound()) {
            event.setCanceled(true);
            sendRestrictionMessage(
                player,
                SystemMessageManager.MessageCategory.CANT_USE_ITEM_TIED
            );
        } else if (state.hasMittens()) {
            event.setCanceled(true);
            sendRestrictionMessage(
                player,
                SystemMessageManager.MessageCategory.CANT_USE_ITEM_MITTENS
            );
        }
    }

    /**
     * Prevent attacking when arms tied.
     * A player cannot attack their master.
     *
     * IMPORTANT: EntityKidnapper is only a "master" if the player is their captive
     * or their job worker.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();

        // Check if trying to attack their master (captive's kidnapper OR job worker)
        if (event.getTarget() instanceof EntityKidnapper kidnapper) {
            // Check if THIS player is the captive that THIS kidnapper owns
            boolean isThisCaptive = false;
            boolean isThisJobWorker = false;

            // Check 1: Is this player the kidnapper's captive?
            I_Kidnapped captive = kidnapper.getCaptive();
            if (captive != null) {
                UUID captiveUUID = captive.getKidnappedUniqueId();
                // equals is called on the non-null id, so a missing id simply counts as not the
                // captive.
                if (captiveUUID != null && captiveUUID.equals(player.m_20148_())) {
                    isThisCaptive = true;
                }
            }

            // Check 2: Is this player the kidnapper's job worker?
            UUID workerUUID = kidnapper.getJobWorkerUUID();
            if (workerUUID != null && workerUUID.equals(player.m_20148_())) {
                isThisJobWorker = true;
            }

            // Protect if captive OR job worker
            if (isThisCaptive || isThisJobWorker) {
                // Cancelling happens before the state lookup, so the attack is blocked even when
                // the player has no kidnapped state and no shock is given.
                event.setCanceled(true);
                EntityDialogueManager.talkTo(
                    kidnapper,
                    player,
                    EntityDialogueManager.DialogueCategory.ATTACK_SLAVE
                );

                // Shock the kidnapped as punishment for trying to attack master
                I_Kidnapped playerState = KidnappedHelper.getKidnappedState(
                    player
                );
                if (playerState != null) {
                    playerState.shockKidnapped(
                        " (You cannot attack your master!)",
                        2.0f
                    );
                }

                RenmeVioMod.LOGGER.debug(
                    "[RESTRICTION] {} tried to attack master {} - shocked (captive={}, worker={})",
                    player.m_7755_().getString(),
                    kidnapper.m_7755_().getString(),
                    isThisCaptive,
                    isThisJobWorker
                );
                return;
            }
        }

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state == null) return;

        // No message is sent here, and mittens alone do not cancel the attack; a mitten wearer's
        // hits are zeroed in onLivingHurt instead.
        if (state.hasArmsBound()) {
            event.setCanceled(true);
            return;
        }
    }

    /**
     * Nullify damage dealt by a player wearing mittens.
     *
     * If player has MITTENS but NOT BONDAGE, set damage to 0
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        // The check is on the player causing the damage, not on the entity being hurt.
        if (
            !(event.getSource().m_7639_() instanceof Player player)
        ) return;

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state == null) return;

        // Case MITTENS: no damage
        if (state.hasMittens() && !state.hasArmsBound()) {
            event.setAmount(0.0f);
        }
    }

    /**
     * Prevent fall damage for captive players.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCaptiveFallDamage(LivingHurtEvent event) {
        if (
            !(event.getEntity() instanceof Player player)
        ) return;

        // Only prevent fall damage
        if (
            !event.getSource().m_276093_(
                DamageTypes.f_268671_
            )
        ) return;

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state == null) return;

        // Captives don't take fall damage
        if (state.isCaptive()) {
            // The whole hit is cancelled, not just reduced. Because onPetHurt does not receive
            // cancelled events, a captive's fall never notifies a master.
            event.setCanceled(true);
        }
    }


    // ========================================================================
    // Pet Protection System
    // ========================================================================

    /**
     * Notify master when one of their pets takes damage.
     */
    @SubscribeEvent
    public static void onPetHurt(LivingHurtEvent event) {
        if (
            !(event.getEntity() instanceof ServerPlayer pet)
        ) return;
        // Hits set to zero, such as a mitten wearer's hits from onLivingHurt, do not notify
        // masters.
        if (event.getAmount() <= 0) return;

        // Find nearby masters with this player as pet
        List<EntityMaster> masters = pet.m_9236_().m_6443_(
                EntityMaster.class,
                pet.m_20191_().m_82400_(32.0), // Search radius for masters
                master ->
                    master.m_6084_() &&
                    master.hasPet() &&
                    pet.m_20148_().equals(
                            master.getStateManager().getPetPlayerUUID()
                        )
            );

        // Notify each master (usually just one)
        for (EntityMaster master : masters) {
            // Every living master within the 32-block box whose pet UUID matches is notified with
            // the same source and amount.
            master.onPetHurt(event.getSource(), event.getAmount());
        }
    }

    // ========================================================================
    // HELPER METHODS
    // ========================================================================

    /**
     * Check if block interaction is allowed when arms are tied (no mittens).
     *
     * Allowed: buttons, levers, doors, trapdoors, fence gates
     *
     * @param blockState The block being interacted with
     * @return true if interaction is allowed when arms tied
     */
    private static boolean isAllowedTiedInteraction(BlockState blockState) {
        // Buttons (wooden, stone, etc.)
        if (blockState.m_60734_() instanceof ButtonBlock) return true;

        // Levers
        if (blockState.m_60734_() instanceof LeverBlock) return true;

        // Doors (wooden, iron, etc.)
        if (blockState.m_60734_() instanceof DoorBlock) return true;

        // Trapdoors
        if (blockState.m_60734_() instanceof TrapDoorBlock) return true;

        // Fence gates
        if (blockState.m_60734_() instanceof FenceGateBlock) return true;

        // Everything else is blocked when arms are tied
        return false;
    }

    /**
     * Send restriction message to player with cooldown to avoid spam.
     * Implements 2-second cooldown per message type per player.
     *
     * @param player The player to message
     * @param category Message category
     */
    private static void sendRestrictionMessage(
        Player player,
        SystemMessageManager.MessageCategory category
    ) {
        // Only send on server side
        if (player.m_9236_().f_46443_) return;

        UUID playerId = player.m_20148_();
        long now = System.currentTimeMillis();

        // Get or create cooldown map for this player
        Map<SystemMessageManager.MessageCategory, Long> playerCooldowns =
            messageCooldowns.computeIfAbsent(
                playerId,
                k -> new HashMap<>()
            );

        // Check if message is on cooldown
        Long lastSent = playerCooldowns.get(category);
        // Cooldowns are per player and per category, so different restriction messages can arrive
        // within the same two seconds. For example, a message sent at 1000 ms holds back that
        // category until 3000 ms. Wall-clock time is used, so the cooldown does not depend on the
        // tick rate.
        if (lastSent != null && (now - lastSent) < MESSAGE_COOLDOWN_MS) {
            // Message is on cooldown, don't send
            return;
        }

        // Update cooldown and send message
        playerCooldowns.put(category, now);
        SystemMessageManager.sendRestriction(player, category);
    }

    /**
     * Clear message cooldowns for a player.
     */
    public static void clearCooldowns(UUID playerId) {
        // All categories are dropped at once, so this player's next message of any kind is sent
        // immediately.
        messageCooldowns.remove(playerId);
    }
}
