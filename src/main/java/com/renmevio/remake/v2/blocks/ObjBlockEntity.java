package com.renmevio.remake.v2.blocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the OBJ-rendered v2 blocks (pet bowl, pet bed, pet cage).
 *
 * Holds only what ObjBlockRenderer reads: the .obj location, a uniform scale and an offset.
 * It is common code (loaded on dedicated servers), so it carries no client-only types.
 *
 * @see com.renmevio.remake.v2.client.ObjBlockRenderer
 */
public class ObjBlockEntity extends BlockEntity {

    /** Offset shared by every instance that renders at the block origin. */
    private static final float[] NO_OFFSET = new float[] { 0.0f, 0.0f, 0.0f };

    /**
     * renmevio:models/obj/<modelName>/model.obj, or null when the block has no model.
     */
    @Nullable
    private final ResourceLocation modelLocation;

    public ObjBlockEntity(
        BlockEntityType<?> type,
        BlockPos pos,
        BlockState state,
        @Nullable String modelName
    ) {
        super(type, pos, state);
        this.modelLocation = modelName == null
            ? null
            : ResourceLocation.fromNamespaceAndPath(
                "renmevio",
                "models/obj/" + modelName + "/model.obj"
            );
    }

    /**
     * The .obj file given to ObjModelRegistry.get. Null means nothing is drawn.
     */
    @Nullable
    public ResourceLocation getModelLocation() {
        return this.modelLocation;
    }

    /**
     * Uniform model scale. The models are authored in block units, so 1.0.
     */
    public float getModelScale() {
        return 1.0f;
    }

    /**
     * Offset applied after rotation and scale, in model units. Never null, length 3.
     */
    public float[] getModelOffset() {
        return NO_OFFSET;
    }
}
