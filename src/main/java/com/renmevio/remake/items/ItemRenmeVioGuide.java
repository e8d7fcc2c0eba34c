package com.renmevio.remake.items;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Tied UP! Guide - A special item that gives Patchouli's guide book when
 * right-clicked.
 *
 * <p>
 * When a player right-clicks with this item, it consumes the item and
 * gives them a Patchouli guide_book with the renmevio:guide book.
 */
public class ItemRenmeVioGuide extends Item {

    public ItemRenmeVioGuide() {
        super(new Item.Properties().m_41487_(1)); // Stack size 1
    }

    @Override
    @NotNull
    public InteractionResultHolder<ItemStack>
    m_7203_(
        @NotNull Level level,
        @NotNull Player player,
        @NotNull InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        // All the work happens on the server. The client goes straight to the final return.
        if (!level.m_5776_()) {
            // Check if Patchouli is loaded
            if (!ModList.get().isLoaded("patchouli")) {
                // Without Patchouli, the use fails and the guide item is kept.
                player.m_5661_(
                    Component.m_237113_(
                        "§cPatchouli is not installed! Install it to use this guide."
                    ),
                    false
                );
                return InteractionResultHolder.m_19100_(stack);
            }

            // Create Patchouli guide book
            Item guideBookItem = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.fromNamespaceAndPath(
                    "patchouli",
                    "guide_book"
                )
            );
            // A null lookup also fails the use and keeps the guide.
            if (guideBookItem == null) {
                player.m_5661_(
                    Component.m_237113_(
                        "§cFailed to find Patchouli guide_book item."
                    ),
                    false
                );
                return InteractionResultHolder.m_19100_(stack);
            }

            // The book is built and handed out before the guide is consumed, so either failure
            // above keeps the guide.
            ItemStack guideBook = new ItemStack(guideBookItem);
            CompoundTag nbt = new CompoundTag();
            // This tag selects which Patchouli book the generic guide_book item opens.
            nbt.m_128359_("patchouli:book", "renmevio:guide");
            guideBook.m_41751_(nbt);

            // Give or drop the guide book to player
            if (!player.m_150109_().m_36054_(guideBook)) {
                // With a full inventory, the book is dropped at the player instead of being lost.
                player.m_36176_(guideBook, false);
            }

            // Consume the Tied UP! Guide item
            stack.m_41774_(1);

            // true shows the message above the hotbar rather than in chat.
            player.m_5661_(
                Component.m_237113_(
                    "§aReceived RenmeVio! Guide Book!"
                ),
                true
            );
        }

        return InteractionResultHolder.m_19096_(stack);
    }
}
