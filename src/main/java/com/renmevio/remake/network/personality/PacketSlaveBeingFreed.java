/*
 * Shows the receiving player a colored chat warning and plays a sound, saying that someone is
 * trying to free a named NPC at given coordinates. The sender supplies the NPC's name, the other
 * party's name and three integer coordinates. encode and decode carry them in the same order, with
 * both names capped at 64. handle queues handleClient only on the client, and the whole message is
 * built there from these fields.
 */
package com.renmevio.remake.network.personality;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * PACKET: Server -> Client - Notifies player that a slave is being freed.
 */
public class PacketSlaveBeingFreed {

    private final String slaveName;
    private final String liberatorName;
    /**
     * Whole-number coordinates that are only shown as text; no level or dimension is sent with
     * them.
     */
    private final int x;
    private final int y;
    private final int z;

    public PacketSlaveBeingFreed(
        String slaveName,
        String liberatorName,
        int x,
        int y,
        int z
    ) {
        this.slaveName = slaveName;
        this.liberatorName = liberatorName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(slaveName, 64);
        buf.m_130072_(liberatorName, 64);
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
    }

    public static PacketSlaveBeingFreed decode(FriendlyByteBuf buf) {
        return new PacketSlaveBeingFreed(
            buf.m_130136_(64),
            buf.m_130136_(64),
            buf.readInt(),
            buf.readInt(),
            buf.readInt()
        );
    }

    /**
     * Same pattern as the other server-to-client packets: queued work, a client-only guard, and
     * the packet marked handled at once.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                handleClient();
            }
        });
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        Minecraft mc = Minecraft.m_91087_();
        // Stops early when f_91074_ is null, since both the chat line and the sound are sent
        // through it.
        if (mc.f_91074_ == null) return;

        // An empty root text has styled parts appended, so each part keeps its own color. For
        // liberator X and NPC Y at 10, 64, -5, the line reads "[WARNING] X is trying to free Y at
        // [10, 64, -5]!", with the names in yellow, the coordinates in aqua and the rest in red.
        Component message = Component.m_237113_("")
            .m_7220_(
                Component.m_237113_("[WARNING] ").m_130944_(
                    ChatFormatting.RED,
                    ChatFormatting.BOLD
                )
            )
            .m_7220_(
                Component.m_237113_(liberatorName).m_130940_(ChatFormatting.YELLOW)
            )
            .m_7220_(
                Component.m_237113_(" is trying to free ").m_130940_(
                    ChatFormatting.RED
                )
            )
            .m_7220_(
                Component.m_237113_(slaveName).m_130940_(ChatFormatting.YELLOW)
            )
            .m_7220_(Component.m_237113_(" at ").m_130940_(ChatFormatting.RED))
            .m_7220_(
                Component.m_237113_("[" + x + ", " + y + ", " + z + "]").m_130940_(
                    ChatFormatting.AQUA
                )
            )
            .m_7220_(Component.m_237113_("!").m_130940_(ChatFormatting.RED));

        mc.f_91074_.m_5661_(message, false);
        // Played at volume 1.0 and pitch 1.0, right after the chat line.
        mc.f_91074_.m_5496_(
            SoundEvents.f_11699_,
            1.0f,
            1.0f
        );
    }

    /**
     * Accessors for the carried values; handleClient reads the fields directly instead of using
     * them.
     */
    public String getSlaveName() {
        return slaveName;
    }

    public String getLiberatorName() {
        return liberatorName;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
