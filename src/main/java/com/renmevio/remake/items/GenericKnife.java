package com.renmevio.remake.items;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IKnife;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.KnifeVariant;
import com.renmevio.remake.minigame.MiniGameSessionManager;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Generic knife item with configurable stats.
 *
 * This class eliminates the need for individual knife item classes by
 * using KnifeVariant to store the specific configuration.
 */
public class GenericKnife extends Item implements IKnife {

  /**
   * Supplies both durability and cutting speed. Each cut second costs cuttingSpeed durability, so
   * durability equals the total resistance the knife can remove.
   */
  private final KnifeVariant variant;

  public GenericKnife(KnifeVariant variant) {
    super(new Item.Properties().m_41487_(1).m_41503_(variant.getDurability()));
    this.variant = variant;
  }

  public KnifeVariant getVariant() {
    return variant;
  }

  @Override
  public void m_7373_(
    ItemStack stack,
    @Nullable Level level,
    List<Component> tooltip,
    TooltipFlag flag
  ) {
    super.m_7373_(stack, level, tooltip, flag);
    // Remaining durability, in the same units as resistance.
    int durability = stack.m_41776_() - stack.m_41773_();
    int cuttingSpeed = variant.getCuttingSpeed();
    // Integer division truncates. With 255 remaining at speed 10 the tooltip shows 25s, dropping
    // the last partial second.
    int maxSeconds = durability / cuttingSpeed;
    tooltip.add(
      Component.m_237113_("Cutting speed: " + cuttingSpeed + " res/s").m_130940_(
        ChatFormatting.GRAY
      )
    );
    tooltip.add(
      Component.m_237113_(
        "Cutting time: " + maxSeconds + "s (" + durability + " total res)"
      ).m_130940_(ChatFormatting.DARK_GRAY)
    );
  }

  /**
   * High max use duration (6000 ticks = 300 seconds).
   * Actual cutting time is limited by durability.
   */
  public int m_8105_(ItemStack stack) {
    return 6000;
  }

  public UseAnim m_6164_(ItemStack stack) {
    return UseAnim.BOW;
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(
    Level level,
    Player player,
    InteractionHand hand
  ) {
    ItemStack stack = player.m_21120_(hand);

    // The server decides what is cut. Checks run in priority order, and each one returns as soon
    // as use starts.
    if (!level.f_46443_) {
      PlayerBindState state = PlayerBindState.getInstance(player);
      if (state == null) return InteractionResultHolder.m_19098_(stack);

      // Check for mittens - cannot use knife with mittens on
      if (state.hasMittens()) {
        RenmeVioMod.LOGGER.debug("[GenericKnife] {} cannot use knife - wearing mittens",
          player.m_7755_().getString());
        return InteractionResultHolder.m_19100_(stack);
      }

      // Priority 1: Cut binds if tied up (primary use)
      if (state.isRenmeVio()) {
        // Binds take priority over a stored accessory target. The target is kept but not cut while
        // the player is tied.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
      }

      // Priority 2: Cut already-selected accessory (session continuity)
      if (state.getKnifeCutTarget() != null) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
      }

      // Priority 3: Auto-select next accessory (cut order)
      // Order: collar → gag → blindfold → earplugs
      // (mittens are never auto-selected)
      if (state.hasCollar()) {
        // The target is stored in player state so that later cut ticks and later uses keep working
        // on the same slot.
        state.setKnifeCutTarget(BondageItemType.COLLAR);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
      }
      if (state.isGagged()) {
        state.setKnifeCutTarget(BondageItemType.GAG);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
      }
      if (state.isBlindfolded()) {
        state.setKnifeCutTarget(BondageItemType.BLINDFOLD);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
      }
      if (state.hasEarplugs()) {
        state.setKnifeCutTarget(BondageItemType.EARPLUGS);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
      }
    } else {
      // Client: only start using if there's something to cut
      // Must match server conditions
      PlayerBindState state = PlayerBindState.getInstance(player);
      // Mirrors the server checks so the client starts the use animation only when the server
      // would also start it.
      if (state != null && !state.hasMittens() &&
          (
            state.isRenmeVio() ||
              state.getKnifeCutTarget() != null ||
              state.hasCollar() ||
              state.isGagged() ||
              state.isBlindfolded() ||
              state.hasEarplugs()
          )
      ) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
      }
    }

    return InteractionResultHolder.m_19098_(stack);
  }

  public void m_5929_(
    Level level,
    LivingEntity entity,
    ItemStack stack,
    int remainingUseDuration
  ) {
    if (level.f_46443_) return;

    if (entity instanceof ServerPlayer player) {
      // Damage the knife and apply cut progress every 20 ticks (1 second)
      int ticksUsed = m_8105_(stack) - remainingUseDuration;
      // ticksUsed > 0 skips the first tick. Remaining 5980 gives ticksUsed 20 and the first cut;
      // 5960 gives the second. Releasing before 20 ticks cuts nothing.
      if (ticksUsed > 0 && ticksUsed % 20 == 0) {
        performCutTick(player, stack);
      }
    }
  }

  public void m_5551_(
    ItemStack stack,
    Level level,
    LivingEntity entity,
    int timeLeft
  ) {
    // Resistance is updated on each cut tick, so stopping loses only the ticks since the last
    // whole second.
    if (level.f_46443_) return;

    if (entity instanceof ServerPlayer player) {
      // Cutting stopped - progress is saved in player state
      RenmeVioMod.LOGGER.debug("[GenericKnife] {} stopped cutting", player.m_7755_().getString());
    }
  }

  /**
   * Perform one tick of cutting (called every second).
   */
  private void performCutTick(ServerPlayer player, ItemStack knifeStack) {
    PlayerBindState state = PlayerBindState.getInstance(player);
    if (state == null) {
      // With no state to cut against, the use ends.
      player.m_5810_();
      return;
    }

    // cuttingSpeed is both the resistance removed and the durability spent per cut tick. The tick
    // that finishes a cut still costs durability and still alerts guards.
    int cuttingSpeed = variant.getCuttingSpeed();

    // Try to cut binds first (primary target)
    if (state.isRenmeVio()) {
      ItemStack bindStack = BondageInventoryHelper.getItemStackFromSlot(
        player,
        BondageItemType.BIND
      );
      if (bindStack.m_41619_() || !(bindStack.m_41720_() instanceof ItemBind)) {
        player.m_5810_();
        return;
      }
      cutBind(player, state, knifeStack, cuttingSpeed);
    }
    // Then try to cut secondary item (session continuity)
    else if (state.getKnifeCutTarget() != null) {
      if (BondageInventoryHelper.getItemStackFromSlot(player, state.getKnifeCutTarget()).m_41619_()) {
        // Nothing equipped - clear target and stop
        state.clearKnifeCutTarget();
        player.m_5810_();
        SyncManager.syncBindState(player);
        return;
      }
      cutAccessory(player, state, knifeStack, cuttingSpeed);
    }
    // Nothing left to cut
    else {
      player.m_5810_();
      return;
    }

    // Play cutting sound
    player
      .m_9236_()
      .m_5594_(
        null,
        player.m_20183_(),
        SoundEvents.f_12344_,
        SoundSource.PLAYERS,
        0.5f,
        1.2f
      );

    // Damage the knife by the cutting speed amount
    knifeStack.m_41622_(cuttingSpeed, player, p ->
      p.m_21190_(p.m_7655_())
    );

    // Alert nearby guards to the cutting
    MiniGameSessionManager.getInstance().notifyNearbyGuards(player);

    // Sync menu and state
    player.f_36095_.m_38946_();
    // Runs after the resistance change and any removal, so the client sees this tick's result.
    SyncManager.syncBindState(player);
  }

  /**
   * Cut the player's binds directly.
   */
  private void cutBind(
    ServerPlayer player,
    PlayerBindState state,
    ItemStack knifeStack,
    int cuttingSpeed
  ) {
    ItemStack bindStack = BondageInventoryHelper.getItemStackFromSlot(
      player,
      BondageItemType.BIND
    );
    // An empty slot or a non-bind item ends the use without touching resistance.
    if (bindStack.m_41619_() || !(bindStack.m_41720_() instanceof ItemBind item)) {
      player.m_5810_();
      return;
    }

    // Reduce current bind resistance
    int currentResistance = state.getCurrentBindResistance();
    // Clamped at 0. Resistance 25 at speed 10 goes 25, 15, 5, 0 and breaks on the third cut tick.
    int newResistance = Math.max(0, currentResistance - cuttingSpeed);
    state.setCurrentBindResistance(newResistance);

    RenmeVioMod.LOGGER.debug(
      "[GenericKnife] {} cutting bind: resistance {} -> {}",
      player.m_7755_().getString(), currentResistance, newResistance
    );

    // If resistance reaches 0, bind breaks and player escapes
    if (newResistance <= 0) {
      // Use the bind's escape handler for proper cleanup
      state.getStruggleBinds().successActionExternal(state);

      // Stop using the knife - cutting complete
      player.m_5810_();

      RenmeVioMod.LOGGER.info("[GenericKnife] {} escaped by cutting bind!",
        player.m_7755_().getString());
    }
  }

  /**
   * Cut off an accessory, or cut through its lock if it is locked.
   */
  private void cutAccessory(
    ServerPlayer player,
    PlayerBindState state,
    ItemStack knifeStack,
    int cuttingSpeed
  ) {
    // Re-read on every tick. The use ends if the target was cleared between ticks.
    BondageItemType targetType = state.getKnifeCutTarget();
    if (targetType == null) {
      player.m_5810_();
      return;
    }

    // An unlocked item comes off on the first cut tick, whatever its own resistance. A locked one
    // needs its lock resistance worn down to 0 first.
    ItemStack itemStack = BondageInventoryHelper.getItemStackFromSlot(
      player,
      targetType
    );
    if (itemStack.m_41619_()) {
      // Nothing equipped - clear target and stop
      state.clearKnifeCutTarget();
      player.m_5810_();
      return;
    }

    // Check if item is locked - locked items need their lock cut first
    boolean isLocked =
      itemStack.m_41720_() instanceof ILockable lockable &&
      lockable.isLocked(itemStack);

    // If not locked, the knife can cut it off directly
    if (!isLocked) {
      // Remove the item (cut off)
      I_Kidnapped kidnappedCap = KidnappedHelper.getKidnappedState(
        player
      );
      // Without a kidnapped state nothing is removed, yet the target is still cleared and the use
      // ends.
      if (kidnappedCap != null) {
        // Actually remove from equipment slot
        ItemStack removed = removeAccessory(kidnappedCap, targetType);
        if (!removed.m_41619_()) {
          // Drop the item
          kidnappedCap.kidnappedDropItem(removed);
          RenmeVioMod.LOGGER.info(
            "[GenericKnife] {} cut off unlocked {}",
            player.m_7755_().getString(), targetType
          );
        }
      }
      // Clear target so next one can be auto-selected
      state.clearKnifeCutTarget();
      player.m_5810_();
      return;
    }

    // For locked items, track cutting progress on the lock
    if (itemStack.m_41720_() instanceof ILockable) {
      ILockable lockable = (ILockable) itemStack.m_41720_();

      // Reduce lock resistance during cutting
      int currentResistance = lockable.getCurrentLockResistance(itemStack);
      // Clamped at 0. Lock resistance 12 at speed 5 goes 12, 7, 2, 0 and breaks on the third cut
      // tick.
      int newResistance = Math.max(0, currentResistance - cuttingSpeed);
      lockable.setCurrentLockResistance(itemStack, newResistance);

      RenmeVioMod.LOGGER.debug(
        "[GenericKnife] {} cutting {} lock: resistance {} -> {}",
        player.m_7755_().getString(), targetType, currentResistance, newResistance
      );

      // If resistance reaches 0, lock is broken
      if (newResistance <= 0) {
        // Unlock the item
        lockable.setLockedByKeyUUID(itemStack, null);
        // The item stays equipped but unlocked. A later use re-selects it through the cut order
        // and then removes it on its first tick.
        lockable.setLockable(itemStack, false);
        lockable.clearLockResistance(itemStack);
        lockable.setJammed(itemStack, false);

        // Clear target and stop
        state.clearKnifeCutTarget();
        player.m_5810_();

        RenmeVioMod.LOGGER.info(
          "[GenericKnife] {} cut through {} lock!",
          player.m_7755_().getString(), targetType
        );
      }
    }
  }

  /**
   * Remove an accessory from equipment.
   *
   * @return The removed ItemStack, or empty if none
   */
  private ItemStack removeAccessory(
    I_Kidnapped cap,
    BondageItemType type
  ) {
    // MITTENS is handled here even though use never auto-selects it. Null or empty slots fall
    // through to an empty stack.
    switch (type) {
      case COLLAR: {
        ItemStack collar = cap.getCurrentCollar();
        if (collar != null && !collar.m_41619_()) {
          cap.takeCollarOff();
          return collar;
        }
        break;
      }
      case GAG: {
        ItemStack gag = cap.getCurrentGag();
        if (gag != null && !gag.m_41619_()) {
          cap.takeGagOff();
          return gag;
        }
        break;
      }
      case BLINDFOLD: {
        ItemStack blindfold = cap.getCurrentBlindfold();
        if (blindfold != null && !blindfold.m_41619_()) {
          cap.takeBlindfoldOff();
          return blindfold;
        }
        break;
      }
      case EARPLUGS: {
        ItemStack earplugs = cap.getCurrentEarplugs();
        if (earplugs != null && !earplugs.m_41619_()) {
          cap.takeEarplugsOff();
          return earplugs;
        }
        break;
      }
      case MITTENS: {
        ItemStack mittens = cap.getCurrentMittens();
        if (mittens != null && !mittens.m_41619_()) {
          cap.takeMittensOff();
          return mittens;
        }
        break;
      }
      default:
        break;
    }
    return ItemStack.f_41583_;
  }

  /**
   * Find a knife in player's inventory (main hand, off hand, or main inventory).
   *
   * @param player the player to search
   * @return the knife ItemStack, or empty stack if none found
   */
  public static ItemStack findKnifeInInventory(Player player) {
    // Check main hand first
    ItemStack mainHand = player.m_21205_();
    // The search order is main hand, then off hand, then inventory slots by index, and the first
    // IKnife found is returned.
    if (mainHand.m_41720_() instanceof IKnife) {
      return mainHand;
    }

    // Check off hand
    ItemStack offHand = player.m_21206_();
    if (offHand.m_41720_() instanceof IKnife) {
      return offHand;
    }

    // Check main inventory
    for (
      int i = 0;
      i < player.m_150109_().m_6643_();
      i++
    ) {
      ItemStack stack = player.m_150109_().m_8020_(i);
      if (stack.m_41720_() instanceof IKnife) {
        return stack;
      }
    }

    return ItemStack.f_41583_;
  }
}
