/*
 * Anchors a prison cell. When a player places it, it flood-fills outward from its own position. On
 * success it registers a new cell in CellRegistryV2 with the placer as owner, then stores the cell
 * id and interior face on its CellCoreBlockEntity. On failure it breaks itself and shows the
 * fill's error key. Both shape overrides take their shapes from the block entity's disguise state,
 * resolving one lazily when none is cached. Use opens a summary menu for permitted managers, and
 * replacement by another block tears the cell down; both find the cell only through the cell id
 * stored on the block entity.
 */
package com.renmevio.remake.blocks;

import com.renmevio.remake.blocks.entity.CellCoreBlockEntity;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.CellState;
import com.renmevio.remake.cells.FloodFillAlgorithm;
import com.renmevio.remake.cells.FloodFillResult;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.cell.PacketOpenCoreMenu;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BlockCellCore extends BaseEntityBlock {

    public BlockCellCore() {
        super(
            BlockBehaviour.Properties.m_284310_() // of
                .m_284180_(MapColor.f_283947_)
                .m_60913_(50.0f, 1200.0f)
                .m_60999_()
                .m_60918_(SoundType.f_56742_)
                .m_60955_()
                .m_60988_()
        );
    }

    /**
     * Every position of this block gets a CellCoreBlockEntity. The shape, use and removal handlers
     * all look one up at pos, and they fall back or pass when none is there.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CellCoreBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(
        BlockState state
    ) {
        return RenderShape.MODEL;
    }

    // ── Disguise shapes ─────────────────────────────────────────────

    @Override
    public VoxelShape m_5940_(
        BlockState state,
        BlockGetter level,
        BlockPos pos,
        CollisionContext context
    ) {
        // Tries the cached disguise first and, if that is null, asks resolveDisguise. If neither
        // gives a state, or no CellCoreBlockEntity is present yet, the result is Shapes.m_83144_.
        if (
            level.m_7702_(pos) instanceof
                CellCoreBlockEntity core
        ) {
            BlockState disguise = core.getDisguiseState();
            if (disguise == null) {
                disguise = core.resolveDisguise();
            }
            if (disguise != null) {
                return disguise.m_60651_(
                    level,
                    pos,
                    context
                );
            }
        }
        return Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_5939_(
        BlockState state,
        BlockGetter level,
        BlockPos pos,
        CollisionContext context
    ) {
        // Same disguise lookup as the other shape override, but this one delegates to the disguise
        // state's m_60742_ instead of m_60651_.
        if (
            level.m_7702_(pos) instanceof
                CellCoreBlockEntity core
        ) {
            BlockState disguise = core.getDisguiseState();
            if (disguise == null) {
                disguise = core.resolveDisguise();
            }
            if (disguise != null) {
                return disguise.m_60742_(
                    level,
                    pos,
                    context
                );
            }
        }
        return Shapes.m_83144_();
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
        // Everything below runs only when f_46443_ is false. The (ServerLevel) cast further down
        // depends on this early return.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (
            !(player instanceof
                ServerPlayer serverPlayer)
        ) return InteractionResult.PASS;

        BlockEntity be = level.m_7702_(pos);
        if (
            !(be instanceof
                CellCoreBlockEntity core)
        ) return InteractionResult.PASS;

        // A core with no cell id passes, and so does one whose id the registry no longer maps to a
        // cell. One way to get a null id is a core placed by a non-player, which skips the flood
        // fill.
        UUID cellId = core.getCellId();
        if (cellId == null) return InteractionResult.PASS;

        CellRegistryV2 registry =
            CellRegistryV2.get(
                (ServerLevel) level
            );
        CellDataV2 cell =
            registry.getCell(cellId);
        if (cell == null) return InteractionResult.PASS;

        // Permission check
        if (
            !cell.canPlayerManage(
                player.m_20148_(),
                player.m_20310_(2)
            )
        ) {
            // A denied player gets the not_owner message, and CONSUME is returned, so the click is
            // used up even though no menu opens.
            player.m_5661_(
                Component.m_237115_(
                    "msg.renmevio.cell_core.not_owner"
                ),
                true
            );
            return InteractionResult.CONSUME;
        }

        // Open the management menu
        ModNetwork.sendToPlayer(
            new PacketOpenCoreMenu(
                pos,
                cell.getId(),
                cell.getName() != null
                    ? cell.getName()
                    : "",
                cell.getState().getSerializedName(),
                cell.getInteriorBlocks().size(),
                cell.getWallBlocks().size(),
                cell.getBreachedPositions().size(),
                cell.getPrisonerCount(),
                cell.getBeds().size(),
                cell.getDoors().size(),
                cell.getAnchors().size(),
                core.getSpawnPoint() != null,
                core.getDeliveryPoint() != null,
                core.getDisguiseState() != null
            ),
            serverPlayer
        );

        // Reached after the menu packet is sent. The packet carries only the sizes of the cell's
        // block, breach, bed, door and anchor sets plus the prisoner count. It also sends booleans
        // for whether spawn, delivery and disguise are set, and a null name is sent as "".
        return InteractionResult.CONSUME;
    }

    /**
     * Calls super first. It then builds a cell only when the level is a ServerLevel, the placer is
     * a Player and a CellCoreBlockEntity exists at pos.
     */
    @Override
    public void m_6402_(
        Level level,
        BlockPos pos,
        BlockState state,
        @Nullable LivingEntity placer,
        ItemStack stack
    ) {
        super.m_6402_(
            level,
            pos,
            state,
            placer,
            stack
        );

        if (
            !(level instanceof
                ServerLevel serverLevel)
        ) return;
        // A null or non-player placer leaves the core with a null cell id, so the use handler
        // ignores it and the removal handler finds nothing to tear down.
        if (
            !(placer instanceof Player player)
        ) return;

        BlockEntity be = level.m_7702_(pos);
        if (
            !(be instanceof
                CellCoreBlockEntity core)
        ) return;

        // Run flood fill
        FloodFillResult result =
            FloodFillAlgorithm.tryFill(
                level,
                pos
            );

        // createCell receives the fill result and the placer's UUID as owner. The chat message
        // then reports the interior and wall sizes, e.g. 27 interior and 54 wall blocks become the
        // two arguments to the created key.
        if (result.isSuccess()) {
            // Success — create cell data
            CellRegistryV2 registry =
                CellRegistryV2.get(
                    serverLevel
                );
            CellDataV2 cell =
                registry.createCell(
                    pos,
                    result,
                    player.m_20148_()
                );

            // Store cell ID and interior face on the core
            core.setCellId(
                cell.getId()
            );
            // The interior face from the fill result is kept on the core alongside the cell id.
            core.setInteriorFace(
                result.getInteriorFace()
            );

            player.m_5661_(
                Component.m_237110_(
                    "msg.renmevio.cell_core.created",
                    result
                        .getInterior()
                        .size(),
                    result
                        .getWalls()
                        .size()
                ),
                true
            );
        } else {
            // Failed — remove block and show error
            level.m_46961_(pos, true);
            // The block has already been broken with m_46961_(pos, true), so this only shows the
            // fill's error key. Because setCellId was never called, that break's removal handler
            // skips the registry entirely.
            player.m_5661_(
                Component.m_237115_(
                    result.getErrorKey()
                ),
                true
            );
        }
    }

    /**
     * Teardown runs only when the new state is a different block and the level is a ServerLevel.
     * State changes that keep this block never touch the cell. super is called after teardown, so
     * the block entity is looked up before the parent's removal logic runs.
     */
    @Override
    public void m_6810_(
        BlockState state,
        Level level,
        BlockPos pos,
        BlockState newState,
        boolean movedByPiston
    ) {
        if (
            !state.m_60713_(
                newState.m_60734_()
            ) &&
            level instanceof
                ServerLevel serverLevel
        ) {
            BlockEntity be = level.m_7702_(pos);
            if (
                be instanceof
                    CellCoreBlockEntity core &&
                core.getCellId() != null
            ) {
                CellRegistryV2 registry =
                    CellRegistryV2.get(
                        serverLevel
                    );
                CellDataV2 cell =
                    registry.getCell(
                        core.getCellId()
                    );

                // Steps run in this order: mark COMPROMISED, release each prisoner under this
                // cell's id, warn the owner, and only then remove the cell from the registry. The
                // warning still reads the cell's name.
                if (cell != null) {
                    // Core destroyed — immediately compromise and release all prisoners
                    cell.setState(
                        CellState.COMPROMISED
                    );

                    // Instantly release all prisoners
                    for (UUID prisonerId : cell.getPrisonerIds()) {
                        registry.releasePrisoner(
                            cell.getId(),
                            prisonerId,
                            serverLevel.m_7654_()
                        );
                    }

                    // Notify owner
                    if (
                        cell.getOwnerId() !=
                        null
                    ) {
                        // The owner is looked up on the server by UUID. When the lookup returns
                        // null, the cell is still removed but no warning is sent.
                        var owner =
                            serverLevel
                                .m_7654_()
                                .m_6846_()
                                .m_11259_(
                                    cell.getOwnerId()
                                );
                        if (
                            owner !=
                            null
                        ) {
                            // Unnamed cells use "Cell " plus the first 8 characters of the UUID
                            // string. For example, id 3f2a9c1e-0b7d-4e21-9a55-6c0f1d2e3b4a gives
                            // "Cell 3f2a9c1e".
                            String cellName =
                                cell.getName() !=
                                    null
                                    ? cell.getName()
                                    : "Cell " +
                                    cell
                                        .getId()
                                        .toString()
                                        .substring(
                                            0,
                                            8
                                        );
                            SystemMessageManager.sendToPlayer(
                                owner,
                                SystemMessageManager.MessageCategory.WARNING,
                                cellName +
                                    " has been destroyed!"
                            );
                        }
                    }

                    // Remove cell from registry
                    registry.removeCell(
                        cell.getId()
                    );
                }
            }
        }
        // Always reached, whether or not teardown ran.
        super.m_6810_(
            state,
            level,
            pos,
            newState,
            movedByPiston
        );
    }
}
