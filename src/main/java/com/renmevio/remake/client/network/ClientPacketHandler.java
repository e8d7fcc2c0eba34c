/*
 * Opens the pet request screen on the client for the given entity id and master name, replacing
 * whatever screen is currently shown.
 */
package com.renmevio.remake.client.network;

import com.renmevio.remake.client.gui.screens.PetRequestScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side packet handling.
 */
@OnlyIn(Dist.CLIENT)
public class ClientPacketHandler {

    public static void openPetRequestScreen(int entityId, String masterName) {
        Minecraft.m_91087_().m_91152_(new PetRequestScreen(entityId, masterName));
    }
}
