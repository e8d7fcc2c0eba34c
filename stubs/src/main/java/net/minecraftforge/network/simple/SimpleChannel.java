// Stand-in for Forge 47 (net.minecraftforge.network.simple.SimpleChannel): an in-memory loopback channel.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every message is written to a fresh FriendlyByteBuf (index, then its own encoder), read back by
 * the decoder registered under that index and handed to its handler with a NetworkEvent.Context on
 * the receiving side of this JVM. Client-bound messages are handled only when their target reaches
 * NetworkRegistry.getLocalClientPlayer(); the rest are dropped (and counted in the log).
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);
    private static final int LOG_LIMIT = 1000;

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Deque<String> log = new ArrayDeque<>();
    private int handled;
    private int dropped;

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Message index " + index + " registered twice on " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Message type " + messageType.getName() + " registered twice on " + name);
        Message<M> m = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, m);
        byType.put(messageType, m);
    }

    /** Server to client(s). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        ServerPlayer local = NetworkRegistry.getLocalClientPlayer();
        if (!target.reaches(local)) {
            record(message, "S->C " + target + " (no local receiver, dropped)");
            dropped++;
            return;
        }
        deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, "S->C " + target);
    }

    /** Client to server: handled with the local client's server player as sender. */
    public <M> void sendToServer(M message) {
        ServerPlayer local = NetworkRegistry.getLocalClientPlayer();
        if (local == null) {
            record(message, "C->S (no client connected, dropped)");
            dropped++;
            return;
        }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, local, "C->S");
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender, String what) {
        Message<M> codec = (Message<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            buf.writeByte(codec.index());
            codec.encoder().accept(message, buf);
            int size = buf.readableBytes();
            Message<Object> receiver = (Message<Object>) byIndex.get(buf.readByte() & 0xFF);
            if (receiver.direction().isPresent() && receiver.direction().get() != direction) {
                record(message, what + " (wrong direction, dropped)");
                dropped++;
                return;
            }
            Object decoded = receiver.decoder().apply(buf);
            if (buf.readableBytes() > 0) {
                LOGGER.warn("{}: {} left {} unread bytes after decoding", name, message.getClass().getSimpleName(), buf.readableBytes());
            }
            NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
            record(message, what + " " + size + " bytes");
            handled++;
            // The handler runs at once on the thread that called send or sendToServer. In Forge
            // the packet first crosses the connection, and its handler then runs on the receiving
            // side's network thread.
            receiver.handler().accept(decoded, () -> ctx);
        } catch (RuntimeException e) {
            LOGGER.error("{}: handling {} ({}) failed", name, message.getClass().getSimpleName(), what, e);
            record(message, what + " FAILED: " + e);
        } finally {
            buf.unwrap().release();
        }
    }

    private synchronized void record(Object message, String what) {
        if (log.size() >= LOG_LIMIT) log.removeFirst();
        log.addLast(message.getClass().getSimpleName() + " " + what);
    }

    /** Plain host helper: the last messages sent on this channel (class name, direction, outcome). */
    public synchronized List<String> getLog() { return new ArrayList<>(log); }

    public synchronized void clearLog() { log.clear(); }
}
