// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.BlockRenderDispatcher): only what the mod uses.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** getBlockModel: no models are baked, so every state answers the empty model. */
    public BakedModel m_110910_(BlockState state) { return BakedModel.EMPTY; }
}
