// Stand-in for Forge 47 (net.minecraftforge.network.NetworkEvent): the context handed to packet handlers.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** Client-bound work held while the host runs a client input callback (non-null only then). */
    private static List<Runnable> heldClientWork;

    /** Host: from now on, hold client-bound work, as the client's main thread would run it after the callback. */
    public static void holdClientWork() { heldClientWork = new ArrayList<>(); }

    /** Host: run the held client-bound work and stop holding. */
    public static void releaseClientWork() {
        List<Runnable> work = heldClientWork;
        heldClientWork = null;
        if (work != null) work.forEach(Runnable::run);
    }

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        /** direction PLAY_TO_SERVER with the sending player, or PLAY_TO_CLIENT with none. */
        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The player who sent a client-to-server packet; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work at once (the loopback already runs on the main thread), unless the host holds client work. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            if (direction == NetworkDirection.PLAY_TO_CLIENT && heldClientWork != null) {
                heldClientWork.add(runnable);
                return CompletableFuture.completedFuture(null);
            }
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {}
    }
}
