package com.renmevio.remake.items;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * ITEM: Chloroform Bottle — soaks a rag when used with a Rag in the offhand.
 *
 * <p>Right-click with a Rag in the offhand to fill it with chloroform.
 * Each use costs one durability and the Rag becomes wet.
 * Max durability of 9 uses (then the bottle breaks).</p>
 *
 * @see ItemRag
 */
public class ItemChloroformBottle extends Item {

    public ItemChloroformBottle() {
        super(new Item.Properties().m_41487_(1).m_41503_(9));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack bottle = player.m_21120_(hand);

        // Only main hand
        if (hand != InteractionHand.MAIN_HAND) {
            // Off-hand use is refused here, and the break callback below relies on that.
            return InteractionResultHolder.m_19098_(bottle);
        }

        ItemStack offhandItem = player.m_21120_(InteractionHand.OFF_HAND);

        // Must have a rag in the offhand
        if (offhandItem.m_41619_() || !(offhandItem.m_41720_() instanceof ItemRag)) {
            if (!level.f_46443_) {
                SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                        "Hold a rag in your offhand to soak it");
            }
            return InteractionResultHolder.m_19098_(bottle);
        }

        // The wetness check, soaking and durability cost run only when f_46443_ is false.
        // Otherwise they are skipped and the final result is returned, even for a rag that is
        // already wet.
        if (!level.f_46443_) {
            // Check if rag is already wet
            if (ItemRag.isWet(offhandItem)) {
                SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.INFO,
                        "The rag is already soaked with chloroform");
                return InteractionResultHolder.m_19098_(bottle);
            }

            // Soak the rag
            ItemRag.soak(offhandItem, ItemRag.getDefaultWetTime());

            // Consume durability
            bottle.m_41622_(1, player, p -> p.m_21190_(InteractionHand.MAIN_HAND));

            // Sound
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11769_,
                    SoundSource.PLAYERS, 1.0f, 1.0f);

            // The rag was soaked before the durability cost, so the last use still wets it when
            // the bottle breaks. The break callback names MAIN_HAND, which holds only because
            // off-hand use returned early.
            SystemMessageManager.sendToPlayer(player, SystemMessageManager.MessageCategory.RAG_SOAKED);


            RenmeVioMod.LOGGER.info("[ItemChloroformBottle] {} soaked rag with chloroform",
                    player.m_7755_().getString());
        }

        return InteractionResultHolder.m_19090_(bottle);
    }
}
