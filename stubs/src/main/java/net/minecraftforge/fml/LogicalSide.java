// Stand-in for Forge 47 (net.minecraftforge.fml.LogicalSide): logical side of an event.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
}
