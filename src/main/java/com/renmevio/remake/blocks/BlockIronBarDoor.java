/*
 * A two-block-high door whose lock lives in an IronBarDoorBlockEntity that exists only on the
 * lower half. The use and neighbour handlers both map an upper-half position down to that half
 * before reading the lock. Use checks the held item in a fixed order: master key, then cell key,
 * then generic ItemKey. A key can unlock the door, lock it by key UUID or reject it; otherwise a
 * locked door refuses and an unlocked one is toggled through m_153165_. While locked, neighbour
 * updates never reach DoorBlock. The shape is a thin slab chosen from the effective direction.
 */
package com.renmevio.remake.blocks;

import com.renmevio.remake.blocks.entity.IronBarDoorBlockEntity;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.items.ItemCellKey;
import com.renmevio.remake.items.ItemKey;
import com.renmevio.remake.items.ItemMasterKey;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BlockIronBarDoor extends DoorBlock implements EntityBlock {

    // Thin VoxelShapes (2 pixels thick = 2/16 blocks)
    protected static final VoxelShape SOUTH_AABB =
        Block.m_49796_(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D);
    /**
     * NORTH_AABB has the same bounds as SOUTH_AABB (7 to 9 on the third axis), and EAST_AABB
     * matches WEST_AABB. The effective direction therefore only picks which axis the slab lies
     * across.
     */
    protected static final VoxelShape NORTH_AABB =
        Block.m_49796_(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D);
    protected static final VoxelShape WEST_AABB =
        Block.m_49796_(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);
    protected static final VoxelShape EAST_AABB =
        Block.m_49796_(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);

    public BlockIronBarDoor() {
        super(
            BlockBehaviour.Properties.m_284310_() // of
            .m_284180_(MapColor.f_283906_)
            .m_60913_(5.0f, 45.0f)
            .m_60918_(SoundType.f_56743_)
            .m_60999_()
            .m_60955_(),
            BlockSetType.f_271132_
        );
    }

    @Override
    public VoxelShape m_5940_(
        BlockState state,
        BlockGetter level,
        BlockPos pos,
        CollisionContext context
    ) {
        Direction facing = state.m_61143_(f_52726_);
        boolean open = state.m_61143_(f_52727_);
        boolean hingeRight =
            state.m_61143_(f_52728_) ==
            DoorHingeSide.RIGHT;

        // Calculate effective facing: an open door turns towards its hinge side
        Direction effectiveDirection;
        // A closed door uses its facing unchanged. An open one uses m_122428_ when hinged RIGHT
        // and m_122427_ otherwise, so open and closed doors can land on different boxes.
        if (open) {
            effectiveDirection = hingeRight
                ? facing.m_122428_()
                : facing.m_122427_();
        } else {
            effectiveDirection = facing;
        }

        if (effectiveDirection == Direction.NORTH) {
            return NORTH_AABB;
        } else if (effectiveDirection == Direction.SOUTH) {
            return SOUTH_AABB;
        } else if (effectiveDirection == Direction.WEST) {
            return WEST_AABB;
        } else if (effectiveDirection == Direction.EAST) {
            return EAST_AABB;
        }

        // Reached only if the effective direction is none of the four horizontal ones, e.g. UP or
        // DOWN.
        return SOUTH_AABB; // Fallback
    }

    @Override
    public InteractionResult m_6227_(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        // Block Entity is on the LOWER half, BlockState could be UPPER
        BlockPos tePos = getBlockEntityPos(state, pos, level);
        // Without an IronBarDoorBlockEntity on the lower half, use passes and the door cannot be
        // toggled by hand.
        BlockEntity be = level.m_7702_(tePos);

        if (!(be instanceof IronBarDoorBlockEntity doorEntity)) {
            return InteractionResult.PASS;
        }

        ItemStack heldItem = player.m_21120_(hand);

        // Check for locking items first
        if (heldItem.m_41720_() instanceof ItemMasterKey) {
            // A master key on an unlocked door neither locks it nor returns here. It falls through
            // to the toggle at the end, the same as the cell key branch.
            if (doorEntity.isLocked()) {
                if (!level.f_46443_) {
                    doorEntity.setLocked(false);
                    SystemMessageManager.sendToPlayer(
                        player,
                        SystemMessageManager.MessageCategory.INFO,
                        "Door unlocked with master key"
                    );
                }
                // Both sides return m_19078_(f_46443_), but the unlock and the message happen only
                // where f_46443_ is false.
                return InteractionResult.m_19078_(level.f_46443_);
            }
        } else if (heldItem.m_41720_() instanceof ItemCellKey) {
            // Cell keys only unlock, cannot lock - NO error if already unlocked
            if (doorEntity.isLocked()) {
                if (!level.f_46443_) {
                    doorEntity.setLocked(false);
                    SystemMessageManager.sendToPlayer(
                        player,
                        SystemMessageManager.MessageCategory.INFO,
                        "Door unlocked with cell key"
                    );
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            // If already unlocked, fall through to normal door opening behavior
        } else if (heldItem.m_41720_() instanceof ItemKey key) {
            // The key's UUID is read from the held stack. On a locked door, that UUID is matched
            // against the lock with matchesKey. On an unlocked door, it becomes the new lock.
            UUID keyUUID = key.getKeyUUID(heldItem);

            if (doorEntity.isLocked()) {
                // Lock is engaged: check if this key unlocks it
                if (doorEntity.matchesKey(keyUUID)) {
                    if (!level.f_46443_) {
                        doorEntity.setLocked(false);
                        SystemMessageManager.sendToPlayer(
                            player,
                            SystemMessageManager.MessageCategory.INFO,
                            "Door unlocked"
                        );
                    }
                    return InteractionResult.m_19078_(level.f_46443_);
                } else {
                    // Wrong key - error
                    if (!level.f_46443_) {
                        SystemMessageManager.sendToPlayer(
                            player,
                            SystemMessageManager.MessageCategory.ERROR,
                            "This key doesn't fit this lock"
                        );
                    }
                    // A wrong key returns FAIL at once and never reaches the toggle, so the door
                    // stays shut.
                    return InteractionResult.FAIL;
                }
            } else {
                // Lock is open: engage lock with this key
                if (!level.f_46443_) {
                    // This branch returns in every case, so a generic key on an unlocked door
                    // locks it rather than opening it. A later unlock works only if matchesKey
                    // accepts the same UUID.
                    doorEntity.setLockedByKeyUUID(keyUUID);
                    SystemMessageManager.sendToPlayer(
                        player,
                        SystemMessageManager.MessageCategory.INFO,
                        "Door locked"
                    );
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }

        // If locked and no unlocking item, block opening
        if (doorEntity.isLocked()) {
            if (!level.f_46443_) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "This door is locked"
                );
            }
            return InteractionResult.FAIL;
        }

        // Toggle the door manually
        if (!level.f_46443_) {
            // The new open value is the inverse of f_52727_ on the clicked half's own state, so
            // clicking either half flips the door.
            boolean newOpen = !state.m_61143_(f_52727_);
            m_153165_(player, level, state, pos, newOpen);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Helper to get position of Block Entity (lower half)
     */
    private BlockPos getBlockEntityPos(
        BlockState state,
        BlockPos pos,
        Level level
    ) {
        // States lacking f_52730_ are returned unchanged. An UPPER half maps to pos.m_7495_(), and
        // a LOWER half keeps pos.
        if (!state.m_61138_(f_52730_)) {
            return pos;
        }
        if (
            state.m_61143_(f_52730_) ==
            DoubleBlockHalf.UPPER
        ) {
            return pos.m_7495_();
        }
        return pos;
    }

    @Override
    public void m_6861_(
        BlockState state,
        Level level,
        BlockPos pos,
        Block neighborBlock,
        BlockPos neighborPos,
        boolean movedByPiston
    ) {
        // While the lower half's entity reports locked, the parent's neighbour handling is skipped
        // entirely. The next update after unlocking reaches it again.
        BlockPos tePos = getBlockEntityPos(state, pos, level);
        BlockEntity be = level.m_7702_(tePos);
        if (be instanceof IronBarDoorBlockEntity doorEntity) {
            if (doorEntity.isLocked()) {
                // Ignore neighbor changes when locked
                return;
            }
        }
        super.m_6861_(
            state,
            level,
            pos,
            neighborBlock,
            neighborPos,
            movedByPiston
        );
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Block Entity on the lower half
        if (
            state.m_61143_(f_52730_) ==
            DoubleBlockHalf.LOWER
        ) {
            // Only the LOWER half gets a block entity; the UPPER half returns null, which is why
            // other handlers map down first.
            return new IronBarDoorBlockEntity(pos, state);
        }
        return null;
    }

    @Override
    public void m_6402_(
        Level level,
        BlockPos pos,
        BlockState state,
        @Nullable LivingEntity placer,
        ItemStack stack
    ) {
        super.m_6402_(level, pos, state, placer, stack);
    }

    @Override
    public void m_6810_(
        BlockState state,
        Level level,
        BlockPos pos,
        BlockState newState,
        boolean isMoving
    ) {
        if (!state.m_60713_(newState.m_60734_())) {
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public float m_7749_(
        BlockState state,
        BlockGetter level,
        BlockPos pos
    ) {
        // Returns a constant 1.0f for every state, level and position.
        return 1.0f;
    }

    @Override
    public boolean m_7420_(
        BlockState state,
        BlockGetter level,
        BlockPos pos
    ) {
        // Returns true for every state, level and position.
        return true;
    }
}
