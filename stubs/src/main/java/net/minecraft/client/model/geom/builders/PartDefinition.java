// Stand-in for Minecraft 1.20.1 (net.minecraft.client.model.geom.builders.PartDefinition): only what the mod uses.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();
    private final CubeListBuilder cubes;
    private final PartPose partPose;

    PartDefinition(CubeListBuilder cubes, PartPose pose) { this.cubes = cubes; this.partPose = pose; }

    /** addOrReplaceChild */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes, pose);
        PartDefinition old = children.put(name, child);
        if (old != null) child.children.putAll(old.children);
        return child;
    }

    /** bake */
    public ModelPart m_171583_(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        for (Map.Entry<String, PartDefinition> e : children.entrySet()) baked.put(e.getKey(), e.getValue().m_171583_(texWidth, texHeight));
        ModelPart part = new ModelPart(cubes.m_171557_(), baked);
        // The stub's setInitialPose has an empty body, so this stores nothing, unlike vanilla,
        // which keeps the pose for a later reset.
        part.m_233560_(partPose);
        part.m_171322_(partPose);
        return part;
    }
}
