package com.renmevio.remake.core;

import com.renmevio.remake.entities.NpcInventoryMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for custom menu types in RenmeVio Remake.
 */
public class ModMenuTypes {

    /**
     * Menu ids live under the "renmevio" namespace, e.g. "renmevio:npc_inventory".
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "renmevio");

    /**
     * NPC inventory menu.
     */
    public static final RegistryObject<MenuType<NpcInventoryMenu>> NPC_INVENTORY =
            MENUS.register("npc_inventory",
                    () -> IForgeMenuType.create(NpcInventoryMenu::createClientMenu));
}
