// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageType): a message id and exhaustion.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
