package com.renmevio.remake.compat.mca.network;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.compat.mca.capability.MCAKidnappedCapability;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Network handler utilities for MCA bondage synchronization.
 *
 * Provides methods to sync MCA villager bondage state to clients.
 * The actual packet is PacketSyncMCABondage in the MCA compat package.
 */
public class MCANetworkHandler {

    /**
     * Sync bondage state from server to all clients tracking this entity.
     *
     * @param villager The MCA villager entity
     * @param cap The bondage capability
     */
    public static void syncBondageState(
        LivingEntity villager,
        MCAKidnappedCapability cap
    ) {
        // Only sync from server
        if (villager.level().isClientSide) return;

        // The packet carries all seven slots, so each sync overwrites the client's full state,
        // empty slots included.
        PacketSyncMCABondage packet =
            PacketSyncMCABondage.fromEntity(villager, cap);
        ModNetwork.sendToAllTrackingEntity(packet, villager);

        RenmeVioMod.LOGGER.debug(
            "[MCA Network] Synced bondage state for {} to all trackers",
            villager.getName().getString()
        );
    }

    /**
     * Sync bondage state to a specific tracking player.
     *
     * @param villager The MCA villager entity
     * @param cap The bondage capability
     * @param tracker The player to sync to
     */
    public static void syncBondageStateTo(
        LivingEntity villager,
        MCAKidnappedCapability cap,
        ServerPlayer tracker
    ) {
        // No client-side guard here; the ServerPlayer parameter means only server code can call
        // it.
        PacketSyncMCABondage packet =
            PacketSyncMCABondage.fromEntity(villager, cap);
        ModNetwork.sendToPlayer(packet, tracker);

        RenmeVioMod.LOGGER.debug(
            "[MCA Network] Synced bondage state for {} to tracker {}",
            villager.getName().getString(),
            tracker.getName().getString()
        );
    }

    /**
     * Convenience method to sync bondage state for any LivingEntity.
     * Only works if the entity is an MCA villager with bondage capability.
     *
     * @param villager The entity to sync
     */
    public static void syncBondageState(LivingEntity villager) {
        if (villager.level().isClientSide) return;
        // Entities not recognised as MCA villagers are skipped even if they carry the capability.
        if (!MCACompat.isMCAVillager(villager)) return;

        // Does nothing when the capability is absent; the cast requires the stored instance to be
        // an MCAKidnappedCapability.
        villager
            .getCapability(MCACompat.MCA_KIDNAPPED)
            .ifPresent(cap -> syncBondageState(villager, (MCAKidnappedCapability) cap));
    }
}
