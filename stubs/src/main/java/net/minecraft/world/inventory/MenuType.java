// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.MenuType) with Forge's IForgeMenuType.create(id, inv, buf).
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    /** GENERIC_9x3 */
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>(ChestMenu::new);
    /** GENERIC_3x3 */
    public static final MenuType<DispenserMenu> f_39963_ = new MenuType<>(DispenserMenu::new);
    /** FURNACE */
    public static final MenuType<FurnaceMenu> f_39970_ = new MenuType<>(FurnaceMenu::new);
    /** ANVIL */
    public static final MenuType<AnvilMenu> f_39964_ = new MenuType<>(AnvilMenu::new);

    private final MenuSupplier<T> constructor;

    /** Plain constructor (vanilla also takes a FeatureFlagSet). */
    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** create(id, inventory) */
    public T m_39985_(int containerId, Inventory inventory) {
        return constructor.m_39994_(containerId, inventory);
    }

    /** Forge: create(id, inventory, extraData); factories taking the buffer get it, others ignore it. */
    public T create(int containerId, Inventory inventory, @Nullable FriendlyByteBuf extraData) {
        if (constructor instanceof net.minecraftforge.network.IContainerFactory<T> factory) {
            return factory.create(containerId, inventory, extraData);
        }
        return m_39985_(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create */
        T m_39994_(int containerId, Inventory inventory);
    }
}
