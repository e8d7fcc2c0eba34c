// Stand-in for Forge 47 (net.minecraftforge.fml.ModLoadingContext): config registration of the loading mod.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId = "minecraft";

    public static ModLoadingContext get() { return INSTANCE; }

    /** Plain loader helper: the mod whose code is running. */
    public void setActiveModId(String modId) { this.activeModId = modId; }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Plain host helper: every config registered so far. */
    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }
}
