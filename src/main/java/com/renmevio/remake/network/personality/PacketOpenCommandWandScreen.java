/*
 * Carries a snapshot of one NPC's state from server to client and opens the command wand screen
 * with it. The two shorter constructors delegate to the full one: where cell data is not given it
 * becomes empty strings, and where job progress is not given it becomes an empty level name with 0
 * of 10 XP. encode writes the fields in a fixed order, and decode reads them back in that same
 * order through the full constructor, so a new field must go at the same position in both. On
 * arrival, handle queues handleClient, which logs the NPC and passes every field to a new
 * CommandWandScreen.
 */
package com.renmevio.remake.network.personality;

import com.renmevio.remake.client.gui.screens.CommandWandScreen;
import com.renmevio.remake.core.RenmeVioMod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * PACKET: Server -> Client - Opens the Command Wand screen with NPC data.
 */
public class PacketOpenCommandWandScreen {

    private final UUID entityUUID;
    private final String npcName;
    private final String personalityTypeName;
    private final String activeCommandName;
    /**
     * Hunger, rest and mood are copied through unchanged; no range is enforced anywhere in this
     * packet.
     */
    private final float hunger;
    private final float rest;
    private final float mood;
    private final String followDistanceMode;
    private final String homeType;
    private final boolean autoRestEnabled;
    private final String cellName;
    private final String cellQualityName;
    // Active job XP display
    private final String activeJobLevelName;
    /**
     * With no active job these stay at 0 and 10, so the screen is always given a nonzero maximum
     * from the delegating constructors.
     */
    private final int activeJobXp;
    private final int activeJobXpMax;

    public PacketOpenCommandWandScreen(
        UUID entityUUID,
        String npcName,
        String personalityTypeName,
        String activeCommandName,
        float hunger,
        float rest,
        float mood,
        String followDistanceMode,
        String homeType,
        boolean autoRestEnabled
    ) {
        // Used when neither cell nor job data is known: cell name, cell quality and job level name
        // all become empty strings, and XP becomes 0 of 10.
        this(entityUUID, npcName, personalityTypeName, activeCommandName, hunger, rest, mood,
             followDistanceMode, homeType, autoRestEnabled, "", "", "", 0, 10);
    }

    public PacketOpenCommandWandScreen(
        UUID entityUUID,
        String npcName,
        String personalityTypeName,
        String activeCommandName,
        float hunger,
        float rest,
        float mood,
        String followDistanceMode,
        String homeType,
        boolean autoRestEnabled,
        String cellName,
        String cellQualityName
    ) {
        // Keeps the given cell data but still fills job progress with an empty level name and 0 of
        // 10 XP.
        this(entityUUID, npcName, personalityTypeName, activeCommandName, hunger, rest, mood,
             followDistanceMode, homeType, autoRestEnabled, cellName, cellQualityName,
             "", 0, 10);
    }

    public PacketOpenCommandWandScreen(
        UUID entityUUID,
        String npcName,
        String personalityTypeName,
        String activeCommandName,
        float hunger,
        float rest,
        float mood,
        String followDistanceMode,
        String homeType,
        boolean autoRestEnabled,
        String cellName,
        String cellQualityName,
        String activeJobLevelName,
        int activeJobXp,
        int activeJobXpMax
    ) {
        this.entityUUID = entityUUID;
        this.npcName = npcName;
        this.personalityTypeName = personalityTypeName;
        this.activeCommandName = activeCommandName;
        this.hunger = hunger;
        this.rest = rest;
        this.mood = mood;
        this.followDistanceMode = followDistanceMode;
        this.homeType = homeType;
        this.autoRestEnabled = autoRestEnabled;
        this.cellName = cellName;
        this.cellQualityName = cellQualityName;
        this.activeJobLevelName = activeJobLevelName;
        this.activeJobXp = activeJobXp;
        this.activeJobXpMax = activeJobXpMax;
    }

    /**
     * The order of these writes is the wire format: decode must read the same types in the same
     * sequence. Each string is also given the same cap here as in decode (64 for npcName and
     * cellName, 32 for the type, command and level names, 16 for the follow mode, home type and
     * cell quality).
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(entityUUID);
        buf.m_130072_(npcName, 64);
        buf.m_130072_(personalityTypeName, 32);
        buf.m_130072_(activeCommandName, 32);
        buf.writeFloat(hunger);
        buf.writeFloat(rest);
        buf.writeFloat(mood);
        buf.m_130072_(followDistanceMode, 16);
        buf.m_130072_(homeType, 16);
        buf.writeBoolean(autoRestEnabled);
        buf.m_130072_(cellName, 64);
        buf.m_130072_(cellQualityName, 16);
        buf.m_130072_(activeJobLevelName, 32);
        buf.writeInt(activeJobXp);
        buf.writeInt(activeJobXpMax);
    }

    /**
     * Java evaluates arguments left to right, so each read consumes the buffer in the order encode
     * wrote it. Swapping two constructor parameters of the same type would silently swap their
     * values instead of failing.
     */
    public static PacketOpenCommandWandScreen decode(FriendlyByteBuf buf) {
        return new PacketOpenCommandWandScreen(
            buf.m_130259_(),
            buf.m_130136_(64),
            buf.m_130136_(32),
            buf.m_130136_(32),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.m_130136_(16),
            buf.m_130136_(16),
            buf.readBoolean(),
            buf.m_130136_(64),
            buf.m_130136_(16),
            buf.m_130136_(32),
            buf.readInt(),
            buf.readInt()
        );
    }

    /**
     * The work is queued rather than run inline, and the packet is marked handled straight after
     * queuing. The dist check keeps the client-only handleClient from being reached on a dedicated
     * server.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                handleClient();
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Marked client-only because it uses Minecraft and the screen class. It is reached only
     * through the guarded branch in handle.
     */
    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        Minecraft mc = Minecraft.m_91087_();

        RenmeVioMod.LOGGER.debug(
            "[PacketOpenCommandWandScreen] Opening screen for {} (entity {})",
            npcName,
            entityUUID
        );

        // All fifteen fields are passed in the same order as this packet's full constructor, so
        // the screen's parameter order must stay in step with it.
        mc.m_91152_(
            new CommandWandScreen(
                entityUUID,
                npcName,
                personalityTypeName,
                activeCommandName,
                hunger,
                rest,
                mood,
                followDistanceMode,
                homeType,
                autoRestEnabled,
                cellName,
                cellQualityName,
                activeJobLevelName,
                activeJobXp,
                activeJobXpMax
            )
        );
    }

    /**
     * Read-only accessors. Every field is final and set once in the full constructor.
     */
    public UUID getEntityUUID() {
        return entityUUID;
    }

    public String getNpcName() {
        return npcName;
    }

    public String getPersonalityTypeName() {
        return personalityTypeName;
    }

    public String getActiveCommandName() {
        return activeCommandName;
    }

    public float getHunger() {
        return hunger;
    }

    public float getRest() {
        return rest;
    }

    public float getMood() {
        return mood;
    }

    public String getFollowDistanceMode() {
        return followDistanceMode;
    }

    public String getHomeType() {
        return homeType;
    }

    public boolean isAutoRestEnabled() {
        return autoRestEnabled;
    }

    public String getCellName() {
        return cellName;
    }

    public String getCellQualityName() {
        return cellQualityName;
    }

    public String getActiveJobLevelName() {
        return activeJobLevelName;
    }

    public int getActiveJobXp() {
        return activeJobXp;
    }

    public int getActiveJobXpMax() {
        return activeJobXpMax;
    }
}
