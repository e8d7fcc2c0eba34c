/*
 * Client-only setup on the mod event bus for the v2 blocks. It registers renderers so that the pet
 * bowl, bed and cage block entities all share ObjBlockRenderer while the cell core uses
 * CellCoreRenderer. After model baking it finds the baked cell_core model, wraps it in
 * CellCoreBakedModel and puts the wrapper back in the model map.
 */
package com.renmevio.remake.v2.client;

import com.renmevio.remake.blocks.entity.ModBlockEntities;
import com.renmevio.remake.client.model.CellCoreBakedModel;
import com.renmevio.remake.client.renderer.CellCoreRenderer;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.v2.V2BlockEntities;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side setup for v2 blocks.
 *
 * Registers BlockEntityRenderers for all OBJ-based blocks.
 * Replaces CellCore BakedModel with CellCoreBakedModel.
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class V2ClientSetup {

    /**
     * The raw BlockEntityType casts drop the generic parameter, so each type can be paired with
     * its renderer factory without the compiler checking the two against each other.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Block entity renderers for OBJ models
        event.registerBlockEntityRenderer((BlockEntityType) V2BlockEntities.PET_BOWL.get(), ObjBlockRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) V2BlockEntities.PET_BED.get(), ObjBlockRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) V2BlockEntities.PET_CAGE.get(), ObjBlockRenderer::new);

        // CellCore BE renderer
        event.registerBlockEntityRenderer((BlockEntityType) ModBlockEntities.CELL_CORE.get(), CellCoreRenderer::new);

        RenmeVioMod.LOGGER.info("[V2ClientSetup] Registered block entity renderers");
    }

    /**
     * Wrap the cell_core BakedModel in a CellCoreBakedModel and store the
     * wrapper under both the blockstate key and the block model key.
     */
    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        ResourceLocation blockModelLoc = ResourceLocation.fromNamespaceAndPath(
                "renmevio", "block/cell_core");
        ModelResourceLocation stateModelLoc = new ModelResourceLocation(
                ResourceLocation.fromNamespaceAndPath("renmevio", "cell_core"), "");

        // The blockstate key with an empty variant is tried first; the plain block model key is
        // used only when that lookup finds nothing.
        BakedModel original = event.getModels().get(stateModelLoc);
        if (original == null) {
            original = event.getModels().get(blockModelLoc);
        }
        // When neither key holds a model, the map is left unchanged and no message is logged.
        if (original != null) {
            CellCoreBakedModel wrapper = new CellCoreBakedModel(original);
            // The same wrapper instance goes under both keys, so a lookup by either key returns
            // the wrapped model rather than the original.
            event.getModels().put(blockModelLoc, wrapper);
            event.getModels().put(stateModelLoc, wrapper);
            RenmeVioMod.LOGGER.info("[V2ClientSetup] Replaced cell_core BakedModel at both model keys");
        }
    }
}
