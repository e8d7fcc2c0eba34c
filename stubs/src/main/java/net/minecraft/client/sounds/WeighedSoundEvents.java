// Stand-in for Minecraft 1.20.1 (net.minecraft.client.sounds.WeighedSoundEvents): only what the mod uses.
package net.minecraft.client.sounds;

import net.minecraft.network.chat.Component;

public class WeighedSoundEvents {

    public WeighedSoundEvents(String subtitle) {}
}
