// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager): templates read from the
// classpath (data/<namespace>/structures/<path>.nbt), cached, or registered by hand.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new ConcurrentHashMap<>();

    public StructureTemplateManager() {}

    /** getOrCreate(id): the template, or a new empty one kept under that id. */
    public StructureTemplate m_230359_(ResourceLocation id) {
        Optional<StructureTemplate> t = m_230407_(id);
        if (t.isPresent()) return t.get();
        StructureTemplate fresh = new StructureTemplate();
        templates.put(id, Optional.of(fresh));
        return fresh;
    }

    /** get(id) */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::loadFromClasspath);
    }

    /** Plain: registers a template under an id (for hosts and tests). */
    public void put(ResourceLocation id, StructureTemplate template) {
        templates.put(id, Optional.of(template));
    }

    /**
     * Only the classpath is searched, and a read failure gives an empty result without logging,
     * whereas Minecraft also looks in the world's generated structures and upgrades old templates
     * with the data fixer.
     */
    private static Optional<StructureTemplate> loadFromClasspath(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StructureTemplateManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            CompoundTag tag = NbtIo.m_128939_(in);
            StructureTemplate template = new StructureTemplate();
            template.m_248062_(tag);
            return Optional.of(template);
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
