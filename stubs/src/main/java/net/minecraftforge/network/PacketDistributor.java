// Stand-in for Forge 47 (net.minecraftforge.network.PacketDistributor): who receives a server-to-client packet.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * In the one-JVM loopback the only client is the local one, so a target is resolved by asking
 * whether it reaches that client's ServerPlayer: PLAYER by UUID; TRACKING_ENTITY when the entity
 * tracking of the entity's level has sent the entity to the player; TRACKING_ENTITY_AND_SELF the
 * same, self included.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>("PLAYER", (target, p) -> target != null && sameEntity(target, p));
    public static final PacketDistributor<Entity> TRACKING_ENTITY =
            new PacketDistributor<>("TRACKING_ENTITY", (e, p) -> e != null && tracks(p, e));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>("TRACKING_ENTITY_AND_SELF", (e, p) -> e != null && (sameEntity(e, p) || tracks(p, e)));
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>("SERVER", (v, p) -> false);

    private final String name;
    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(String name, BiPredicate<T, ServerPlayer> reaches) {
        this.name = name;
        this.reaches = reaches;
    }

    /** Whether the level's entity tracking has sent the entity to the player's client. */
    private static boolean tracks(ServerPlayer p, Entity e) {
        return e.m_9236_() instanceof ServerLevel level && level.m_7726_().isSeenBy(e, p);
    }

    private static boolean sameEntity(Entity a, Entity b) {
        return a == b || a.m_20148_().equals(b.m_20148_());
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this, input);
    }

    @Override
    public String toString() { return name; }

    public static class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Supplier<?> input;

        PacketTarget(PacketDistributor<?> distributor, Supplier<?> input) {
            this.distributor = distributor;
            this.input = input;
        }

        /** Whether the packet reaches the client that stands for this server player. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public boolean reaches(ServerPlayer player) {
            return player != null && ((BiPredicate) distributor.reaches).test(input.get(), player);
        }

        public NetworkDirection getDirection() {
            return distributor == SERVER ? NetworkDirection.PLAY_TO_SERVER : NetworkDirection.PLAY_TO_CLIENT;
        }

        @Override
        public String toString() { return distributor.name; }
    }
}
