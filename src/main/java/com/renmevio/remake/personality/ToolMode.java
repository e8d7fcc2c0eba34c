package com.renmevio.remake.personality;

import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;

/**
 * ToolMode - Modes d'outils pour les NPCs
 *
 * Mode dynamique basé sur l'item tenu en main.
 *
 * PASSIVE - Pas d'action (défaut)
 * ATTACK - Épée
 * MINING - Pioche
 * WOODCUTTING - Hache
 * CAPTURE - Item de bondage de type BIND
 */
public enum ToolMode {
    /**
     * Constant names feed getTranslationKey, so renaming one changes its key.
     */
    PASSIVE,
    ATTACK,
    MINING,
    WOODCUTTING,
    CAPTURE;

    /**
     * Determine le mode a partir d'un item en main.
     */
    public static ToolMode fromItem(ItemStack mainHand) {
        if (mainHand.m_41619_())
            return PASSIVE;

        Item item = mainHand.m_41720_();

        // Checks run in order, and the first matching item class wins.
        if (item instanceof SwordItem)
            return ATTACK;
        if (item instanceof PickaxeItem)
            return MINING;
        if (item instanceof AxeItem)
            return WOODCUTTING;

            // BIND items trigger capture mode
            if (item instanceof IBondageItem bondageItem &&
                    bondageItem.getBondageType() == BondageItemType.BIND) {
                // Only BIND bondage items trigger capture; other bondage types fall through to
                // PASSIVE.
                return CAPTURE;
            }

        return PASSIVE;
    }

    /**
     * Obtenir la clé de traduction du mode.
     */
    public String getTranslationKey() {
        // WOODCUTTING, for example, gives "toolmode.woodcutting".
        return "toolmode." + name().toLowerCase();
    }
}
