package com.renmevio.remake.items;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.GameConstants;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.ModGameRules;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * ItemRag - Chloroform rag.
 *
 * A soaked (wet) rag applies the chloroform effect to a right-clicked entity.
 * The soaking evaporates over time while in an inventory.
 * The chloroform effect duration comes from the server config, or from ModGameRules when available.
 */
public class ItemRag extends Item {

    /**
     * wetTime holds the remaining ticks until the soaked rag dries.
     */
    private static final String NBT_WET = "wet";
    private static final String NBT_WET_TIME = "wetTime";

    public ItemRag() {
        super(new Item.Properties().m_41487_(16));
    }

    /**
     * Add tooltip showing whether the rag is soaked and its remaining time.
     */
    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level level,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        if (isWet(stack)) {
            int ticksRemaining = getWetTime(stack);
            // There are 20 ticks per second and the division truncates. For example, 250 ticks
            // shows "12s".
            int secondsRemaining = ticksRemaining / 20;
            tooltip.add(
                Component
                    .m_237113_("Soaked with chloroform")
                    .m_130940_(ChatFormatting.GREEN)
            );
            tooltip.add(
                Component
                    .m_237113_("Evaporates in: " + secondsRemaining + "s")
                    .m_130940_(ChatFormatting.GRAY)
            );
        } else {
            tooltip.add(
                Component
                    .m_237113_("Dry - needs chloroform")
                    .m_130940_(ChatFormatting.GRAY)
            );
        }
    }

    /**
     * Right-click entity to apply wet rag's chloroform effect.
     * The rag must be soaked (wet) before it can knock someone out.
     *
     * @param stack The rag stack
     * @param player The player using the rag
     * @param target The entity being targeted
     * @param hand The hand holding the rag
     * @return SUCCESS if effect applied or on the client, PASS if the rag is dry
     */
    @Override
    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        if (player.m_9236_().f_46443_) {
            // The client reports success without checking wetness. Only the server applies the
            // effect.
            return InteractionResult.SUCCESS;
        }

        // Check if rag is wet
        if (!isWet(stack)) {
            SystemMessageManager.sendToPlayer(
                player,
                SystemMessageManager.MessageCategory.RAG_DRY
            );
            // A dry rag sends a message and returns PASS without any effect.
            return InteractionResult.PASS;
        }

        // Apply chloroform effect to target
        applyChloroformToTarget(target, player);

        // Applying does not dry or consume the rag. It stays usable until its timer runs out.
        RenmeVioMod.LOGGER.info(
            "[ItemRag] {} applied chloroform to {}",
            player.m_7755_().getString(),
            target.m_7755_().getString()
        );

        return InteractionResult.SUCCESS;
    }

    /**
     * Handle inventory tick for evaporation.
     * Called every tick while in inventory.
     */
    @Override
    public void m_6883_(
        ItemStack stack,
        Level level,
        Entity entity,
        int slot,
        boolean selected
    ) {
        // Evaporation counts down only on the server.
        if (level.f_46443_) return;

        if (isWet(stack)) {
            int wetTime = getWetTime(stack);
            // The timer drops one per tick in any inventory slot. At 0 the next tick dries it, so
            // soaking with t ticks stays wet for t + 1 ticks.
            if (wetTime > 0) {
                setWetTime(stack, wetTime - 1);
            } else {
                // Drying also removes the stored wetTime.
                setWet(stack, false);
                // Only players are told. Other holders dry without a message.
                if (entity instanceof Player player) {
                    SystemMessageManager.sendToPlayer(
                        player,
                        SystemMessageManager.MessageCategory.RAG_EVAPORATED
                    );
                }
                RenmeVioMod.LOGGER.debug("[ItemRag] Chloroform evaporated");
            }
        }
    }

    /**
     * Apply chloroform effect to a living entity.
     */
    private void applyChloroformToTarget(
        LivingEntity target,
        Player player
    ) {
        int duration;

        // Read duration from ModGameRules if available, otherwise from config
        duration = ModConfig.SERVER.chloroformEffectDuration.get();
        // The config value is only a fallback. Whenever the level has a game rules object, the
        // ModGameRules value replaces it.
        if (target.m_9236_().m_46469_() != null) {
            duration = ModGameRules.getChloroformDuration(
                target.m_9236_().m_46469_()
            );
        }

        // Apply effects
        target.m_7292_(
            new MobEffectInstance(
                MobEffects.f_19597_,
                duration,
                GameConstants.CHLOROFORM_SLOWDOWN_AMPLIFIER,
                false,
                false
            )
        ); // Slowness
        // All four effects share the same duration and the ambient/visible flags set to false.
        // Slowness and weakness use amplifier 127; blindness and nausea use 0.
        target.m_7292_(
            new MobEffectInstance(MobEffects.f_19610_, duration, 0, false, false)
        ); // Blindness
        target.m_7292_(
            new MobEffectInstance(MobEffects.f_19604_, duration, 0, false, false)
        ); // Nausea
        target.m_7292_(
            new MobEffectInstance(MobEffects.f_19613_, duration, 127, false, false)
        ); // Weakness

        // Set knockout state
        I_Kidnapped kidnapped =
            KidnappedHelper.getKidnappedState(target);
        // Targets with no kidnapped state get the potion effects but no knockout state.
        if (kidnapped != null) {
            kidnapped.applyChloroform(duration);
        }

        RenmeVioMod.LOGGER.debug(
            "[ItemRag] Applied chloroform to target for {} ticks",
            duration
        );
    }

    // ========== NBT HELPERS ==========

    public static boolean isWet(ItemStack stack) {
        // An empty stack always reads as dry with time 0, and the setters leave it alone.
        if (stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        // A missing tag or key reads as false.
        return tag != null && tag.m_128471_(NBT_WET);
    }

    public static void setWet(ItemStack stack, boolean wet) {
        if (stack.m_41619_()) return;
        // This creates the tag if it is absent. Setting wet to true keeps any existing wetTime.
        stack.m_41784_().m_128379_(NBT_WET, wet);
        if (!wet) {
            stack.m_41784_().m_128473_(NBT_WET_TIME);
        }
    }

    public static int getWetTime(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128451_(NBT_WET_TIME) : 0;
    }

    public static void setWetTime(ItemStack stack, int ticks) {
        if (stack.m_41619_()) return;
        stack.m_41784_().m_128405_(NBT_WET_TIME, ticks);
    }

    public static void soak(ItemStack stack, int wetTime) {
        if (stack.m_41619_()) return;
        // The flag is set before the time, and the time is always overwritten. Soaking again
        // resets the timer rather than adding to it.
        setWet(stack, true);
        setWetTime(stack, wetTime);
        RenmeVioMod.LOGGER.debug(
            "[ItemRag] Soaked with chloroform ({} ticks)",
            wetTime
        );
    }

    public static int getDefaultWetTime() {
        // This reads the server config on every call.
        return ModConfig.SERVER.ragWetTime.get();
    }
}
