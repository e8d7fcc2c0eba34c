package com.renmevio.remake.network.sync;

import com.renmevio.remake.client.state.CollarRegistryClient;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Network packet to sync collar registry between server and client.
 *
 * <p>Either a full sync (replaces the client-side registry) or an
 * incremental update (adds and removes specific slaves).</p>
 *
 * <p><b>Direction:</b> Server &rarr; Client</p>
 */
public class PacketSyncCollarRegistry extends AbstractClientPacket {

    /**
     * UUIDs of slaves to add/set.
     */
    private final Set<UUID> slaveUUIDs;

    /**
     * Whether this is a full sync (replace all) or incremental update.
     */
    private final boolean fullSync;

    /**
     * UUIDs of slaves to remove (only for incremental sync).
     */
    private final Set<UUID> removedUUIDs;

    /**
     * Full sync constructor - replaces entire client-side registry.
     *
     * @param slaveUUIDs All slaves with collar
     */
    public PacketSyncCollarRegistry(Set<UUID> slaveUUIDs) {
        // Copies the argument, so later changes to the caller's set do not alter this packet.
        this.slaveUUIDs = new HashSet<>(slaveUUIDs);
        this.fullSync = true;
        // A full sync has no removals, and encode never writes that list.
        this.removedUUIDs = Collections.emptySet();
    }

    /**
     * Incremental sync constructor - adds/removes specific slaves.
     *
     * @param addedUUIDs Slaves to add
     * @param removedUUIDs Slaves to remove
     */
    public PacketSyncCollarRegistry(Set<UUID> addedUUIDs, Set<UUID> removedUUIDs) {
        this.slaveUUIDs = new HashSet<>(addedUUIDs);
        this.fullSync = false;
        this.removedUUIDs = new HashSet<>(removedUUIDs);
    }

    public void encode(FriendlyByteBuf buf) {
        // Written first because decode needs it to know whether a removed list follows.
        buf.writeBoolean(fullSync);

        // Write added/set UUIDs
        buf.m_130130_(slaveUUIDs.size());
        // Count first, then each UUID. Decode reads the same layout.
        for (UUID uuid : slaveUUIDs) {
            buf.m_130077_(uuid);
        }

        // Write removed UUIDs (only for incremental)
        if (!fullSync) {
            // The removed list appears only in the incremental form, after the added list.
            buf.m_130130_(removedUUIDs.size());
            for (UUID uuid : removedUUIDs) {
                buf.m_130077_(uuid);
            }
        }
    }

    public static PacketSyncCollarRegistry decode(FriendlyByteBuf buf) {
        boolean fullSync = buf.readBoolean();

        // Read slave UUIDs (bounded to prevent OOM from malicious packets)
        int slaveCount = Math.min(buf.m_130242_(), 10_000);
        // The count is capped at 10,000 before the set is sized and the loop runs.
        Set<UUID> slaveUUIDs = new HashSet<>(slaveCount);
        for (int i = 0; i < slaveCount; i++) {
            slaveUUIDs.add(buf.m_130259_());
        }

        if (fullSync) {
            // Decode goes through the public constructors, which copy the sets again.
            return new PacketSyncCollarRegistry(slaveUUIDs);
        } else {
            // Read removed UUIDs (bounded to prevent OOM from malicious packets)
            int removedCount = Math.min(buf.m_130242_(), 10_000);
            Set<UUID> removedUUIDs = new HashSet<>(removedCount);
            for (int i = 0; i < removedCount; i++) {
                removedUUIDs.add(buf.m_130259_());
            }
            return new PacketSyncCollarRegistry(slaveUUIDs, removedUUIDs);
        }
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        if (fullSync) {
            // A full sync replaces the client registry; an incremental sync applies additions and
            // removals.
            CollarRegistryClient.setSlaves(slaveUUIDs);
        } else {
            CollarRegistryClient.updateSlaves(slaveUUIDs, removedUUIDs);
        }
    }

    // =========================================================================
    // GETTERS
    // =========================================================================

    public Set<UUID> getSlaveUUIDs() {
        // Returns read-only views of the internal sets.
        return Collections.unmodifiableSet(slaveUUIDs);
    }

    public boolean isFullSync() {
        return fullSync;
    }

    public Set<UUID> getRemovedUUIDs() {
        return Collections.unmodifiableSet(removedUUIDs);
    }
}
