/*
 * Registers one creative-mode tab and fills it with the mod's items in a fixed order. The tab's
 * title comes from a translation key and its icon from the rope bind. Its contents come from a
 * display callback that walks the bind, gag and blindfold variant enums, adding each base item
 * followed by the colored stacks the filters accept. Single items and the earplug, mitten and
 * knife variant lists come next, and blocks come last. Every entry is read through a registry
 * handle, so the callback can only produce its list after item and block registration has
 * finished.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.entities.KidnapperItemSelector;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.EarplugsVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.ItemColor;
import com.renmevio.remake.items.base.KnifeVariant;
import com.renmevio.remake.items.base.MittensVariant;
import com.renmevio.remake.v2.V2Items;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registration state; nothing in it needs an instance.
 */
public class ModCreativeTabs {

    /**
     * The namespace must match the one used by ModItems.ITEMS, so the tab is registered as
     * renmevio:renmevio_tab next to the items it lists. The entries take effect only once this
     * register is attached to the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "renmevio");

    /**
     * Calling register here is what adds the tab. The supplier, the icon lambda and the display
     * callback inside it run later, when the registry builds the tab and fills its contents.
     */
    @SuppressWarnings("unused")
    public static final RegistryObject<CreativeModeTab> RENMEVIO_TAB = CREATIVE_MODE_TABS.register("renmevio_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.renmevio"))
                    .m_257737_(() -> new ItemStack(ModItems.getBind(BindVariant.ROPES)))
                    .m_257501_((parameters, output) -> {
                        // === BINDS (variant by variant, color by color) ===
                        for (BindVariant variant : BindVariant.values()) {
                            // The plain variant item goes in first so each variant's colored
                            // stacks sit right after it. Only one item is registered per variant,
                            // so colors exist only as stack data built by createBind and are added
                            // as stacks rather than items.
                            output.m_246326_(ModItems.getBind(variant));

                            // Colored variants for this bind type
                            if (variant.supportsColor()) {
                                for (ItemColor color : ItemColor.values()) {
                                    // Both tests must pass. Special colors are allowed only for
                                    // DUCT_TAPE, so a special color paired with ROPES is skipped
                                    // even if isColorValidForBind would accept it. Non-special
                                    // colors still depend on the selector's per-variant check.
                                    if ((!color.isSpecial() || variant == BindVariant.DUCT_TAPE) &&
                                            KidnapperItemSelector.isColorValidForBind(color, variant)) {
                                        output.m_246342_(KidnapperItemSelector.createBind(variant, color));
                                    }
                                }
                            }
                        }

                        // === GAGS (variant by variant, color by color) ===
                        for (GagVariant variant : GagVariant.values()) {
                            output.m_246326_(ModItems.getGag(variant));

                            // Colored variants
                            if (variant.supportsColor()) {
                                for (ItemColor color : ItemColor.values()) {
                                    // Same rule as binds, with TAPE_GAG as the only gag variant
                                    // that may show special colors.
                                    if ((!color.isSpecial() || variant == GagVariant.TAPE_GAG) &&
                                            KidnapperItemSelector.isColorValidForGag(color, variant)) {
                                        output.m_246342_(KidnapperItemSelector.createGag(variant, color));
                                    }
                                }
                            }
                        }

                        // === BLINDFOLDS (variant by variant, color by color) ===
                        for (BlindfoldVariant variant : BlindfoldVariant.values()) {
                            output.m_246326_(ModItems.getBlindfold(variant));

                            // Colored variants for this blindfold type
                            if (variant.supportsColor()) {
                                for (ItemColor color : ItemColor.values()) {
                                    // Blindfolds have no exception, so no blindfold variant ever
                                    // lists a special color here.
                                    if (!color.isSpecial() &&
                                            KidnapperItemSelector.isColorValidForBlindfold(color, variant)) {
                                        output.m_246342_(KidnapperItemSelector.createBlindfold(variant, color));
                                    }
                                }
                            }
                        }

                        // Hood
                        output.m_246326_(ModItems.HOOD.get());
                        // The 3D ball gag is a separate registered item, not a GagVariant, so the
                        // gag loop above never reaches it and it has to be listed by hand.
                        output.m_246326_(ModItems.BALL_GAG_3D.get());

                        // === HEADSET GAGS ===
                        output.m_246326_(ModItems.MEDICAL_GAG.get());

                        // === CLOTHES ===
                        output.m_246326_(ModItems.CLOTHES.get());

                        // === EQUIPMENT ===
                        output.m_246326_(ModItems.CLASSIC_COLLAR.get());
                        // Listing order here is the display order. Items registered in ModItems
                        // but not named in this callback, such as SHOCK_COLLAR_AUTO, TASER,
                        // DEBUG_WAND, ADMIN_WAND and CELL_KEY, do not appear in this tab.
                        output.m_246326_(ModItems.CHOKE_COLLAR.get());
                        output.m_246326_(ModItems.SHOCK_COLLAR.get());
                        output.m_246326_(ModItems.GPS_COLLAR.get());

                        // === ADDONS (Earplugs, Mittens, Knives) ===
                        // Earplugs
                        for (EarplugsVariant variant : EarplugsVariant.values()) {
                            // values() returns constants in declaration order, so reordering an
                            // enum's constants reorders these entries in the tab.
                            output.m_246326_(ModItems.getEarplugs(variant));
                        }
                        // Mittens
                        for (MittensVariant variant : MittensVariant.values()) {
                            output.m_246326_(ModItems.getMittens(variant));
                        }
                        // Knives
                        for (KnifeVariant variant : KnifeVariant.values()) {
                            output.m_246326_(ModItems.getKnife(variant));
                        }

                        // === TOOLS ===
                        output.m_246326_(ModItems.WHIP.get());
                        output.m_246326_(ModItems.PADDLE.get());
                        output.m_246326_(ModItems.SHOCKER_CONTROLLER.get());
                        output.m_246326_(ModItems.GPS_LOCATOR.get());
                        output.m_246326_(ModItems.COLLAR_KEY.get());
                        output.m_246326_(ModItems.LOCKPICK.get());
                        output.m_246326_(ModItems.COMMAND_WAND.get());

                        // === CHLOROFORM ===
                        output.m_246326_(ModItems.CHLOROFORM_BOTTLE.get());
                        output.m_246326_(ModItems.RAG.get());

                        // === MASTER KEYS & PADLOCKS ===
                        output.m_246326_(ModItems.PADLOCK.get());
                        output.m_246326_(ModItems.MASTER_KEY.get());

                        // === TOKENS & ROPE ARROW ===
                        output.m_246326_(ModItems.ROPE_ARROW.get());
                        output.m_246326_(ModItems.TOKEN.get());

                        // === SPAWN EGGS ===
                        output.m_246326_(ModItems.DAMSEL_SPAWN_EGG.get());

                        // === GUIDE ===
                        output.m_246326_(ModItems.RENMEVIO_GUIDE.get());

                        // === BLOCKS ===
                        output.m_246326_(ModBlocks.PADDED_BLOCK.get());
                        // Blocks are passed as their registry handles and accepted as item-likes,
                        // so each block listed needs a matching block item to show up as a tab
                        // entry.
                        output.m_246326_(ModBlocks.PADDED_SLAB.get());
                        output.m_246326_(ModBlocks.PADDED_STAIRS.get());
                        output.m_246326_(ModBlocks.ROPE_TRAP.get());
                        output.m_246326_(ModBlocks.KIDNAP_BOMB.get());
                        output.m_246326_(ModBlocks.TRAPPED_CHEST.get());
                        output.m_246326_(ModBlocks.CELL_DOOR.get());
                        output.m_246326_(ModBlocks.CELL_CORE.get());
                        // The pet entries come from V2Items, a register separate from ModItems and
                        // ModBlocks. They still belong in this tab and share the same requirement
                        // that their registration has run first.
                        output.m_246326_(V2Items.PET_BOWL.get());
                        output.m_246326_(V2Items.PET_BED.get());
                        output.m_246326_(V2Items.PET_CAGE.get());
                    })
                    .m_257652_());
}
