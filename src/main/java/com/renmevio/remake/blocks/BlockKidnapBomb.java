package com.renmevio.remake.blocks;

import com.renmevio.remake.blocks.entity.KidnapBombBlockEntity;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapBomb;
import com.renmevio.remake.util.BondageItemLoaderUtility;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Block for the kidnap bomb with BlockEntity support for bondage item storage.
 *
 * <p>When ignited, spawns an EntityKidnapBomb carrying the bomb's stored
 * bondage items.</p>
 *
 * <p>Right-clicking with a loadable bondage item in the main hand loads it
 * into the bomb. Flint and steel or a fire charge ignites it.</p>
 */
public class BlockKidnapBomb extends TntBlock implements EntityBlock, ICanBeLoaded {

    public BlockKidnapBomb() {
        super(
            BlockBehaviour.Properties.m_284310_() // of
                .m_60978_(0.0f) // strength
                .m_60918_(SoundType.f_56740_) // sound
                .m_278183_() // instrument
        );
    }

    // ========== BLOCKENTITY ==========

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new KidnapBombBlockEntity(pos, state);
    }

    /**
     * Get the bomb BlockEntity at a position.
     */
    @Nullable
    public KidnapBombBlockEntity getBombEntity(BlockGetter level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof KidnapBombBlockEntity bomb ? bomb : null;
    }

    // ========== IGNITION ==========

    /**
     * Called when TNT is ignited by vanilla means (flint & steel, fire, etc.).
     * Override to spawn our custom EntityKidnapBomb instead of vanilla TNT.
     */
    @Override
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, @Nullable Direction face, @Nullable LivingEntity igniter) {
        // bombTile may be null when no bomb block entity is present. It is passed on to explode
        // unchanged.
        if (!level.f_46443_) {
            KidnapBombBlockEntity bombTile = getBombEntity(level, pos);
            explode(level, pos, bombTile, igniter);
        }
    }

    /**
     * Called when the block is caught in another explosion. Spawns our custom
     * EntityKidnapBomb with the stored items before the block is removed.
     */
    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.f_46443_) {
            explode(level, pos, getBombEntity(level, pos), explosion.m_252906_());
        }
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * Spawn the EntityKidnapBomb which handles the actual explosion logic.
     */
    public void explode(Level level, BlockPos pos, @Nullable KidnapBombBlockEntity bombTile, @Nullable LivingEntity igniter) {
        // The entity spawns centred on the block horizontally, at the block's bottom y. Callers
        // need not check the side themselves.
        if (!level.f_46443_) {
            // Spawn our custom EntityKidnapBomb
            EntityKidnapBomb entity = new EntityKidnapBomb(level,
                pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                igniter, bombTile);
            level.m_7967_(entity);
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0f, 1.0f); // TNT primed sound
            level.m_142346_(igniter, GameEvent.f_157776_, pos);

            RenmeVioMod.LOGGER.info("[BlockKidnapBomb] Bomb primed at {} by {}",
                pos, igniter != null ? igniter.m_7755_().getString() : "unknown");
        }
    }

    // ========== INTERACTION ==========

    @Override
    public InteractionResult m_6227_(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        ItemStack heldItem = player.m_21120_(hand);

        // Allow flint & steel and fire charge for ignition - delegate to parent (TntBlock)
        if (heldItem.m_150930_(Items.f_42409_) || heldItem.m_150930_(Items.f_42613_)) {
            return super.m_6227_(state, level, pos, player, hand, hit);
        }

        // Only the main hand loads items
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        // Regular RMB with empty hand: no action
        if (heldItem.m_41619_()) {
            return InteractionResult.PASS;
        }

        // Try to load the item
        if (!BondageItemLoaderUtility.isLoadableBondageItem(heldItem)) {
            return InteractionResult.PASS;
        }

        // The client reports success once the item is loadable. Whether loading actually succeeds
        // is only decided on the server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        KidnapBombBlockEntity bomb = getBombEntity(level, pos);
        if (bomb == null) {
            return InteractionResult.PASS;
        }

        // A failed load returns PASS and sends no message.
        if (BondageItemLoaderUtility.loadItemIntoHolder(bomb, heldItem, player)) {
            SystemMessageManager.sendToPlayer(player,
                "Item loaded into bomb", ChatFormatting.YELLOW);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    // ========== LOOT ==========

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        BlockEntity be = params.m_287159_(LootContextParams.f_81462_);
        ItemStack stack = new ItemStack(this);

        if (be instanceof KidnapBombBlockEntity bomb) {
            // Bondage data is attached under BlockEntityTag only when something was written. An
            // empty bomb drops a plain stack, so it stacks with fresh bombs.
            CompoundTag beTag = new CompoundTag();
            bomb.writeBondageData(beTag);
            if (!beTag.m_128456_()) {
                stack.m_41700_("BlockEntityTag", beTag);
            }
        }

        return List.of(stack);
    }

    // ========== TOOLTIP ==========

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("block.renmevio.kidnap_bomb.desc")
            .m_130940_(ChatFormatting.GRAY));

        CompoundTag nbt = stack.m_41783_();
        if (nbt != null && nbt.m_128441_("BlockEntityTag")) {
            CompoundTag beTag = nbt.m_128469_("BlockEntityTag");

            // "Loaded:" appears only if at least one of the five bondage keys is present. Clothes
            // are listed only in that case, so a bomb holding only clothes shows "Empty".
            if (beTag.m_128441_("bind")
                || beTag.m_128441_("gag")
                || beTag.m_128441_("blindfold")
                || beTag.m_128441_("earplugs")
                || beTag.m_128441_("collar")) {

                tooltip.add(Component.m_237113_("Loaded:")
                    .m_130940_(ChatFormatting.YELLOW));

                BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "bind");
                BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "gag");
                BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "blindfold");
                BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "earplugs");
                BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "collar");

                // Show clothes indicator
                BondageItemLoaderUtility.addItemToTooltip(tooltip, beTag, "clothes");
            } else {
                tooltip.add(Component.m_237113_("Empty")
                    .m_130940_(ChatFormatting.GREEN));
            }
        } else {
            tooltip.add(Component.m_237113_("Empty")
                .m_130940_(ChatFormatting.GREEN));
        }
    }
}
