// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParams): only what the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Declares only five parameters; the game's class has more, such as the killer entity, damage
 * source and explosion radius.
 */
public final class LootContextParams {
    private LootContextParams() {}

    /** THIS_ENTITY */
    public static final LootContextParam<Entity> f_81455_ = create("this_entity");
    /** ORIGIN */
    public static final LootContextParam<Vec3> f_81460_ = create("origin");
    /** BLOCK_STATE */
    public static final LootContextParam<BlockState> f_81461_ = create("block_state");
    /** BLOCK_ENTITY */
    public static final LootContextParam<BlockEntity> f_81462_ = create("block_entity");
    /** TOOL */
    public static final LootContextParam<ItemStack> f_81463_ = create("tool");

    private static <T> LootContextParam<T> create(String id) {
        return new LootContextParam<>(new ResourceLocation("minecraft", id));
    }
}
