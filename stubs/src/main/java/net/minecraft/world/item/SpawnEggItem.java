// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.SpawnEggItem): only what the stand-in and Forge's egg use.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    @Nullable
    private final EntityType<?> defaultType;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = type;
    }

    /** getType(tag) */
    public EntityType<?> m_43228_(@Nullable CompoundTag tag) { return getDefaultType(); }

    /** useOn: spawns the egg's entity on the clicked face (a mob after Forge's FinalizeSpawn, unless that cancels it). */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = context.m_43722_();
        EntityType<?> type = m_43228_(stack.m_41783_());
        if (type == null) return InteractionResult.FAIL;
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        Entity entity = type.m_20615_(level);
        if (entity == null) return InteractionResult.FAIL;
        entity.m_7678_(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, context.m_7074_() + 180.0F, 0.0F);
        if (entity instanceof Mob mob && level instanceof net.minecraft.server.level.ServerLevel server
                && !Mob.finalizeSpawnWithForge(mob, server, net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, null, stack.m_41783_())) {
            return InteractionResult.CONSUME;
        }
        level.m_7967_(entity);
        stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    /** Plain helper: the type given at construction (Forge's egg supplies its own lazily). */
    @Nullable
    protected EntityType<?> getDefaultType() { return defaultType; }
}
