package com.renmevio.remake.events;

import com.renmevio.remake.capability.BondageEquipmentProvider;
import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.KidnapperVariant;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.v2.blocks.PetBedManager;
import com.renmevio.remake.v2.blocks.PetCageManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Player lifecycle event handler (logout + login).
 *
 * <p>Logout phases:
 * <ol>
 *   <li>Captor disconnect policy: if player has captives, free all</li>
 *   <li>Captive disconnect: save pole leash or captor UUID</li>
 *   <li>Master persistence on disconnect: save Master variant/state/name</li>
 * </ol>
 * </p>
 *
 * <p>Login phases:
 * <ol>
 *   <li>Notify pet bed and cage managers</li>
 *   <li>Restore Master pet on reconnect (deferred): respawn + rebind</li>
 * </ol>
 * </p>
 *
 * @see PlayerStateEventHandler for death/respawn handlers
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class PlayerLifecycleHandler {

    // NBT key for Master persistence (stored in player persistent data)
    private static final String NBT_MASTER_DATA = "RenmeVio_MasterPersistence";
    private static final String NBT_MASTER_HAS_MASTER = "HasMaster";
    private static final String NBT_MASTER_VARIANT_ID = "MasterVariantId";
    private static final String NBT_MASTER_STATE = "MasterState";
    private static final String NBT_MASTER_NAME = "MasterName";

    // =========================================================================
    // LOGOUT HANDLER (HIGH priority)
    // =========================================================================

    /**
     * Logout handler — executes 3 phases in order:
     * captor disconnect, captive disconnect, Master disconnect.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerLoggedOut(
        PlayerEvent.PlayerLoggedOutEvent event
    ) {
        Player player = event.getEntity();
        // All three phases below write persistent data or move entities, so they only run once
        // this check passes.
        if (player.m_9236_().f_46443_) return;

        // HIGH priority makes this run before PlayerStateEventHandler.onPlayerLoggedOut, which
        // drops the cached PlayerBindState. Every phase here still needs that state.
        PlayerBindState state = PlayerBindState.getInstance(player);
        // Without a bind state none of the phases run, and the Master is neither saved nor
        // despawned.
        if (state == null) return;

        // -----------------------------------------------------------------------
        // Phase 1: Captor disconnect policy
        // If a disconnecting player has captives, free them all.
        // -----------------------------------------------------------------------
        if (state.getCaptorManager().hasCaptives()) {
            RenmeVioMod.LOGGER.info(
                "[Lifecycle] Captor {} disconnected. Freeing all captives.",
                player.m_7755_().getString()
            );
            // Captives are freed first, while this player's captor manager still exists. The
            // cached state is removed at the end of this method.
            state.getCaptorManager().freeAllCaptives(true);
        }

        // -----------------------------------------------------------------------
        // Phase 2: Captive disconnect
        // Save pole leash or captor UUID to persistent capability data.
        // -----------------------------------------------------------------------
        if (player instanceof IPlayerLeashAccess leashAccess) {
            if (leashAccess.renmevio$isLeashed()) {
                Entity holder = leashAccess.renmevio$getLeashHolder();

                // A pole leash is checked before captivity, so at most one of the two is saved. A
                // pole-leashed captive gets the pole position, not the captor UUID.
                if (holder instanceof LeashFenceKnotEntity fenceKnot) {
                    // Player is leashed to a pole - save pole position
                    final BlockPos polePos = fenceKnot.m_31748_();

                    // Save leash to persistent capability data
                    player
                        .getCapability(BondageEquipmentProvider.BONDAGE_EQUIPMENT)
                        .ifPresent(cap -> {
                            // This is saved only when the capability is present, but the leash
                            // below is detached either way. Without the capability, the pole leash
                            // is lost on reconnect.
                            cap.savePoleLeash(
                                polePos,
                                player.m_9236_().m_46472_()
                            );
                            RenmeVioMod.LOGGER.info(
                                "[Lifecycle] {} disconnected while leashed to pole at {}. Saved for restoration.",
                                player.m_7755_().getString(),
                                polePos
                            );
                        });

                    // Clear the leash
                    leashAccess.renmevio$detachLeash();
                } else if (state.isCaptive() && state.getCaptor() != null) {
                    // Player is a captive - save captor UUID, then detach from captor
                    UUID captorUUID = state
                        .getCaptor()
                        .getEntity()
                        .m_20148_();

                    // Save captor UUID to persistent data
                    player
                        .getCapability(BondageEquipmentProvider.BONDAGE_EQUIPMENT)
                        .ifPresent(cap -> {
                            // captorUUID was read before the captive is detached, because after
                            // setCaptor(null) the captor can no longer be reached from the state.
                            cap.saveCaptorUUID(captorUUID);
                            RenmeVioMod.LOGGER.info(
                                "[Lifecycle] {} disconnected while captive to {}. Saved for restoration.",
                                player.m_7755_().getString(),
                                captorUUID.toString().substring(0, 8)
                            );
                        });

                    // Detach captive from current captor
                    state.getCaptor().removeCaptive(state, false);
                    // Clear the leash
                    leashAccess.renmevio$detachLeash();
                    // This must come last: removeCaptive above reaches the captor through
                    // state.getCaptor().
                    state.setCaptor(null);
                }
            }
        }

        // -----------------------------------------------------------------------
        // Phase 3: Master persistence on disconnect
        // Save Master variant/state/name to persistent data, then despawn entity.
        // -----------------------------------------------------------------------
        handleMasterOnDisconnect(player);

        // Clear cached instance on logout (not saved to NBT)
        PlayerBindState.removeInstance(player.m_20148_(), false);
    }

    // =========================================================================
    // LOGIN HANDLER (LOW priority)
    // =========================================================================

    /**
     * Login handler — notifies pet bed/cage managers, then schedules
     * Master pet restoration.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPlayerLoggedIn(
        PlayerEvent.PlayerLoggedInEvent event
    ) {
        // LOW priority runs this after PlayerStateEventHandler.onPlayerLoggedIn, which has already
        // restored leash and captor and synced state to the client.
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;

        // Pet bed and cage managers are told at once. Master restoration is queued and reads the
        // persistent data and collar only when the queued task runs.
        if (player instanceof ServerPlayer serverPlayer) {
            PetBedManager.onPlayerLogin(serverPlayer);
            PetCageManager.onPlayerLogin(serverPlayer);

            // Master restoration is deferred through two server task hops
            serverPlayer.m_20194_().execute(() ->
                serverPlayer.m_9236_().m_7654_().execute(() ->
                    handleMasterOnReconnect(serverPlayer)
                )
            );
        }
    }

    // =========================================================================
    // PRIVATE HELPERS: MASTER PERSISTENCE
    // =========================================================================

    /**
     * On player disconnect — serialize Master data to the player's persistent
     * NBT and despawn the entity. Falls back to the collar's saved Master data
     * if the entity is not in a loaded chunk.
     *
     * @param player The disconnecting player
     */
    private static void handleMasterOnDisconnect(Player player) {
        // With no Master UUID, NBT_MASTER_DATA is left as it is, neither written nor cleared.
        UUID masterUUID = EntityMaster.getMasterUUID(player);
        if (masterUUID == null) {
            return; // No Master to persist
        }

        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Try to find Master entity in loaded chunks
        EntityMaster master = null;
        // Only this level is searched. A Master in another dimension or an unloaded chunk falls
        // through to the collar copy.
        var entity = serverLevel.m_8791_(masterUUID);
        if (entity instanceof EntityMaster m) {
            master = m;
        }

        // Save Master data to player persistent NBT
        CompoundTag masterData = new CompoundTag();

        // The live entity is preferred because its state is current. The collar only holds a
        // stored snapshot.
        if (master != null) {
            // Master entity is loaded - save current state
            masterData.m_128379_(NBT_MASTER_HAS_MASTER, true);
            masterData.m_128359_(
                NBT_MASTER_VARIANT_ID,
                master.getKidnapperVariantId()
            );
            masterData.m_128359_(
                NBT_MASTER_STATE,
                master.getStateManager().serializeState()
            );
            masterData.m_128359_(NBT_MASTER_NAME, master.getDamselName());

            RenmeVioMod.LOGGER.info(
                "[Lifecycle] {} disconnected - saving Master {} (entity found)",
                player.m_7755_().getString(),
                master.getDamselName()
            );

            // Despawn Master entity (will be respawned on login)
            master.m_146870_();
        } else {
            // Master not found in loaded chunks - try to get data from collar
            var collarStack = BondageInventoryHelper.getItemStackFromSlot(
                player,
                BondageItemType.COLLAR
            );

            // An empty or untagged collar means there is nothing to copy, so the method returns
            // before writing anything.
            if (!collarStack.m_41619_() && collarStack.m_41782_()) {
                CompoundTag collarTag = collarStack.m_41783_();

                // The collar's data is copied only when this flag is set; a missing flag reads as
                // false.
                if (collarTag.m_128471_("masterDataValid")) {
                    // Collar has saved Master data - copy it
                    masterData.m_128379_(NBT_MASTER_HAS_MASTER, true);
                    // The collar keys differ from the player keys, such as masterVariantId vs
                    // MasterVariantId. A missing collar string is copied as "", and reconnect then
                    // skips the variant or state.
                    masterData.m_128359_(
                        NBT_MASTER_VARIANT_ID,
                        collarTag.m_128461_("masterVariantId")
                    );
                    masterData.m_128359_(
                        NBT_MASTER_STATE,
                        collarTag.m_128461_("masterState")
                    );
                    masterData.m_128359_(
                        NBT_MASTER_NAME,
                        collarTag.m_128461_("masterName")
                    );

                    RenmeVioMod.LOGGER.warn(
                        "[Lifecycle] {} disconnected - Master entity not found in loaded chunks, using collar data. Master may remain in unloaded chunk.",
                        player.m_7755_().getString()
                    );
                } else {
                    RenmeVioMod.LOGGER.error(
                        "[Lifecycle] {} has Master UUID but no valid collar data!",
                        player.m_7755_().getString()
                    );
                    // Leaves any earlier NBT_MASTER_DATA untouched.
                    return; // No data to save, don't save anything to player NBT
                }
            } else {
                RenmeVioMod.LOGGER.error(
                    "[Lifecycle] {} has Master UUID but no collar found!",
                    player.m_7755_().getString()
                );
                return; // No data to save, don't save anything to player NBT
            }
        }

        // Save to player's persistent data
        CompoundTag persistentData = player.getPersistentData();
        // Overwrites any compound saved under this key by an earlier logout.
        persistentData.m_128365_(NBT_MASTER_DATA, masterData);
    }

    /**
     * On player reconnect — respawn Master entity and re-attach to player.
     *
     * <p>Reads saved Master data from player persistent NBT and spawns
     * a new Master entity near the player via EntityMaster.setPetPlayer.</p>
     *
     * @param player The reconnecting player (ServerPlayer)
     */
    private static void handleMasterOnReconnect(ServerPlayer player) {
        // Check if player has saved Master data
        net.minecraft.nbt.CompoundTag persistentData = player
            .getPersistentData();
        // No saved compound means no Master existed at the last logout.
        if (!persistentData.m_128441_(NBT_MASTER_DATA)) {
            return; // No Master was active
        }

        CompoundTag masterData = persistentData.m_128469_(NBT_MASTER_DATA);
        // A compound without HasMaster is left in place, not cleared.
        if (!masterData.m_128471_(NBT_MASTER_HAS_MASTER)) {
            return; // Master data exists but no active Master
        }

        // Guard — if player lost pet collar while offline, don't restore Master.
        if (!EntityMaster.hasPetCollar(player)) {
            // The saved data is dropped so later logins don't retry without a collar.
            persistentData.m_128473_(NBT_MASTER_DATA);
            RenmeVioMod.LOGGER.info(
                "[Lifecycle] {} reconnected but no pet collar - clearing Master data",
                player.m_7755_().getString()
            );
            return;
        }

        // Check if there's already a Master in world claiming this player
        // (guard against duplicates)
        ServerLevel level = player.m_284548_();
        // A loaded Master was despawned at logout, so one found here had stayed in an unloaded
        // chunk (the collar branch). It is despawned only if it still claims this player, so the
        // restore yields a single Master.
        UUID existingMasterUUID = EntityMaster.getMasterUUID(player);
        if (existingMasterUUID != null) {
            // There's already a Master assigned - check if it's still in world
            var existingEntity = level.m_8791_(existingMasterUUID);
            if (
                existingEntity instanceof EntityMaster existingMaster &&
                existingMaster.isPetPlayer(player)
            ) {
                // Master is still in world and claiming this player - despawn it
                RenmeVioMod.LOGGER.warn(
                    "[Lifecycle] Found orphaned Master {} claiming {}, despawning before restoration",
                    existingMaster.getDamselName(),
                    player.m_7755_().getString()
                );
                existingMaster.m_146870_();
            }
        }

        // Spawn new Master entity
        EntityMaster master = ModEntities.MASTER.get().m_20615_(level);
        // On failure the saved data is kept, so the next login tries again.
        if (master == null) {
            RenmeVioMod.LOGGER.error(
                "[Lifecycle] Failed to create Master entity for {}",
                player.m_7755_().getString()
            );
            return;
        }

        // Restore Master data
        String variantId = masterData.m_128461_(NBT_MASTER_VARIANT_ID);
        String stateSerialized = masterData.m_128461_(NBT_MASTER_STATE);
        String masterName = masterData.m_128461_(NBT_MASTER_NAME);

        // Restore variant if available
        if (!variantId.isEmpty()) {
            KidnapperVariant variant = master.lookupVariantById(variantId);
            if (variant != null) {
                master.setKidnapperVariant(variant);
            }
        }

        // Spawn near player
        // Offset to avoid spawning inside player (2-4 blocks away on random side)
        double angle = master.m_217043_().m_188500_() * Math.PI * 2;
        double dist = 2.0 + master.m_217043_().m_188500_() * 2.0;
        double x = player.m_20185_() + Math.cos(angle) * dist;
        double z = player.m_20189_() + Math.sin(angle) * dist;

        master.m_6034_(x, player.m_20186_(), z);

        // Set Master as pet of player
        master.setPetPlayer(player);

        // Restore saved state
        if (!stateSerialized.isEmpty()) {
            // The saved state is applied after setPetPlayer, so any state set there is replaced by
            // the saved one.
            master.getStateManager().deserializeState(stateSerialized);
        }

        // Spawn in world
        level.m_7967_(master);

        // Update collar NBT with new Master UUID
        updateCollarMasterUUID(player, master.m_20148_());

        // The saved data is cleared only after a spawn, so any early return above keeps it for the
        // next login.
        RenmeVioMod.LOGGER.info(
            "[Lifecycle] {} reconnected - restored Master {} at ({}, {}, {})",
            player.m_7755_().getString(),
            master.getDamselName(),
            (int) x,
            (int) player.m_20186_(),
            (int) z
        );

        // Clear saved Master data from player NBT
        persistentData.m_128473_(NBT_MASTER_DATA);
    }

    /**
     * Update pet collar NBT with new Master UUID after respawn.
     */
    private static void updateCollarMasterUUID(
        ServerPlayer player,
        UUID masterUUID
    ) {
        // The respawned entity has a new UUID. Rewriting the collar keeps it from pointing at the
        // despawned one.
        ItemStack collarStack = BondageInventoryHelper.getItemStackFromSlot(
            player,
            BondageItemType.COLLAR
        );
        // An empty slot is skipped, so no collar tag is created.
        if (!collarStack.m_41619_()) {
            CompoundTag tag = collarStack.m_41784_();
            tag.m_128362_("masterUUID", masterUUID);
        }
    }
}
