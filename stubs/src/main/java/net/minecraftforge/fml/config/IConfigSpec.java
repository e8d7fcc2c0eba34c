// Stand-in for Forge 47 (net.minecraftforge.fml.config.IConfigSpec): marker for config specs.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
