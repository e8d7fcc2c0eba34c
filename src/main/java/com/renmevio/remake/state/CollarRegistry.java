package com.renmevio.remake.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registry for tracking collar wearer -> owner relationships.
 *
 * Uses bidirectional maps for efficient lookups:
 * - ownerToWearers: Given owner, find all wearers
 * - wearerToOwners: Given wearer, find all owners
 */
public class CollarRegistry extends SavedData {

    /**
     * Key under which this registry is looked up in level data storage; data stored under a
     * different key is not found here.
     */
    private static final String DATA_NAME = "renmevio_collar_registry";

    /** Map of owner UUID -> Set of wearer UUIDs */
    private final Map<UUID, Set<UUID>> ownerToWearers = new ConcurrentHashMap<>();

    /** Map of wearer UUID -> Set of owner UUIDs */
    private final Map<UUID, Set<UUID>> wearerToOwners = new ConcurrentHashMap<>();

    // =========================================================================
    // Factory methods
    // =========================================================================

    /**
     * Get or create the collar registry stored in the given level's data storage.
     */
    public static CollarRegistry get(ServerLevel level) {
        // load rebuilds from a tag written by m_7176_ and the no-argument constructor gives an
        // empty registry, so the two must stay format-compatible.
        return level
            .m_8895_()
            .m_164861_(
                CollarRegistry::load,
                CollarRegistry::new,
                DATA_NAME
            );
    }

    /**
     * Get or create the collar registry from a server instance.
     * Uses the overworld for persistence.
     */
    public static CollarRegistry get(MinecraftServer server) {
        // All server-wide callers share the overworld's instance; calling get(ServerLevel) with
        // another dimension yields a separate, unrelated registry.
        ServerLevel overworld = server.m_129783_();
        return get(overworld);
    }

    /**
     * Get the collar registry for a player's server.
     * Returns null if the player has no server.
     */
    @Nullable
    public static CollarRegistry get(ServerPlayer player) {
        // Null means there is no server to read from, so callers must handle a null registry.
        if (player.m_20194_() == null) return null;
        return get(player.m_20194_());
    }

    // =========================================================================
    // Core operations
    // =========================================================================

    /**
     * Register that ownerUUID owns wearerUUID.
     */
    public void registerCollar(UUID wearerUUID, UUID ownerUUID) {
        // Update owner -> wearers
        ownerToWearers
            .computeIfAbsent(ownerUUID, k -> ConcurrentHashMap.newKeySet())
            .add(wearerUUID);

        // Update wearer -> owners
        wearerToOwners
            .computeIfAbsent(wearerUUID, k -> ConcurrentHashMap.newKeySet())
            .add(ownerUUID);

        // Both maps hold every pair, so the reverse lookups always agree. This runs even when the
        // pair was already registered.
        m_77762_();
    }

    /**
     * Register that multiple owners own wearerUUID.
     */
    public void registerCollar(UUID wearerUUID, Set<UUID> ownerUUIDs) {
        // An empty set registers nothing; otherwise each owner is added through the single-owner
        // path.
        for (UUID ownerUUID : ownerUUIDs) {
            registerCollar(wearerUUID, ownerUUID);
        }
    }

    /**
     * Unregister that ownerUUID owns wearerUUID.
     */
    public void unregisterOwner(UUID wearerUUID, UUID ownerUUID) {
        // Remove from owner -> wearers
        ownerToWearers.computeIfPresent(ownerUUID, (k, wearers) -> {
            wearers.remove(wearerUUID);
            // Returning null drops the key, so neither map ever keeps an empty set and key-based
            // queries count only live relationships.
            return wearers.isEmpty() ? null : wearers;
        });

        // Remove from wearer -> owners
        wearerToOwners.computeIfPresent(wearerUUID, (k, owners) -> {
            owners.remove(ownerUUID);
            return owners.isEmpty() ? null : owners;
        });

        // Runs even if the pair was never registered.
        m_77762_();
    }

    /**
     * Remove all ownership records for a wearer.
     */
    public void unregisterWearer(UUID wearerUUID) {
        // The wearer's set is taken out first, then iterated while each owner's reverse entry is
        // cleaned up.
        Set<UUID> owners = wearerToOwners.remove(wearerUUID);
        if (owners != null) {
            // Remove wearer from all owner -> wearers sets
            for (UUID ownerUUID : owners) {
                ownerToWearers.computeIfPresent(ownerUUID, (k, wearers) -> {
                    wearers.remove(wearerUUID);
                    return wearers.isEmpty() ? null : wearers;
                });
            }
            // Only reached when the wearer had records.
            m_77762_();
        }
    }

    /**
     * Update all owners for a wearer at once.
     * Removes old registrations and adds new ones.
     */
    public void updateWearerOwners(UUID wearerUUID, Set<UUID> newOwnerUUIDs) {
        // Get current owners
        Set<UUID> currentOwners = wearerToOwners.get(wearerUUID);
        // An unknown wearer counts as having no owners, so every new owner is added.
        if (currentOwners == null) {
            currentOwners = Collections.emptySet();
        }

        // Find owners to remove (in current but not in new)
        Set<UUID> toRemove = new HashSet<>(currentOwners);
        // Both differences are copied from the live set before anything changes, because
        // unregisterOwner mutates that same set. Example: current {A, B}, new {B, C} gives remove
        // {A} and add {C}, and B is left alone.
        toRemove.removeAll(newOwnerUUIDs);

        // Find owners to add (in new but not in current)
        Set<UUID> toAdd = new HashSet<>(newOwnerUUIDs);
        // Computed before the removals below, which shrink currentOwners.
        toAdd.removeAll(currentOwners);

        // Apply changes
        for (UUID ownerUUID : toRemove) {
            // toRemove and toAdd are disjoint, so order does not change the end state. An empty
            // new set removes the wearer's entry entirely.
            unregisterOwner(wearerUUID, ownerUUID);
        }
        for (UUID ownerUUID : toAdd) {
            registerCollar(wearerUUID, ownerUUID);
        }
    }

    // =========================================================================
    // Queries
    // =========================================================================

    /**
     * Get all slaves (wearers) owned by an owner.
     *
     * @param ownerUUID The owner's UUID
     * @return Set of wearer UUIDs (may be empty, never null)
     */
    public Set<UUID> getSlaves(UUID ownerUUID) {
        Set<UUID> wearers = ownerToWearers.get(ownerUUID);
        if (wearers == null) {
            return Collections.emptySet();
        }
        // Returns a copy, so later registry changes do not show through and callers cannot modify
        // it.
        return Collections.unmodifiableSet(new HashSet<>(wearers));
    }

    /**
     * Get all owners of a wearer.
     *
     * @param wearerUUID The wearer's UUID
     * @return Set of owner UUIDs (may be empty, never null)
     */
    public Set<UUID> getOwners(UUID wearerUUID) {
        Set<UUID> owners = wearerToOwners.get(wearerUUID);
        if (owners == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(new HashSet<>(owners));
    }

    /**
     * Check if an entity has any slaves.
     */
    public boolean hasSlaves(UUID ownerUUID) {
        Set<UUID> wearers = ownerToWearers.get(ownerUUID);
        return wearers != null && !wearers.isEmpty();
    }

    /**
     * Check if an entity has any owners.
     */
    public boolean hasOwners(UUID wearerUUID) {
        Set<UUID> owners = wearerToOwners.get(wearerUUID);
        return owners != null && !owners.isEmpty();
    }

    /**
     * Check if a specific entity is an owner of another.
     */
    public boolean isOwner(UUID ownerUUID, UUID wearerUUID) {
        Set<UUID> wearers = ownerToWearers.get(ownerUUID);
        return wearers != null && wearers.contains(wearerUUID);
    }

    /**
     * Get the number of slaves for an owner.
     */
    public int getSlaveCount(UUID ownerUUID) {
        Set<UUID> wearers = ownerToWearers.get(ownerUUID);
        return wearers == null ? 0 : wearers.size();
    }

    /**
     * Get all wearers registered in the system.
     */
    public Set<UUID> getAllWearers() {
        // Copy of the keys. Empty sets are never stored, so every key has at least one owner.
        return Collections.unmodifiableSet(new HashSet<>(wearerToOwners.keySet()));
    }

    /**
     * Get all owners registered in the system.
     */
    public Set<UUID> getAllOwners() {
        return Collections.unmodifiableSet(new HashSet<>(ownerToWearers.keySet()));
    }

    // =========================================================================
    // Server-side helpers
    // =========================================================================

    /**
     * Find all currently loaded slaves for an owner.
     * Searches all dimensions on the server for wearer entities.
     *
     * @param owner The owner player (must be on server)
     * @return List of LivingEntity slaves (may be empty)
     */
    public List<LivingEntity> findLoadedSlaves(ServerPlayer owner) {
        List<LivingEntity> loadedSlaves = new ArrayList<>();
        // Snapshot taken before searching, so concurrent changes do not affect this loop.
        Set<UUID> slaveUUIDs = getSlaves(owner.m_20148_());

        MinecraftServer server = owner.m_20194_();
        if (server == null) {
            return loadedSlaves;
        }

        for (UUID slaveUUID : slaveUUIDs) {
            Entity entity = findEntityByUUID(server, slaveUUID);
            // Unloaded wearers, and entities that are not LivingEntity, are left out without
            // error.
            if (entity instanceof LivingEntity living) {
                loadedSlaves.add(living);
            }
        }

        return loadedSlaves;
    }

    /**
     * Find an entity by UUID across all dimensions.
     */
    @Nullable
    private Entity findEntityByUUID(MinecraftServer server, UUID uuid) {
        // First check if it's a player
        ServerPlayer player = server.m_6846_().m_11259_(uuid);
        // Players are checked first; otherwise every level is scanned and the first match wins.
        if (player != null) {
            return player;
        }

        // Search through all dimensions for non-player entities
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity != null) {
                return entity;
            }
        }

        return null;
    }

    // =========================================================================
    // NBT Serialization
    // =========================================================================

    /**
     * Save registry to NBT.
     */
    @NotNull
    @Override
    public CompoundTag m_7176_(@NotNull CompoundTag tag) {
        // Only wearer to owners is written, and load rebuilds the reverse map from it.
        ListTag registryList = new ListTag();

        // Save wearer -> owners mapping (we can derive owner -> wearers from this)
        for (Map.Entry<UUID, Set<UUID>> entry : wearerToOwners.entrySet()) {
            CompoundTag wearerTag = new CompoundTag();
            // Key strings must match those read in load.
            wearerTag.m_128362_("wearer", entry.getKey());

            ListTag ownersTag = new ListTag();
            for (UUID ownerUUID : entry.getValue()) {
                CompoundTag ownerTag = new CompoundTag();
                ownerTag.m_128362_("uuid", ownerUUID);
                ownersTag.add(ownerTag);
            }
            wearerTag.m_128365_("owners", ownersTag);

            registryList.add(wearerTag);
        }

        tag.m_128365_("collar_registry", registryList);
        return tag;
    }

    /**
     * Load registry from NBT.
     */
    public static CollarRegistry load(CompoundTag tag) {
        CollarRegistry registry = new CollarRegistry();
        // Wearers with an empty owners list produce no entries after loading.
        ListTag registryList = tag.m_128437_("collar_registry", Tag.TAG_COMPOUND);

        for (int i = 0; i < registryList.size(); i++) {
            CompoundTag wearerTag = registryList.m_128728_(i);
            UUID wearerUUID = wearerTag.m_128342_("wearer");

            ListTag ownersTag = wearerTag.m_128437_("owners", Tag.TAG_COMPOUND);
            for (int j = 0; j < ownersTag.size(); j++) {
                CompoundTag ownerTag = ownersTag.m_128728_(j);
                UUID ownerUUID = ownerTag.m_128342_("uuid");

                // Register in both directions
                registry.ownerToWearers
                    .computeIfAbsent(ownerUUID, k -> ConcurrentHashMap.newKeySet())
                    .add(wearerUUID);

                // Maps are filled directly rather than through registerCollar, so m_77762_ is not
                // called while loading.
                registry.wearerToOwners
                    .computeIfAbsent(wearerUUID, k -> ConcurrentHashMap.newKeySet())
                    .add(ownerUUID);
            }
        }

        return registry;
    }

    // =========================================================================
    // Debug
    // =========================================================================

    /**
     * Get a debug string showing all registrations.
     */
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CollarRegistry:\n");
        sb.append("  Owners: ").append(ownerToWearers.size()).append("\n");
        sb.append("  Wearers: ").append(wearerToOwners.size()).append("\n");

        for (Map.Entry<UUID, Set<UUID>> entry : ownerToWearers.entrySet()) {
            sb
                .append("  Owner ")
                .append(entry.getKey().toString().substring(0, 8))
                .append("... → ")
                .append(entry.getValue().size())
                .append(" slaves\n");
        }

        return sb.toString();
    }
}
