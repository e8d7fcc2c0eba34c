package com.renmevio.remake.items;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcNeeds;
import com.renmevio.remake.personality.PersonalityState;
import com.renmevio.remake.personality.PersonalityType;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Debug Wand - Operator tool to cycle personality types on damsels.
 *
 * USAGE:
 * - Right-click on EntityDamsel: Cycle to next PersonalityType
 * - Shift + Right-click on EntityDamsel: Show personality status (no change)
 *
 * PERSONALITY CYCLE ORDER:
 * Declaration order of PersonalityType, wrapping around at the end.
 */
public class ItemDebugWand extends Item {

    /**
     * Constructor for ItemDebugWand.
     * Sets max stack size to 1 (tool-like item).
     */
    public ItemDebugWand() {
        super(new Item.Properties().m_41487_(1));
    }

    /**
     * Handle right-click on entity.
     *
     * Action depends on sneaking state:
     * - Sneaking: Show status message
     * - Not sneaking: Cycle personality type
     *
     * @param stack The ItemStack being used
     * @param player The player using the item
     * @param target The entity being interacted with
     * @param hand The hand holding the item
     * @return InteractionResult indicating success or failure
     */
    @Override
    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // Client-side: just accept the interaction
        if (player.m_9236_().m_5776_()) {
            // The client accepts without checking the target, so even non-damsel clicks succeed
            // client-side while the server returns FAIL.
            return InteractionResult.SUCCESS;
        }

        // Check target is a Damsel
        if (target instanceof EntityDamsel damsel) {
            PersonalityState state = damsel.getPersonalityState();

            if (state == null) {
                player.m_5661_(
                    Component.m_237113_(
                            "Damsel has no personality state!"
                        ).m_130940_(ChatFormatting.RED),
                    true
                );
                return InteractionResult.FAIL;
            }

            // Sneaking is read at click time and picks between read-only status and a personality
            // change.
            boolean isShift = player.m_6144_();

            if (isShift) {
                // Shift-click: Show status
                showStatus(damsel, state, player);
            } else {
                // Regular click: Cycle personality
                cyclePersonality(damsel, state, player);
            }

            return InteractionResult.SUCCESS;
        }

        // Target is not a Damsel
        player.m_5661_(
            Component.m_237113_(
                    "Target must be a Damsel!"
                ).m_130940_(ChatFormatting.RED),
            true
        );
        return InteractionResult.FAIL;
    }

    /**
     * Cycle to the next personality type.
     *
     * @param damsel The damsel to modify
     * @param state The personality state (for reference)
     * @param player The player using the wand
     */
    private void cyclePersonality(
        EntityDamsel damsel,
        PersonalityState state,
        Player player
    ) {
        // The current type is captured before the change, so the message and the log show the old
        // -> new pair.
        PersonalityType current = state.getPersonality();
        PersonalityType[] types = PersonalityType.values();

        // Find current index and calculate next
        int currentIndex = current.ordinal();
        // Wraps to the first declared type after the last. With 5 types, index 4 goes to (4 + 1) %
        // 5 = 0. This relies on ordinal matching the index in values().
        int nextIndex = (currentIndex + 1) % types.length;
        PersonalityType next = types[nextIndex];

        // Apply new personality
        damsel.setPersonalityType(next);

        // Feedback message
        player.m_5661_(
            Component.m_237113_("Personality: ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(
                    Component.m_237113_(
                        current.name()
                    ).m_130940_(ChatFormatting.GRAY)
                )
                .m_7220_(
                    Component.m_237113_(" -> ").m_130940_(
                        ChatFormatting.WHITE
                    )
                )
                .m_7220_(
                    Component.m_237113_(next.name()).m_130940_(
                        ChatFormatting.GOLD
                    )
                ),
            false
        );

        // Logged at info level on every cycle, so each change appears in the server log.
        RenmeVioMod.LOGGER.info(
            "[DebugWand] {} personality changed: {} -> {}",
            damsel.getDamselName(),
            current,
            next
        );
    }

    /**
     * Show personality and state status.
     *
     * @param damsel The damsel entity
     * @param state The personality state
     * @param player The player using the wand
     */
    private void showStatus(
        EntityDamsel damsel,
        PersonalityState state,
        Player player
    ) {
        // Empty line for spacing
        player.m_5661_(Component.m_237113_(""), false);

        // Header
        player.m_5661_(
            Component.m_237113_(
                "=== " + damsel.getDamselName() + " ==="
            ).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
            false
        );

        // Personality
        player.m_5661_(
            Component.m_237113_("Personality: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(
                    Component.m_237113_(
                        state.getPersonality().name()
                    ).m_130940_(ChatFormatting.YELLOW)
                ),
            false
        );

        // Mood with color coding
        float mood = state.getMood();
        // Above 60 is green, below 40 is red, and 40 to 60 inclusive is yellow. For example, 60.0
        // shows yellow and 60.5 shows green.
        ChatFormatting moodColor =
            mood > 60
            ? ChatFormatting.GREEN
            : mood < 40
            ? ChatFormatting.RED
            : ChatFormatting.YELLOW;
        // Rounded to a whole number with a literal percent sign, e.g. mood 72.6 shows "73%".
        player.m_5661_(
            Component.m_237113_("Mood: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(
                    Component.m_237113_(
                        String.format("%.0f%%", mood)
                    ).m_130940_(moodColor)
                ),
            false
        );

        // Needs
        NpcNeeds needs = state.getNeeds();
        // Hunger and rest are rounded to whole numbers, e.g. 49.5 may show as 50.
        player.m_5661_(
            Component.m_237113_("Needs: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(
                    Component.m_237113_(
                        String.format(
                            "Hunger:%.0f Rest:%.0f",
                            needs.getHunger(),
                            needs.getRest()
                        )
                    ).m_130940_(ChatFormatting.WHITE)
                ),
            false
        );

        // State
        player.m_5661_(
            Component.m_237113_("State: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(
                    Component.m_237113_(
                        (damsel.isRenmeVio() ? "TIED " : "") +
                            (damsel.isGagged() ? "GAGGED " : "") +
                            (damsel.isBlindfolded() ? "BLIND " : "") +
                            (damsel.hasCollar() ? "COLLARED " : "") +
                            (damsel.isSitting() ? "SIT " : "") +
                            (damsel.isKneeling() ? "KNEEL " : "")
                    ).m_130940_(ChatFormatting.RED)
                ),
            false
        );
    }

    /**
     * Add tooltip lines to the item.
     *
     * @param stack The ItemStack
     * @param level The world (can be null)
     * @param tooltip List to add tooltip lines to
     * @param flag Tooltip flag (advanced info, etc.)
     */
    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level level,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        // The tooltip is static and doesn't depend on the stack.
        tooltip.add(
            Component.m_237113_(
                "Debug tool for Personality System"
            ).m_130940_(ChatFormatting.GRAY)
        );
        tooltip.add(Component.m_237113_(""));
        tooltip.add(
            Component.m_237113_(
                "Right-click: Cycle Personality"
            ).m_130940_(ChatFormatting.GREEN)
        );
        tooltip.add(
            Component.m_237113_(
                "Shift + Right-click: Show Status"
            ).m_130940_(ChatFormatting.YELLOW)
        );
        tooltip.add(Component.m_237113_(""));
        tooltip.add(
            Component.m_237113_(
                "OP Item - Testing Only"
            ).m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC)
        );
    }

    /**
     * Debug wand has enchantment glint to indicate special item.
     *
     * @param stack The ItemStack
     * @return true (always has glint)
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        // Unconditional, unlike the command wand, whose glint depends on selection mode.
        return true;
    }
}
