package com.renmevio.remake.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.renmevio.remake.blocks.BlockMarker;
import com.renmevio.remake.blocks.entity.MarkerBlockEntity;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.MarkerType;
import com.renmevio.remake.client.renderer.CellOutlineRenderer;
import com.renmevio.remake.items.ItemAdminWand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side handler for cell marker highlighting.
 *
 * <p>While the player holds an admin wand, nearby unassigned marker blocks
 * are highlighted and a preview is shown above the block the player is
 * looking at.</p>
 *
 * <p>Cell data is cached when received from server via syncedCells.</p>
 *
 * @see MarkerType
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CellHighlightHandler {

    /**
     * Cache of synced cells from server. Updated when client receives cell
     * data.
     */
    private static final Map<UUID, CellDataV2> syncedCells =
            new ConcurrentHashMap<>();

    /**
     * Cached cell data for the last checked cell ID. Used to avoid repeated
     * lookups.
     */
    private static CellDataV2 cachedCellData = null;
    /**
     * cachedCellId and cachedCellData are always set or cleared together in this class. Keep them
     * paired.
     */
    private static UUID cachedCellId = null;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once per stage each frame. Without this check, the highlights would be
        // drawn several times per frame.
        if (
            event.getStage() !=
            RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
        ) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;

        if (player == null) return;

        // Only show zones when holding admin wand
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();
        boolean holdingAdminWand =
            mainHand.m_41720_() instanceof ItemAdminWand ||
            offHand.m_41720_() instanceof ItemAdminWand;

        // The cache is rebuilt on demand, so dropping it only costs a later lookup.
        if (!holdingAdminWand) {
            // Clear cache when not holding admin wand to free resources
            cachedCellData = null;
            cachedCellId = null;
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();

        // Render nearby marker blocks that are not assigned to a cell yet
        renderNearbyStructureMarkers(poseStack, camera, player);

        // Render admin wand block preview
        renderAdminWandPreview(poseStack, camera, player, mainHand, offHand);
    }

    /**
     * Render a preview highlight for the block the admin is looking at with
     * the admin wand.
     *
     * <p>Highlights the position above the targeted block with the color of
     * the wand's current marker type.</p>
     */
    private static void renderAdminWandPreview(
        PoseStack poseStack,
        Camera camera,
        LocalPlayer player,
        ItemStack mainHand,
        ItemStack offHand
    ) {
        // Get the block the player is looking at
        HitResult hitResult = Minecraft.m_91087_().f_91077_;
        // A null hit result is possible, so it is checked before the type.
        if (
            hitResult == null || hitResult.m_6662_() != HitResult.Type.BLOCK
        ) {
            return; // Not looking at a block
        }

        BlockHitResult blockHit = (BlockHitResult) hitResult;
        BlockPos targetPos = blockHit.m_82425_();

        // Preview position is the block above the hit block
        BlockPos previewPos = targetPos.m_7494_();

        // Get current marker type from the wand in hand
        MarkerType type;
        // When both hands hold a wand, the main hand's marker type wins.
        if (mainHand.m_41720_() instanceof ItemAdminWand) {
            type = ItemAdminWand.getCurrentType(mainHand);
        } else {
            type = ItemAdminWand.getCurrentType(offHand);
        }

        // Get camera position for relative rendering
        Vec3 cameraPos = camera.m_90583_();

        // Render the preview with fill
        float[] color = CellOutlineRenderer.getColorForType(type);
        // Slightly pulsing alpha for "preview" effect
        float alpha = 0.5f + 0.3f * (float) Math.sin(System.currentTimeMillis() / 200.0);
        float[] previewColor = {
            color[0],
            color[1],
            color[2],
            alpha,
        };

        // Setup rendering for visibility through walls
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With depth test and depth writes off, the fill shows through walls and does not hide
        // anything drawn later. The restore at the end must mirror these calls.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        // Render filled block preview
        CellOutlineRenderer.renderFilledBlock(
            poseStack,
            previewPos,
            cameraPos,
            previewColor
        );

        // Restore state
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Render nearby marker blocks (not assigned to a cell yet).
     *
     * <p>Markers are visible through walls (no depth test) for easy visibility.</p>
     */
    private static void renderNearbyStructureMarkers(
        PoseStack poseStack,
        Camera camera,
        LocalPlayer player
    ) {
        Level level = player.m_9236_();
        BlockPos playerPos = player.m_20183_();
        Vec3 cameraPos = camera.m_90583_();

        // Collect markers to render
        List<Map.Entry<BlockPos, MarkerType>> markersToRender =
            new ArrayList<>();

        // Scan nearby area for unassigned markers
        int radius = 32;
        // This scans 65 × 33 × 65 = 139,425 positions every frame while a wand is held. The
        // vertical span is radius / 2 = 16 each way.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius / 2; y <= radius / 2; y++) {
                // Less vertical range
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = playerPos.m_7918_(x, y, z);
                    if (
                        level.m_8055_(pos).m_60734_() instanceof
                            BlockMarker
                    ) {
                        // The block entity carries the cell id. The instanceof pattern also
                        // rejects a missing block entity.
                        BlockEntity be = level.m_7702_(pos);
                        if (
                            be instanceof MarkerBlockEntity marker &&
                            marker.getCellId() == null
                        ) {
                            // Unassigned marker found
                            markersToRender.add(
                                Map.entry(pos, marker.getMarkerType())
                            );
                        }
                    }
                }
            }
        }

        // Returning early leaves the render state untouched when there is nothing to draw.
        if (markersToRender.isEmpty()) return;

        // Setup for highlight rendering - VISIBLE THROUGH WALLS
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        // Render each unassigned marker
        for (Map.Entry<BlockPos, MarkerType> entry : markersToRender) {
            BlockPos pos = entry.getKey();
            MarkerType type = entry.getValue();

            // Get color based on marker type with highlight alpha for visibility
            float[] baseColor = CellOutlineRenderer.getColorForType(type);
            float[] fillColor = {
                baseColor[0],
                baseColor[1],
                baseColor[2],
                0.4f, // Semi-transparent fill
            };

            // Render only the filled block (no borders)
            CellOutlineRenderer.renderFilledBlock(
                poseStack,
                pos,
                cameraPos,
                fillColor
            );
        }

        // Restore state
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Get cell data from synced cache (client-side).
     * Falls back to the integrated server's registry if not in cache.
     */
    @Nullable
    private static CellDataV2 getCellDataClient(@Nullable UUID cellId) {
        // Lookup order is synced map, then single-cell cache, then the integrated server. A miss
        // everywhere returns null and leaves the single-cell cache unchanged.
        if (cellId == null) return null;

        // Check synced cache first (updated from server packets)
        CellDataV2 synced = syncedCells.get(cellId);
        if (synced != null) return synced;

        // Check single cell cache (same cell as last frame, avoid map lookups)
        if (cellId.equals(cachedCellId) && cachedCellData != null) {
            return cachedCellData;
        }

        // Try to get from integrated server (singleplayer)
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91092_() != null) {
            ServerLevel serverLevel = mc
                .m_91092_()
                .m_129783_();
            if (serverLevel != null) {
                CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
                CellDataV2 cell = registry.getCell(cellId);
                if (cell != null) {
                    // Only registry hits are cached here. Hits in the synced map are returned
                    // without touching the single-cell cache.
                    cachedCellId = cellId;
                    cachedCellData = cell;
                    return cell;
                }
            }
        }

        return null;
    }

    /**
     * Update cached cell data (called when client receives sync packet).
     */
    public static void updateCachedCell(@Nullable CellDataV2 cell) {
        // A null cell is ignored. A cell with an existing id replaces the older entry.
        if (cell != null) {
            syncedCells.put(cell.getId(), cell);
            // Make this cell the single cached cell
            cachedCellId = cell.getId();
            cachedCellData = cell;
        }
    }

    /**
     * Remove cached cell (called when cell is unregistered).
     */
    public static void removeCachedCell(@Nullable UUID cellId) {
        // A null id is ignored. The single-cell cache is cleared only if it holds this same id.
        if (cellId != null) {
            syncedCells.remove(cellId);
            // Invalidate single cell cache if this was the cached cell
            if (cellId.equals(cachedCellId)) {
                cachedCellId = null;
                cachedCellData = null;
            }
        }
    }

    /**
     * Clear all cached cells.
     */
    public static void clearCache() {
        // Resets both caches, so the next lookup falls through to the integrated server.
        syncedCells.clear();
        cachedCellId = null;
        cachedCellData = null;
    }
}
