/*
 * Sets up one Forge SimpleChannel for the mod, gives every packet type an integer discriminator,
 * and offers static helpers that route a packet to one player, to an entity's trackers, or to the
 * server. register() must run before any packet is sent. Each reg call binds a class to its
 * encoder, decoder and handler under the next value of the shared packetId counter, so a packet's
 * ID is fixed purely by its position in register(). Both sides run the same registration sequence,
 * which is what keeps their IDs in agreement. The send helpers only choose a PacketDistributor
 * target and hand the packet to CHANNEL.
 */
package com.renmevio.remake.network;

import com.renmevio.remake.compat.mca.network.PacketSyncMCABondage;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.action.PacketForceFeeding;
import com.renmevio.remake.network.action.PacketForceSeatModifier;
import com.renmevio.remake.network.action.PacketSetKnifeCutTarget;
import com.renmevio.remake.network.action.PacketStruggle;
import com.renmevio.remake.network.action.PacketStruggleAccessory;
import com.renmevio.remake.network.action.PacketTighten;
import com.renmevio.remake.network.action.PacketTying;
import com.renmevio.remake.network.action.PacketUntying;
import com.renmevio.remake.network.armorstand.PacketSyncArmorStandBondage;
import com.renmevio.remake.network.base.AbstractClientPacket;
import com.renmevio.remake.network.base.AbstractProgressPacketWithRole;
import com.renmevio.remake.network.bounty.PacketDeleteBounty;
import com.renmevio.remake.network.bounty.PacketRequestBounties;
import com.renmevio.remake.network.bounty.PacketSendBounties;
import com.renmevio.remake.network.cell.PacketAssignCellToCollar;
import com.renmevio.remake.network.cell.PacketCellAction;
import com.renmevio.remake.network.cell.PacketCoreMenuAction;
import com.renmevio.remake.network.cell.PacketOpenCellManager;
import com.renmevio.remake.network.cell.PacketOpenCellSelector;
import com.renmevio.remake.network.cell.PacketOpenCoreMenu;
import com.renmevio.remake.network.cell.PacketRenameCell;
import com.renmevio.remake.network.cell.PacketRequestCellList;
import com.renmevio.remake.network.cell.PacketSyncCellData;
import com.renmevio.remake.network.conversation.PacketEndConversation;
import com.renmevio.remake.network.conversation.PacketOpenConversation;
import com.renmevio.remake.network.conversation.PacketRequestConversation;
import com.renmevio.remake.network.conversation.PacketSelectTopic;
import com.renmevio.remake.network.item.PacketAdjustItem;
import com.renmevio.remake.network.item.PacketAdjustRemote;
import com.renmevio.remake.network.item.PacketCycleBindMode;
import com.renmevio.remake.network.item.PacketRemoveSelfItem;
import com.renmevio.remake.network.labor.PacketSyncLaborProgress;
import com.renmevio.remake.network.master.PacketMasterStateSync;
import com.renmevio.remake.network.master.PacketOpenPetRequestMenu;
import com.renmevio.remake.network.master.PacketPetRequest;
import com.renmevio.remake.network.merchant.PacketCloseMerchantScreen;
import com.renmevio.remake.network.merchant.PacketOpenMerchantScreen;
import com.renmevio.remake.network.merchant.PacketPurchaseTrade;
import com.renmevio.remake.network.minigame.PacketContinuousStruggleHold;
import com.renmevio.remake.network.minigame.PacketContinuousStruggleState;
import com.renmevio.remake.network.minigame.PacketContinuousStruggleStop;
import com.renmevio.remake.network.minigame.PacketLockpickAttempt;
import com.renmevio.remake.network.minigame.PacketLockpickMiniGameMove;
import com.renmevio.remake.network.minigame.PacketLockpickMiniGameResult;
import com.renmevio.remake.network.minigame.PacketLockpickMiniGameStart;
import com.renmevio.remake.network.minigame.PacketLockpickMiniGameState;
import com.renmevio.remake.network.minigame.PacketStruggleAccessoryMiniGameStart;
import com.renmevio.remake.network.minigame.PacketStruggleMiniGameStart;
import com.renmevio.remake.network.personality.PacketCancelCommand;
import com.renmevio.remake.network.personality.PacketCycleFollowDistance;
import com.renmevio.remake.network.personality.PacketDisciplineAction;
import com.renmevio.remake.network.personality.PacketGiveCommand;
import com.renmevio.remake.network.personality.PacketOpenCommandWandScreen;
import com.renmevio.remake.network.personality.PacketRequestNpcInventory;
import com.renmevio.remake.network.personality.PacketSelectJobCommand;
import com.renmevio.remake.network.personality.PacketSlaveBeingFreed;
import com.renmevio.remake.network.personality.PacketToggleAutoRest;
import com.renmevio.remake.network.selfbondage.PacketSelfBondage;
import com.renmevio.remake.network.slave.PacketSlaveAction;
import com.renmevio.remake.network.slave.PacketSlaveItemManage;
import com.renmevio.remake.network.sync.PacketPlayTestAnimation;
import com.renmevio.remake.network.sync.PacketSyncBindState;
import com.renmevio.remake.network.sync.PacketSyncClothesConfig;
import com.renmevio.remake.network.sync.PacketSyncCollarRegistry;
import com.renmevio.remake.network.sync.PacketSyncEnslavement;
import com.renmevio.remake.network.sync.PacketSyncInventory;
import com.renmevio.remake.network.sync.PacketSyncLeashProxy;
import com.renmevio.remake.network.sync.PacketSyncPetBedState;
import com.renmevio.remake.network.sync.PacketSyncStruggleState;
import com.renmevio.remake.network.trader.PacketBuyCaptive;
import com.renmevio.remake.network.trader.PacketOpenTraderScreen;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Central network registration for RenmeVioRemake.
 *
 * @see AbstractClientPacket
 */
public class ModNetwork {

    /**
     * The handshake compares only this string, not the packet list. Because IDs come from
     * registration order, two builds that register packets in different orders but keep the same
     * string would still connect, and each side would read the other's packets with the wrong
     * decoder.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both predicates accept only an exact match of PROTOCOL_VERSION, so a client and server with
     * different strings refuse each other when connecting. The channel name "renmevio:main" must
     * also match on both sides.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        ResourceLocation.fromNamespaceAndPath("renmevio", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * Holds the next discriminator to hand out. It starts at 0 and rises by one per registration,
     * so once register() finishes it equals the number of registered packets. It is never reset,
     * so a second call to register() would continue numbering from that count rather than from 0.
     */
    private static int packetId = 0;

    // ═══════════════════════════════════════════════════════════════════════
    // REGISTRATION
    // ═══════════════════════════════════════════════════════════════════════

    public static void register() {
        // Client packets (use the generic handle())
        reg(PacketSyncInventory.class,
            PacketSyncInventory::encode,
            PacketSyncInventory::decode,
            AbstractClientPacket::handle);

        // The sync packets in this group each have their own encode and decode but share
        // AbstractClientPacket::handle. That reference only compiles for a class whose type fits
        // AbstractClientPacket's handle signature. In order they take IDs 0 to 11:
        // PacketSyncInventory is 0, this one 1, and PacketPlayTestAnimation 11.
        reg(PacketSyncBindState.class,
            PacketSyncBindState::encode,
            PacketSyncBindState::decode,
            AbstractClientPacket::handle);

        reg(PacketSyncStruggleState.class,
            PacketSyncStruggleState::encode,
            PacketSyncStruggleState::decode,
            AbstractClientPacket::handle);

        reg(PacketSyncEnslavement.class,
            PacketSyncEnslavement::encode,
            PacketSyncEnslavement::decode,
            AbstractClientPacket::handle);
        reg(PacketSyncLeashProxy.class,
            PacketSyncLeashProxy::encode,
            PacketSyncLeashProxy::decode,
            AbstractClientPacket::handle);
        reg(PacketSyncCollarRegistry.class,
            PacketSyncCollarRegistry::encode,
            PacketSyncCollarRegistry::decode,
            AbstractClientPacket::handle);
        reg(PacketSyncClothesConfig.class,
            PacketSyncClothesConfig::encode,
            PacketSyncClothesConfig::decode,
            AbstractClientPacket::handle);
        reg(PacketSyncPetBedState.class,
            PacketSyncPetBedState::encode,
            PacketSyncPetBedState::decode,
            AbstractClientPacket::handle);
        reg(PacketSyncCellData.class,
            PacketSyncCellData::encode,
            PacketSyncCellData::decode,
            AbstractClientPacket::handle);
        reg(PacketSyncLaborProgress.class,
            PacketSyncLaborProgress::encode,
            PacketSyncLaborProgress::decode,
            AbstractClientPacket::handle);
        reg(PacketSyncArmorStandBondage.class,
            PacketSyncArmorStandBondage::encode,
            PacketSyncArmorStandBondage::decode,
            AbstractClientPacket::handle);
        reg(PacketPlayTestAnimation.class,
            PacketPlayTestAnimation::encode,
            PacketPlayTestAnimation::decode,
            AbstractClientPacket::handle);

        // This packet takes ID 12. It is wired to its own handle method instead of the shared
        // AbstractClientPacket::handle used by the group above.
        reg(PacketSyncMCABondage.class,
            PacketSyncMCABondage::encode,
            PacketSyncMCABondage::decode,
            PacketSyncMCABondage::handle);

        // Progress packets with role (shared encoder)
        reg(PacketTying.class,
            AbstractProgressPacketWithRole::encode,
            PacketTying::decode,
            AbstractClientPacket::handle);

        // Tying, Untying and ForceFeeding (IDs 13, 14, 15) all write through the single
        // AbstractProgressPacketWithRole::encode, and only the decoder differs per class. Each
        // subclass's decode must therefore read exactly the fields that shared encoder writes, in
        // the same order. Changing the base encoder changes the wire format of all three at once.
        reg(PacketUntying.class,
            AbstractProgressPacketWithRole::encode,
            PacketUntying::decode,
            AbstractClientPacket::handle);

        reg(PacketForceFeeding.class,
            AbstractProgressPacketWithRole::encode,
            PacketForceFeeding::decode,
            AbstractClientPacket::handle);

        // ── Action packets ──
        reg(PacketStruggle.class,
            PacketStruggle::encode,
            PacketStruggle::decode,
            PacketStruggle::handle);

        // From PacketStruggle (ID 16) on, most entries pass the packet's own handle method rather
        // than the shared client handler. Inserting a new entry anywhere in this list shifts the
        // ID of every entry after it by one.
        reg(PacketTighten.class,
            PacketTighten::encode,
            PacketTighten::decode,
            PacketTighten::handle);

        reg(PacketStruggleAccessory.class,
            PacketStruggleAccessory::encode,
            PacketStruggleAccessory::decode,
            PacketStruggleAccessory::handle);

        reg(PacketSetKnifeCutTarget.class,
            PacketSetKnifeCutTarget::encode,
            PacketSetKnifeCutTarget::decode,
            PacketSetKnifeCutTarget::handle);

        reg(PacketSelfBondage.class,
            PacketSelfBondage::encode,
            PacketSelfBondage::decode,
            PacketSelfBondage::handle);

        reg(PacketForceSeatModifier.class,
            PacketForceSeatModifier::encode,
            PacketForceSeatModifier::decode,
            PacketForceSeatModifier::handle);

        reg(PacketAdjustItem.class,
            PacketAdjustItem::encode,
            PacketAdjustItem::decode,
            PacketAdjustItem::handle);

        reg(PacketAdjustRemote.class,
            PacketAdjustRemote::encode,
            PacketAdjustRemote::decode,
            PacketAdjustRemote::handle);

        reg(PacketCycleBindMode.class,
            PacketCycleBindMode::encode,
            PacketCycleBindMode::decode,
            PacketCycleBindMode::handle);

        reg(PacketRemoveSelfItem.class,
            PacketRemoveSelfItem::encode,
            PacketRemoveSelfItem::decode,
            PacketRemoveSelfItem::handle);

        reg(PacketSlaveAction.class,
            PacketSlaveAction::encode,
            PacketSlaveAction::decode,
            PacketSlaveAction::handle);

        reg(PacketSlaveItemManage.class,
            PacketSlaveItemManage::encode,
            PacketSlaveItemManage::decode,
            PacketSlaveItemManage::handle);

        // PacketSlaveBeingFreed takes ID 28, the last of the action group. The personality entries
        // that follow run from 29 to 36.
        reg(PacketSlaveBeingFreed.class,
            PacketSlaveBeingFreed::encode,
            PacketSlaveBeingFreed::decode,
            PacketSlaveBeingFreed::handle);

        // Collar Personality System
        reg(PacketGiveCommand.class,
            PacketGiveCommand::encode,
            PacketGiveCommand::decode,
            PacketGiveCommand::handle);

        reg(PacketCancelCommand.class,
            PacketCancelCommand::encode,
            PacketCancelCommand::decode,
            PacketCancelCommand::handle);

        reg(PacketSelectJobCommand.class,
            PacketSelectJobCommand::encode,
            PacketSelectJobCommand::decode,
            PacketSelectJobCommand::handle);

        reg(PacketCycleFollowDistance.class,
            PacketCycleFollowDistance::encode,
            PacketCycleFollowDistance::decode,
            PacketCycleFollowDistance::handle);

        reg(PacketOpenCommandWandScreen.class,
            PacketOpenCommandWandScreen::encode,
            PacketOpenCommandWandScreen::decode,
            PacketOpenCommandWandScreen::handle);

        reg(PacketRequestNpcInventory.class,
            PacketRequestNpcInventory::encode,
            PacketRequestNpcInventory::decode,
            PacketRequestNpcInventory::handle);

        reg(PacketDisciplineAction.class,
            PacketDisciplineAction::encode,
            PacketDisciplineAction::decode,
            PacketDisciplineAction::handle);

        reg(PacketToggleAutoRest.class,
            PacketToggleAutoRest::encode,
            PacketToggleAutoRest::decode,
            PacketToggleAutoRest::handle);

        // Bounty Board
        reg(PacketRequestBounties.class,
            PacketRequestBounties::encode,
            PacketRequestBounties::decode,
            PacketRequestBounties::handle);
        // The three bounty entries take IDs 37 to 39. Each one, including this one, has its own
        // handler.
        reg(PacketSendBounties.class,
            PacketSendBounties::encode,
            PacketSendBounties::decode,
            PacketSendBounties::handle);
        reg(PacketDeleteBounty.class,
            PacketDeleteBounty::encode,
            PacketDeleteBounty::decode,
            PacketDeleteBounty::handle);

        // The two mini-game start packets, 40 and 41, are registered apart from the continuous and
        // lockpick groups below, but they draw from the same counter.
        reg(PacketStruggleMiniGameStart.class,
            PacketStruggleMiniGameStart::encode,
            PacketStruggleMiniGameStart::decode,
            PacketStruggleMiniGameStart::handle);

        reg(PacketStruggleAccessoryMiniGameStart.class,
            PacketStruggleAccessoryMiniGameStart::encode,
            PacketStruggleAccessoryMiniGameStart::decode,
            PacketStruggleAccessoryMiniGameStart::handle);

        // Continuous struggle packets
        reg(PacketContinuousStruggleState.class,
            PacketContinuousStruggleState::encode,
            PacketContinuousStruggleState::decode,
            AbstractClientPacket::handle);

        // In the continuous struggle trio, State (ID 42) goes through the shared
        // AbstractClientPacket::handle, while Hold (43) and Stop (44) use their own handle
        // methods.
        reg(PacketContinuousStruggleHold.class,
            PacketContinuousStruggleHold::encode,
            PacketContinuousStruggleHold::decode,
            PacketContinuousStruggleHold::handle);

        reg(PacketContinuousStruggleStop.class,
            PacketContinuousStruggleStop::encode,
            PacketContinuousStruggleStop::decode,
            PacketContinuousStruggleStop::handle);

        // Lockpick mini-game packets
        reg(PacketLockpickMiniGameStart.class,
            PacketLockpickMiniGameStart::encode,
            PacketLockpickMiniGameStart::decode,
            PacketLockpickMiniGameStart::handle);

        // The lockpick entries run from 45 (Start) to 49 (Result). State here (46) and Result (49)
        // use the shared client handler; Start, Move and Attempt use their own.
        reg(PacketLockpickMiniGameState.class,
            PacketLockpickMiniGameState::encode,
            PacketLockpickMiniGameState::decode,
            AbstractClientPacket::handle);

        reg(PacketLockpickMiniGameMove.class,
            PacketLockpickMiniGameMove::encode,
            PacketLockpickMiniGameMove::decode,
            PacketLockpickMiniGameMove::handle);

        reg(PacketLockpickAttempt.class,
            PacketLockpickAttempt::encode,
            PacketLockpickAttempt::decode,
            PacketLockpickAttempt::handle);

        reg(PacketLockpickMiniGameResult.class,
            PacketLockpickMiniGameResult::encode,
            PacketLockpickMiniGameResult::decode,
            AbstractClientPacket::handle);

        // Merchant
        reg(PacketOpenMerchantScreen.class,
            PacketOpenMerchantScreen::encode,
            PacketOpenMerchantScreen::decode,
            PacketOpenMerchantScreen::handle);

        reg(PacketPurchaseTrade.class,
            PacketPurchaseTrade::encode,
            PacketPurchaseTrade::decode,
            PacketPurchaseTrade::handle);

        reg(PacketCloseMerchantScreen.class,
            PacketCloseMerchantScreen::encode,
            PacketCloseMerchantScreen::decode,
            PacketCloseMerchantScreen::handle);

        // Trader
        reg(PacketOpenTraderScreen.class,
            PacketOpenTraderScreen::encode,
            PacketOpenTraderScreen::decode,
            AbstractClientPacket::handle);

        // PacketOpenTraderScreen (53) uses the shared client handler, and PacketBuyCaptive (54)
        // uses its own.
        reg(PacketBuyCaptive.class,
            PacketBuyCaptive::encode,
            PacketBuyCaptive::decode,
            PacketBuyCaptive::handle);

        // ── Cell System ──
        reg(PacketOpenCellManager.class,
            PacketOpenCellManager::encode,
            PacketOpenCellManager::decode,
            AbstractClientPacket::handle);
        reg(PacketCellAction.class,
            PacketCellAction::encode,
            PacketCellAction::decode,
            PacketCellAction::handle);
        reg(PacketRenameCell.class,
            PacketRenameCell::encode,
            PacketRenameCell::decode,
            PacketRenameCell::handle);
        reg(PacketAssignCellToCollar.class,
            PacketAssignCellToCollar::encode,
            PacketAssignCellToCollar::decode,
            PacketAssignCellToCollar::handle);
        reg(PacketRequestCellList.class,
            PacketRequestCellList::encode,
            PacketRequestCellList::decode,
            PacketRequestCellList::handle);
        // The cell entries run from 55 to 60. The two that open a screen, PacketOpenCellManager
        // and PacketOpenCellSelector, use the shared client handler, and the other four use their
        // own handle methods.
        reg(PacketOpenCellSelector.class,
            PacketOpenCellSelector::encode,
            PacketOpenCellSelector::decode,
            AbstractClientPacket::handle);

        // ── Unified Core Menu ──
        reg(PacketOpenCoreMenu.class,
            PacketOpenCoreMenu::encode,
            PacketOpenCoreMenu::decode,
            (msg, ctx) -> msg.handle(ctx));
        // A method reference such as PacketCoreMenuAction::handle fits the BiConsumer either as a
        // static handle(msg, ctx) or as an instance handle(ctx) on the message. The lambda used
        // for PacketOpenCoreMenu (ID 61) spells out the instance form; this entry is 62.
        reg(PacketCoreMenuAction.class,
            PacketCoreMenuAction::encode,
            PacketCoreMenuAction::decode,
            PacketCoreMenuAction::handle);

        // ── Dialogue/Conversation System ──
        reg(PacketOpenConversation.class,
            PacketOpenConversation::encode,
            PacketOpenConversation::decode,
            PacketOpenConversation::handle);
        reg(PacketSelectTopic.class,
            PacketSelectTopic::encode,
            PacketSelectTopic::decode,
            PacketSelectTopic::handle);
        reg(PacketEndConversation.class,
            PacketEndConversation::encode,
            PacketEndConversation::decode,
            PacketEndConversation::handle);
        reg(PacketRequestConversation.class,
            PacketRequestConversation::encode,
            PacketRequestConversation::decode,
            PacketRequestConversation::handle);

        // ── Master System ──
        reg(PacketMasterStateSync.class,
            PacketMasterStateSync::encode,
            PacketMasterStateSync::decode,
            AbstractClientPacket::handle);
        // The master entries are the last three: PacketMasterStateSync 67, this one 68 and
        // PacketPetRequest 69. Any new packet appended after them would get 70.
        reg(PacketOpenPetRequestMenu.class,
            PacketOpenPetRequestMenu::encode,
            PacketOpenPetRequestMenu::decode,
            PacketOpenPetRequestMenu::handle);
        reg(PacketPetRequest.class,
            PacketPetRequest::encode,
            PacketPetRequest::decode,
            PacketPetRequest::handle);

        // Because nextId post-increments, packetId now equals the number of reg calls. With the 70
        // registrations above (IDs 0 to 69) it logs 70, so a changed count here means an entry was
        // added or removed.
        RenmeVioMod.LOGGER.info("Registered {} network packets", packetId);
    }

    /**
     * The single type parameter T ties the class, encoder, decoder and handler to one message
     * type, so a mismatched pair such as another packet's decoder fails to compile. Each call
     * consumes exactly one ID.
     */
    private static <T> void reg(Class<T> clazz,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        // nextId() is evaluated as the first argument, so the counter advances once per
        // registration, before the message is handed to the channel.
        CHANNEL.registerMessage(nextId(), clazz, encoder, decoder, handler);
    }

    private static int nextId() {
        // The post-increment returns the current value and then adds one. The first call yields 0,
        // the second 1, and so on, which keeps IDs dense and starting at zero.
        return packetId++;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // SENDING HELPERS (Server -> Client)
    // ═══════════════════════════════════════════════════════════════════════

    public static void sendToPlayer(Object packet, ServerPlayer player) {
        // PacketDistributor.PLAYER targets the connection of this one player only. The supplier is
        // read when the send happens.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendToAllTracking(Object packet, ServerPlayer player) {
        // TRACKING_ENTITY with the player as target reaches the other clients that are tracking
        // that player, but not the player's own client. Use sendToAllTrackingAndSelf when the
        // player must receive the packet as well.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), packet);
    }

    public static void sendToAllTrackingEntity(Object packet, Entity entity) {
        // This uses the same distributor as sendToAllTracking but takes any Entity, not only a
        // ServerPlayer. Its behaviour matches sendToTracking below.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), packet);
    }

    public static void sendToAllTrackingAndSelf(Object packet, ServerPlayer player) {
        // TRACKING_ENTITY_AND_SELF adds the player's own connection to the set of tracking
        // clients, so the acting player and everyone watching them receive the same packet.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // SENDING HELPERS (Client -> Server)
    // ═══════════════════════════════════════════════════════════════════════

    public static void sendToServer(Object packet) {
        // sendToServer writes to the client's connection to the server, so it belongs in
        // client-side code. The server-bound helpers above take a ServerPlayer or Entity to choose
        // recipients, and this one takes no target.
        CHANNEL.sendToServer(packet);
    }

    // Server -> Client: all players tracking the entity
    public static void sendToTracking(Object packet, Entity entity) {
        // This sends with TRACKING_ENTITY for the given entity, the same call as
        // sendToAllTrackingEntity. When the entity is a player, that player's own client is not
        // included.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), packet);
    }
}
