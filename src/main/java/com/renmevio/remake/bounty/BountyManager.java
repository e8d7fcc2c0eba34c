package com.renmevio.remake.bounty;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.util.ModGameRules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Global bounty manager - stores all bounties server-wide.
 * Also stores pending rewards for offline players.
 */
public class BountyManager extends SavedData {

    /**
     * This is the key the level storage saves this object under. Changing it leaves previously
     * saved bounties unreachable.
     */
    private static final String DATA_NAME = "renmevio_bounties";

    /** 30 days in milliseconds */
    private static final long PENDING_REWARD_EXPIRATION_MS =
        30L * 24L * 60L * 60L * 1000L;

    /**
     * bounties holds posted bounties, expired ones included, until getBounties purges them.
     * pendingRewards holds bounties whose client was offline when they expired or were
     * admin-cancelled; they are kept only to return the reward.
     */
    private final List<Bounty> bounties = new ArrayList<>();
    private final List<Bounty> pendingRewards = new ArrayList<>();

    public static BountyManager create() {
        return new BountyManager();
    }

    public static BountyManager load(CompoundTag tag) {
        BountyManager manager = new BountyManager();

        // 10 = compound tag type
        ListTag bountiesTag = tag.m_128437_("bounties", 10);
        for (int i = 0; i < bountiesTag.size(); i++) {
            manager.bounties.add(Bounty.load(bountiesTag.m_128728_(i)));
        }

        // Load pending rewards, filtering out expired ones (> 30 days)
        ListTag pendingTag = tag.m_128437_("pendingRewards", 10);
        int expiredCount = 0;
        // The 30-day cutoff is applied only here, at load. Entries that age past it while the
        // server runs stay until the next load or until the client joins.
        for (int i = 0; i < pendingTag.size(); i++) {
            Bounty bounty = Bounty.load(pendingTag.m_128728_(i));
            if (!isPendingRewardExpired(bounty)) {
                manager.pendingRewards.add(bounty);
            } else {
                expiredCount++;
            }
        }

        if (expiredCount > 0) {
            RenmeVioMod.LOGGER.info(
                "[BOUNTY] Cleaned up {} expired pending rewards (>30 days)",
                expiredCount
            );
        }

        RenmeVioMod.LOGGER.info(
            "[BOUNTY] Loaded {} active bounties, {} pending rewards",
            manager.bounties.size(),
            manager.pendingRewards.size()
        );
        return manager;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag bountiesTag = new ListTag();
        for (Bounty bounty : bounties) {
            bountiesTag.add(bounty.save());
        }
        tag.m_128365_("bounties", bountiesTag);

        ListTag pendingTag = new ListTag();
        for (Bounty bounty : pendingRewards) {
            pendingTag.add(bounty.save());
        }
        tag.m_128365_("pendingRewards", pendingTag);

        return tag;
    }

    // ===== ACCESSORS =====

    public static BountyManager get(ServerLevel level) {
        return level
            .m_8895_()
            .m_164861_(
                BountyManager::load,
                BountyManager::create,
                DATA_NAME
            );
    }

    public static BountyManager get(MinecraftServer server) {
        // Always resolving through the overworld means every caller of this overload shares one
        // instance. get(ServerLevel) uses whichever level it is given.
        ServerLevel overworld = server.m_129783_();
        return get(overworld);
    }

    /**
     * Get all active bounties (removes expired ones and returns rewards).
     * @param level The server level
     * @return List of all active bounties
     */
    public List<Bounty> getBounties(ServerLevel level) {
        // The iterator is used because entries are removed during the walk. onBountyExpired only
        // changes pendingRewards, so this iteration stays valid.
        Iterator<Bounty> it = bounties.iterator();
        while (it.hasNext()) {
            Bounty bounty = it.next();
            if (bounty.isExpired()) {
                it.remove();
                onBountyExpired(level, bounty);
            }
        }
        // The data is marked as changed even when nothing expired.
        m_77762_();
        // A new list is returned, so callers cannot add or remove bounties through it.
        return new ArrayList<>(bounties);
    }

    /**
     * Add a new bounty.
     * @param bounty The bounty to add
     */
    public void addBounty(Bounty bounty) {
        bounties.add(bounty);
        m_77762_();
        RenmeVioMod.LOGGER.info(
            "[BOUNTY] New bounty: {} on {} by {}",
            bounty.getId(),
            bounty.getTargetName(),
            bounty.getClientName()
        );
    }

    /**
     * Get a bounty by its ID.
     * @param id The bounty ID
     * @return The bounty, or null if not found
     */
    @Nullable
    public Bounty getBountyById(String id) {
        for (Bounty bounty : bounties) {
            if (bounty.getId().equals(id)) {
                return bounty;
            }
        }
        return null;
    }

    /**
     * Cancel a bounty (client or admin only). Returns reward to client.
     * @param player The player attempting to cancel
     * @param bountyId The bounty ID to cancel
     * @return true if cancelled, false if not found or no permission
     */
    public boolean cancelBounty(ServerPlayer player, String bountyId) {
        Bounty bounty = getBountyById(bountyId);
        // An unknown or already removed id returns false and sends no message.
        if (bounty == null) return false;

        boolean isAdmin = player.m_20310_(2);
        boolean isClient = bounty.isClient(player.m_20148_());

        if (!isClient && !isAdmin) {
            return false; // No permission
        }

        // Remove bounty
        bounties.remove(bounty);
        m_77762_();

        // A player who is both client and admin takes this branch and gets the reward directly. In
        // the admin branch the reward goes to the client or into pendingRewards.
        if (isClient) {
            // Client cancelled - give them reward back immediately
            giveReward(player, bounty);
            broadcastMessage(
                player.f_8924_,
                player.m_7755_().getString() +
                    " cancelled their bounty on " +
                    bounty.getTargetName()
            );
        } else {
            // Admin cancelled - return reward to client, or keep it pending if offline
            onBountyExpired(player.m_284548_(), bounty);
            broadcastMessage(
                player.f_8924_,
                player.m_7755_().getString() +
                    " (admin) cancelled bounty on " +
                    bounty.getTargetName()
            );
        }

        return true;
    }

    /**
     * Try to deliver a captive (holding) for a bounty.
     * @param hunter The player delivering
     * @param client The client who posted the bounty
     * @param target The target being delivered
     * @return true if a bounty was fulfilled
     */
    public boolean tryDeliverCaptive(
        ServerPlayer hunter,
        ServerPlayer client,
        ServerPlayer target
    ) {
        boolean delivered = false;

        Iterator<Bounty> it = bounties.iterator();
        while (it.hasNext()) {
            Bounty bounty = it.next();

            // Expired entries are skipped here but not removed. Only getBounties purges them and
            // returns their rewards.
            if (bounty.isExpired()) continue;

            // Every non-expired bounty for this client and target pair is fulfilled, so duplicate
            // bounties all pay the hunter in one delivery.
            if (bounty.matches(client.m_20148_(), target.m_20148_())) {
                // Found a matching bounty!
                it.remove();
                m_77762_();
                giveReward(hunter, bounty);
                delivered = true;

                broadcastMessage(
                    hunter.f_8924_,
                    hunter.m_7755_().getString() +
                        " delivered " +
                        target.m_7755_().getString() +
                        " to " +
                        client.m_7755_().getString() +
                        " for " +
                        bounty.getRewardDescription() +
                        "!"
                );

                RenmeVioMod.LOGGER.info(
                    "[BOUNTY] Delivered: {} brought {} to {}",
                    hunter.m_7755_().getString(),
                    target.m_7755_().getString(),
                    client.m_7755_().getString()
                );
            }
        }

        return delivered;
    }

    /**
     * Called when a bounty expires. Gives reward back to client if online, otherwise stores it.
     * @param level The server level
     * @param bounty The expired bounty
     */
    private void onBountyExpired(ServerLevel level, Bounty bounty) {
        // Try to give to client if online
        ServerPlayer client = level
            .m_7654_()
            .m_6846_()
            .m_11259_(bounty.getClientId());
        // If the client is offline, the whole bounty is kept in pendingRewards and handed over by
        // onPlayerJoin.
        if (client != null) {
            giveReward(client, bounty);
            SystemMessageManager.sendChatToPlayer(
                client,
                "Your bounty on " +
                    bounty.getTargetName() +
                    " has expired. Reward returned.",
                ChatFormatting.YELLOW
            );
        } else {
            // Store for later
            pendingRewards.add(bounty);
            m_77762_();
        }

        RenmeVioMod.LOGGER.info(
            "[BOUNTY] Expired: {} on {}",
            bounty.getClientName(),
            bounty.getTargetName()
        );
    }

    /**
     * Check if client has pending expired rewards and give them.
     * @param player The player who just joined
     */
    public void onPlayerJoin(ServerPlayer player) {
        Iterator<Bounty> it = pendingRewards.iterator();
        while (it.hasNext()) {
            Bounty bounty = it.next();
            // All pending rewards for this player are returned in one join.
            if (bounty.isClient(player.m_20148_())) {
                giveReward(player, bounty);
                it.remove();
                m_77762_();

                SystemMessageManager.sendChatToPlayer(
                    player,
                    "Your expired bounty reward has been returned: " +
                        bounty.getRewardDescription(),
                    ChatFormatting.YELLOW
                );
            }
        }
    }

    /**
     * Check if a player can create more bounties.
     * @param player The player to check
     * @param level The server level (for game rules)
     * @return true if the player can create more bounties
     */
    public boolean canCreateBounty(ServerPlayer player, ServerLevel level) {
        if (player.m_20310_(2)) {
            return true; // Admin = unlimited
        }

        int count = 0;
        for (Bounty bounty : bounties) {
            if (bounty.isClient(player.m_20148_()) && !bounty.isExpired()) {
                count++;
            }
        }

        int max = ModGameRules.getMaxBounties(level.m_46469_());
        // A maximum of 0 or less blocks all non-admins.
        return count < max;
    }

    /**
     * Get the number of active bounties a player has posted.
     * @param playerId The player UUID
     * @return Number of active bounties
     */
    public int getBountyCount(UUID playerId) {
        int count = 0;
        for (Bounty bounty : bounties) {
            if (bounty.isClient(playerId)) {
                count++;
            }
        }
        return count;
    }

    // ===== HELPER METHODS =====

    private void giveReward(ServerPlayer player, Bounty bounty) {
        ItemStack reward = bounty.getReward();
        // An empty reward gives nothing. If adding to the inventory fails, the stack is dropped at
        // the player instead of being lost.
        if (!reward.m_41619_()) {
            if (!player.m_150109_().m_36054_(reward)) {
                // Inventory full - drop at feet
                player.m_36176_(reward, false);
            }
        }
    }

    private void broadcastMessage(MinecraftServer server, String message) {
        server
            .m_6846_()
            .m_240416_(
                Component.m_237113_("[Bounty] " + message).m_130940_(
                    ChatFormatting.GOLD
                ),
                false
            );
    }

    /**
     * Check if a pending reward has expired (> 30 days).
     * Uses bounty creation time + duration + 30 days as expiration threshold.
     *
     * @param bounty The bounty to check
     * @return true if the pending reward should be considered expired
     */
    private static boolean isPendingRewardExpired(Bounty bounty) {
        // Multiplying by 1000L keeps the product a long; 3,000,000 s times 1000 would overflow an
        // int. The 30 days (2,592,000,000 ms) count from the bounty's end, not from when it went
        // pending. For example, a 1-day bounty created 32 days ago ended 31 days ago and is
        // dropped.
        long expirationTime =
            bounty.getCreationTime() + (bounty.getDurationSeconds() * 1000L);
        long now = System.currentTimeMillis();

        // Pending reward is expired if: now > expirationTime + 30 days
        return (
            now - expirationTime >
            PENDING_REWARD_EXPIRATION_MS
        );
    }
}
