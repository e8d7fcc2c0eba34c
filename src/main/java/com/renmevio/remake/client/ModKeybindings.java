package com.renmevio.remake.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.client.gui.screens.AdjustmentScreen;
import com.renmevio.remake.client.gui.screens.BondageInventoryScreen;
import com.renmevio.remake.client.gui.screens.SlaveManagementScreen;
import com.renmevio.remake.client.gui.screens.StruggleChoiceScreen;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.action.PacketForceSeatModifier;
import com.renmevio.remake.network.action.PacketStruggle;
import com.renmevio.remake.network.action.PacketTighten;
import com.renmevio.remake.network.bounty.PacketRequestBounties;
import com.renmevio.remake.network.minigame.PacketStruggleMiniGameStart;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public class ModKeybindings {

    /**
     * One translation key groups all the mod's bindings in the controls menu.
     */
    private static final String CATEGORY = "key.categories.renmevio";

    // Struggle key : R
    public static final KeyMapping STRUGGLE_KEY = new KeyMapping(
        "key.renmevio.struggle",
        InputConstants.Type.KEYSYM,
        82,
        CATEGORY
    );

    // NOTE: Directional struggle keys use Minecraft's default movement keys
    // - W (forward) = slot 0
    // - A (strafe left) = slot 1
    // - S (backward) = slot 2
    // - D (strafe right) = slot 3

    // Open Adjustment Screen : K
    public static final KeyMapping ADJUSTMENT_KEY = new KeyMapping(
        "key.renmevio.adjustment_screen",
        InputConstants.Type.KEYSYM,
        75,
        CATEGORY
    );

    /**
     * Open Inventory Screen : J
     * Opens the master inventory to view/equip all bondage items.
     */
    public static final KeyMapping INVENTORY_KEY = new KeyMapping(
        "key.renmevio.bondage_inventory",
        InputConstants.Type.KEYSYM,
        74,
        CATEGORY
    );

    /**
     * Open Slave Management Screen : L
     * Owner-only: manages and controls bound slaves.
     */
    public static final KeyMapping SLAVE_MANAGEMENT_KEY = new KeyMapping(
        "key.renmevio.slave_management",
        InputConstants.Type.KEYSYM,
        76,
        CATEGORY
    );

    /**
     * Open Bounty Screen : B
     * Requests the bounty list from the server.
     */
    public static final KeyMapping BOUNTY_KEY = new KeyMapping(
        "key.renmevio.bounties",
        InputConstants.Type.KEYSYM,
        66,
        CATEGORY
    );

    /**
     * Force Seat / Kneel : Left Alt
     * Forces the player to stay in seated/kneeling pose while held.
     */
    public static final KeyMapping FORCE_SEAT_KEY = new KeyMapping(
        "key.renmevio.force_seat",
        InputConstants.Type.KEYSYM,
        342,
        CATEGORY
    );

    /**
     * Tighten bind : T
     * Allows player to tighten their bind.
     */
    public static final KeyMapping TIGHTEN_KEY = new KeyMapping(
        "key.renmevio.tighten",
        InputConstants.Type.KEYSYM,
        84,
        CATEGORY
    );

    // Track Force Seat state to only send changes
    private static boolean lastForceSeatState = false;

    // Track if Force Seat is currently held
    public static boolean isForceSeatPressed() {
        // Reports whether the key is held right now, not whether it was clicked, so holding it
        // keeps this true on every tick.
        return FORCE_SEAT_KEY.m_90857_();
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(STRUGGLE_KEY);
        // Directional struggle uses Minecraft's default movement keys (W/A/S/D)
        // No need to register custom keys
        event.register(ADJUSTMENT_KEY);
        event.register(INVENTORY_KEY);
        event.register(SLAVE_MANAGEMENT_KEY);
        event.register(BOUNTY_KEY);
        event.register(FORCE_SEAT_KEY);
        event.register(TIGHTEN_KEY);
        // The count is a literal. Change it whenever a register call is added or removed.
        RenmeVioMod.LOGGER.info("Registered {} keybindings", 7);
    }

    // ================================================================
    // DIRECTIONAL STRUGGLE - Uses Minecraft default movement keys
    // ================================================================

    /**
     * Get the KeyMapping for a struggle direction.
     * Maps directional slots to Minecraft's default movement keys.
     *
     * @param direction 0=W (forward), 1=A (left), 2=S (back), 3=D (right)
     * @return The corresponding KeyMapping, or null if invalid
     */
    public static KeyMapping getStruggleDirectionKey(int direction) {
        Minecraft mc = Minecraft.m_91087_();
        // Before options exist there is no key to return. Callers get null, the same as for an
        // out-of-range slot.
        if (mc.f_91066_ == null) return null;

        return switch (direction) {
            case 0 -> mc.f_91066_.f_92085_;      // W - forward
            case 1 -> mc.f_91066_.f_92086_;      // A - strafe left
            case 2 -> mc.f_91066_.f_92087_;      // S - backward
            case 3 -> mc.f_91066_.f_92088_;      // D - strafe right
            default -> null;
        };
    }

    /**
     * Check if a key code matches any struggle direction key.
     *
     * @param keyCode The GLFW key code from an input event
     * @return Direction slot (0-3) or -1 if not a struggle direction key
     */
    public static int getStruggleDirectionFromKeyCode(int keyCode) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_ == null) return -1;

        // Checked in slot order 0 to 3. If two movement keys share a code, the lower slot wins.
        if (mc.f_91066_.f_92085_.m_90832_(keyCode, 0)) return 0;
        if (mc.f_91066_.f_92086_.m_90832_(keyCode, 0)) return 1;
        if (mc.f_91066_.f_92087_.m_90832_(keyCode, 0)) return 2;
        if (mc.f_91066_.f_92088_.m_90832_(keyCode, 0)) return 3;
        return -1;
    }

    /**
     * Get human-readable key name for a struggle direction.
     *
     * @param direction 0-3
     * @return Key name like "W", "A", "S", "D"
     */
    public static String getStruggleDirectionKeyName(int direction) {
        KeyMapping key = getStruggleDirectionKey(direction);
        if (key == null) return "?";
        // Any slot outside 0 to 3 shows "?". Otherwise the bound key's display name is
        // upper-cased, so a rebound key shows its new name.
        return key.m_90863_().getString().toUpperCase();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each key is handled once per client tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // With no player or level, nothing runs. Force-seat changes are not tracked or sent until
        // both exist.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Track Force Seat state changes
        boolean currentForceSeatState = isForceSeatPressed();
        // Only changes are sent. Pressing and releasing sends true and then false, and holding the
        // key sends nothing more.
        if (currentForceSeatState != lastForceSeatState) {
            lastForceSeatState = currentForceSeatState;
            ModNetwork.sendToServer(new PacketForceSeatModifier(currentForceSeatState));
        }

        // Struggle key consumer
        while (STRUGGLE_KEY.m_90859_()) {
            // The loop drains every click queued since the last tick, so several quick presses
            // each get handled.
            handleStruggleKey();
        }

        // Open AdjustmentScreen with K
        while (ADJUSTMENT_KEY.m_90859_()) {
            // A click made while any screen is open is still consumed by the loop. It is dropped,
            // not kept for later.
            if (mc.f_91080_ == null && AdjustmentScreen.canOpen()) {
                mc.m_91152_(new AdjustmentScreen());
                RenmeVioMod.LOGGER.debug(
                    "[CLIENT] Adjustment key pressed - opening screen"
                );
            }
        }

        // Open Bondage Inventory with J
        while (INVENTORY_KEY.m_90859_()) {
            if (mc.f_91080_ == null && BondageInventoryScreen.canOpen()) {
                mc.m_91152_(new BondageInventoryScreen());
                RenmeVioMod.LOGGER.debug(
                    "[CLIENT] Inventory key pressed - opening screen"
                );
            }
        }

        // Open Slave Management Screen with L (Owner only)
        while (SLAVE_MANAGEMENT_KEY.m_90859_()) {
            if (mc.f_91080_ == null && SlaveManagementScreen.shouldShow()) {
                mc.m_91152_(new SlaveManagementScreen());
                RenmeVioMod.LOGGER.debug(
                    "[CLIENT] Slave management key pressed - opening screen"
                );
            }
        }

        // Request bounties with B
        while (BOUNTY_KEY.m_90859_()) {
            // Only request if no other screen is open
            if (mc.f_91080_ == null) {
                // Send packet to request bounties from server
                ModNetwork.sendToServer(new PacketRequestBounties());
                // Each queued click with no screen open sends its own request, so repeated presses
                // send repeated packets.
                RenmeVioMod.LOGGER.debug(
                    "[CLIENT] Bounty key pressed - requesting bounty list"
                );
            }
        }

        // Tighten bind with T
        while (TIGHTEN_KEY.m_90859_()) {
            if (mc.f_91080_ == null) {
                // Same rule as the bounty key: one packet per click, and none while a screen is
                // open.
                ModNetwork.sendToServer(new PacketTighten());
                RenmeVioMod.LOGGER.debug(
                    "[CLIENT] Tighten key pressed - sending tighten request"
                );
            }
        }
    }

    private static void handleStruggleKey() {
        // Re-reads player and screen because this is also reached per queued click, not only once
        // per tick.
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;

        // Don't open if there is no player or a screen is already open
        if (player == null || mc.f_91080_ != null) return;

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) return;

        // If tied up, use the mini-game or the direct struggle, depending on config
        if (state.isRenmeVio()) {
            // The setting chooses which single packet a tied player sends per press. The two
            // packets are never sent together.
            if (ModConfig.SERVER.struggleMiniGameEnabled.get()) {
                // Start mini-game
                ModNetwork.sendToServer(new PacketStruggleMiniGameStart());
                RenmeVioMod.LOGGER.debug(
                    "[CLIENT] Struggle key pressed - starting struggle mini-game"
                );
            } else {
                // Legacy: Direct struggle without mini-game
                ModNetwork.sendToServer(new PacketStruggle());
                RenmeVioMod.LOGGER.debug(
                    "[CLIENT] Struggle key pressed - legacy struggle against bind"
                );
            }
            // A tied player never reaches the accessory check, even if accessories are locked.
            return;
        }

        // If not tied, check if any accessory is locked
        boolean hasLockedAccessories = hasAnyLockedAccessory(player);

        // The choice screen opens only when something is locked. Otherwise the player just gets
        // the grey "nothing" message.
        if (hasLockedAccessories) {
            // Open StruggleChoiceScreen
            mc.m_91152_(new StruggleChoiceScreen(state));
            RenmeVioMod.LOGGER.debug(
                "[CLIENT] Struggle key pressed - opening struggle choice screen"
            );
        } else {
            // Nothing to struggle, show message
            player.m_5661_(
                Component.m_237115_("renmevio.struggle.nothing")
                    .m_130940_(ChatFormatting.GRAY),
                true
            );
            RenmeVioMod.LOGGER.debug(
                "[CLIENT] Struggle key pressed - nothing to struggle"
            );
        }
    }

    /**
     * Check if player has at least one locked accessory (gag, blindfold, earplugs, collar, clothes, mittens).
     */
    private static boolean hasAnyLockedAccessory(Player player) {
        // BIND is left out because a tied player has already returned above.
        BondageItemType[] accessoryTypes = {
            BondageItemType.GAG,
            BondageItemType.BLINDFOLD,
            BondageItemType.EARPLUGS,
            BondageItemType.COLLAR,
            BondageItemType.CLOTHES,
            BondageItemType.MITTENS
        };

        for (BondageItemType type : accessoryTypes) {
            ItemStack stack =
                BondageInventoryHelper.getItemStackFromSlot(player, type);
            // Empty slots and items that are not ILockable never count. The first locked item
            // found returns true.
            if (
                !stack.m_41619_() &&
                stack.m_41720_() instanceof ILockable lockable &&
                lockable.isLocked(stack)
            ) {
                return true;
            }
        }

        return false;
    }
}
