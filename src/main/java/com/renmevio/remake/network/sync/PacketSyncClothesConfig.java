/*
 * Carries one player's generic-clothes settings to the client. The public constructor reads them
 * from an ItemStack. encode writes the UUID and a presence flag, and only when clothes are present
 * does it add the URL, three booleans and a six-bit layer mask. decode mirrors that order and
 * fills in defaults when the flag is false. On the client, handleClientImpl either stores the
 * settings in ClothesClientCache or removes the player's entry.
 */
package com.renmevio.remake.network.sync;

import com.renmevio.remake.client.state.ClothesClientCache;
import com.renmevio.remake.items.clothes.ClothesProperties;
import com.renmevio.remake.items.clothes.GenericClothes;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Network packet to sync a player's generic clothes configuration to clients.
 *
 * <p><b>Direction:</b> Server to Client</p>
 */
public class PacketSyncClothesConfig extends AbstractClientPacket {

    private final UUID playerUUID;
    private final boolean hasClothes;

    // Clothes data
    private final String dynamicUrl;
    private final boolean fullSkin;
    private final boolean smallArms;
    private final boolean keepHead;

    // Layer visibility bitfield
    private final byte layerVisibility;

    /**
     * Constructor for sending - from the clothes ItemStack.
     *
     * @param playerUUID The player's UUID
     * @param clothes The clothes stack (may be EMPTY)
     */
    public PacketSyncClothesConfig(UUID playerUUID, ItemStack clothes) {
        this.playerUUID = playerUUID;

        // A stack for which m_41619_ is true, or whose item is not GenericClothes, takes the
        // no-clothes branch.
        if (!clothes.m_41619_() && clothes.m_41720_() instanceof GenericClothes gc) {
            this.hasClothes = true;
            this.dynamicUrl = gc.getDynamicTextureUrl(clothes);
            this.fullSkin = gc.isFullSkinEnabled(clothes);
            this.smallArms = gc.shouldForceSmallArms(clothes);
            this.keepHead = gc.isKeepHeadEnabled(clothes);
            this.layerVisibility = encodeLayerVisibility(gc, clothes);
        } else {
            this.hasClothes = false;
            this.dynamicUrl = null;
            this.fullSkin = false;
            this.smallArms = false;
            this.keepHead = false;
            // All six low bits set (63) mean every layer is visible; decode builds the same value
            // when no clothes were sent.
            this.layerVisibility = (byte) 0b111111; // All visible
        }
    }

    /**
     * Create a sync packet for "no clothes" state.
     */
    public static PacketSyncClothesConfig noClothes(UUID playerUUID) {
        return new PacketSyncClothesConfig(playerUUID, ItemStack.f_41583_);
    }

    /**
     * Private constructor for decode.
     */
    private PacketSyncClothesConfig(UUID playerUUID, boolean hasClothes,
                                     String dynamicUrl, boolean fullSkin,
                                     boolean smallArms, boolean keepHead,
                                     byte layerVisibility) {
        this.playerUUID = playerUUID;
        this.hasClothes = hasClothes;
        this.dynamicUrl = dynamicUrl;
        this.fullSkin = fullSkin;
        this.smallArms = smallArms;
        this.keepHead = keepHead;
        this.layerVisibility = layerVisibility;
    }

    /**
     * Encode layer visibility into a byte bitfield.
     */
    private byte encodeLayerVisibility(GenericClothes gc, ItemStack stack) {
        // The client expands this byte with ClothesProperties.decodeLayerVisibility, so the bit
        // positions here and there have to agree. Example: only head and body enabled gives
        // 0b000011 = 3.
        byte bits = 0;
        if (gc.isLayerEnabled(stack, "head"))      bits |= 1 << 0;
        if (gc.isLayerEnabled(stack, "body"))       bits |= 1 << 1;
        if (gc.isLayerEnabled(stack, "leftArm"))    bits |= 1 << 2;
        if (gc.isLayerEnabled(stack, "rightArm"))   bits |= 1 << 3;
        if (gc.isLayerEnabled(stack, "leftLeg"))    bits |= 1 << 4;
        if (gc.isLayerEnabled(stack, "rightLeg"))   bits |= 1 << 5;
        return bits;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(playerUUID);
        buf.writeBoolean(hasClothes);

        if (hasClothes) {
            // A null URL is sent as an empty string, and decode turns an empty string back into
            // null. The 2048 limit here is paired with the same limit on the read side.
            buf.m_130072_(dynamicUrl != null ? dynamicUrl : "", 2048);
            buf.writeBoolean(fullSkin);
            buf.writeBoolean(smallArms);
            buf.writeBoolean(keepHead);
            buf.writeByte(layerVisibility);
        }
        // Layer visibility only sent when clothes present; clients default to all-visible
    }

    public static PacketSyncClothesConfig decode(FriendlyByteBuf buf) {
        UUID playerUUID = buf.m_130259_();
        boolean hasClothes = buf.readBoolean();

        // Reads have to follow encode's order exactly: UUID, flag, and then the five clothes
        // fields only when the flag is true.
        if (hasClothes) {
            String dynamicUrl = buf.m_130136_(2048);
            if (dynamicUrl.isEmpty()) dynamicUrl = null;
            boolean fullSkin = buf.readBoolean();
            boolean smallArms = buf.readBoolean();
            boolean keepHead = buf.readBoolean();
            byte layerVisibility = buf.readByte();

            return new PacketSyncClothesConfig(playerUUID, true, dynamicUrl,
                    fullSkin, smallArms, keepHead, layerVisibility);
        } else {
            // Nothing beyond the flag was written, so this rebuilds the same defaults as the
            // sending constructor's else branch.
            return new PacketSyncClothesConfig(playerUUID, false, null,
                    false, false, false, (byte) 0b111111);
        }
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        // When clothes are present, the mask is expanded into an EnumSet of layer parts before
        // caching. Otherwise the player's entry in the cache is removed.
        if (hasClothes) {
            EnumSet<ClothesProperties.LayerPart> layers =
                    ClothesProperties.decodeLayerVisibility(layerVisibility);
            com.renmevio.remake.client.state.ClothesClientCache.updatePlayerClothes(
                    playerUUID, dynamicUrl, fullSkin, smallArms, keepHead, layers);
        } else {
            com.renmevio.remake.client.state.ClothesClientCache.removePlayerClothes(playerUUID);
        }
    }

    // === Getters ===

    public UUID getPlayerUUID() { return playerUUID; }
    public boolean hasClothes() { return hasClothes; }
    public String getDynamicUrl() { return dynamicUrl; }
    public boolean isFullSkin() { return fullSkin; }
    public boolean isSmallArms() { return smallArms; }
    public byte getLayerVisibility() { return layerVisibility; }
}
