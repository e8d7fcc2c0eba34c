package com.renmevio.remake.network.base;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Abstract base class for server-to-client packets.
 *
 * <p>ModNetwork registers {@code AbstractClientPacket::handle} as the handler of every
 * subclass. Subclasses write their own encode/decode and implement
 * {@link #handleClientImpl()}, which runs on the client thread.</p>
 */
public abstract class AbstractClientPacket {

    /**
     * Handle the packet: queue the client-side work and mark the packet handled.
     * On a dedicated server nothing runs, so client classes are never loaded there.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                handleClientImpl();
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Client-side logic of the packet.
     */
    protected abstract void handleClientImpl();
}
