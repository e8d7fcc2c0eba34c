// Stand-in for Forge 47 (net.minecraftforge.client.ChunkRenderTypeSet): only what the mod uses.
package net.minecraftforge.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {

    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) { this.types = types; }

    /**
     * Iterates in argument order with duplicates dropped; Forge's set iterates in chunk-layer
     * order instead.
     */
    public static ChunkRenderTypeSet of(RenderType... types) {
        return new ChunkRenderTypeSet(Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(types))));
    }

    @Override
    public Iterator<RenderType> iterator() { return types.iterator(); }
}
