package com.renmevio.remake.state;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * SocialData - Persistent storage for player privacy and social settings.
 *
 * Stores:
 * - Blocked players: UUID → Set of blocked player UUIDs
 *   (Player A blocks speech from Player B)
 * - Talk area: UUID → Max distance for talking (0 = unlimited)
 */
public class SocialData extends SavedData {

    // ===== CONSTANTS =====

    /** Data name for saving to level data storage */
    private static final String DATA_NAME = "renmevio_social";

    // ===== STORAGE =====

    /**
     * Block lists: player UUID → set of blocked player UUIDs
     * If blockedPlayers.get(playerA).contains(playerB),
     * then when playerB speaks, playerA cannot hear it.
     */
    private final Map<UUID, Set<UUID>> blockedPlayers = new HashMap<>();

    /**
     * Talk areas: player UUID → max distance for proximity chat.
     * 0 = unlimited.
     * >0 = actual max distance in blocks.
     */
    private final Map<UUID, Integer> talkAreas = new HashMap<>();

    // ===== SERIALIZATION =====

    /**
     * Loads SocialData from NBT.
     *
     * @param tag The compound tag to load from
     * @return The loaded SocialData instance
     */
    public static SocialData load(CompoundTag tag) {
        // Starts empty. A missing "blocked" or "talk_areas" key simply leaves the matching map
        // empty.
        SocialData data = new SocialData();

        // Load block lists
        if (tag.m_128441_("blocked")) {
            // Type 10 is the NBT compound type, matching the CompoundTag entries written by
            // m_7176_.
            ListTag blockedList = tag.m_128437_("blocked", 10);
            for (int i = 0; i < blockedList.size(); i++) {
                CompoundTag entry = blockedList.m_128728_(i);
                // If two entries share a blocker, the later put replaces the earlier set rather
                // than merging with it.
                UUID blocker = entry.m_128342_("blocker");
                Set<UUID> blocked = new HashSet<>();

                ListTag blockedUUIDs = entry.m_128437_("blocked_uuids", 10);
                for (int j = 0; j < blockedUUIDs.size(); j++) {
                    CompoundTag uuidTag = blockedUUIDs.m_128728_(j);
                    blocked.add(uuidTag.m_128342_("uuid"));
                }

                // Empty block sets are not kept, matching the save side, so a blocker with nothing
                // blocked never appears in the map.
                if (!blocked.isEmpty()) {
                    data.blockedPlayers.put(blocker, blocked);
                }
            }
        }

        // Load talk areas
        if (tag.m_128441_("talk_areas")) {
            ListTag talkList = tag.m_128437_("talk_areas", 10);
            for (int i = 0; i < talkList.size(); i++) {
                CompoundTag entry = talkList.m_128728_(i);
                UUID player = entry.m_128342_("player");
                // The distance is stored as read, with no range check. A saved 0 or negative value
                // would come back here, though setTalkArea never stores one.
                int distance = entry.m_128451_("distance");
                data.talkAreas.put(player, distance);
            }
        }

        RenmeVioMod.LOGGER.debug(
            "[SocialData] Loaded {} block lists, {} talk areas",
            data.blockedPlayers.size(),
            data.talkAreas.size()
        );

        return data;
    }

    /**
     * Saves SocialData to NBT.
     *
     * @param tag The compound tag to save to
     * @return The saved compound tag
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Save block lists
        ListTag blockedList = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> entry :
            blockedPlayers.entrySet()) {
            // Skipped so that empty sets are never written.
            if (entry.getValue().isEmpty()) continue;

            CompoundTag blockerTag = new CompoundTag();
            blockerTag.m_128362_("blocker", entry.getKey());

            ListTag blockedUUIDs = new ListTag();
            for (UUID blocked : entry.getValue()) {
                CompoundTag uuidTag = new CompoundTag();
                uuidTag.m_128362_("uuid", blocked);
                blockedUUIDs.add(uuidTag);
            }
            blockerTag.m_128365_("blocked_uuids", blockedUUIDs);

            blockedList.add(blockerTag);
        }
        tag.m_128365_("blocked", blockedList);

        // Save talk areas
        ListTag talkList = new ListTag();
        for (Map.Entry<UUID, Integer> entry :
            talkAreas.entrySet()) {
            CompoundTag talkTag = new CompoundTag();
            talkTag.m_128362_("player", entry.getKey());
            talkTag.m_128405_("distance", entry.getValue());
            talkList.add(talkTag);
        }
        tag.m_128365_("talk_areas", talkList);

        return tag;
    }

    // ===== BLOCK OPERATIONS =====

    /**
     * Adds a player to the block list.
     *
     * @param blocker The player blocking someone
     * @param blocked The player being blocked
     */
    public void addBlock(UUID blocker, UUID blocked) {
        // The set is created on the first block, and blocking the same player twice keeps one
        // entry. Blocking oneself is not prevented.
        blockedPlayers
            .computeIfAbsent(blocker, k ->
                new HashSet<>()
            )
            .add(blocked);
        m_77762_();
    }

    /**
     * Removes a player from the block list.
     *
     * @param blocker The player who created the block
     * @param blocked The player to unblock
     */
    public void removeBlock(UUID blocker, UUID blocked) {
        Set<UUID> set = blockedPlayers.get(blocker);
        if (set != null) {
            set.remove(blocked);
            // Dropping the empty set keeps the rule that the map holds no empty sets.
            if (set.isEmpty()) {
                blockedPlayers.remove(blocker);
            }
            // Only marked when the blocker had a set; unblocking for an unknown blocker changes
            // nothing.
            m_77762_();
        }
    }

    /**
     * Checks if blocker has blocked the specified player.
     *
     * @param blocker The player checking
     * @param blocked The player potentially being blocked
     * @return True if blocker has blocked blocked
     */
    public boolean isBlocked(UUID blocker, UUID blocked) {
        Set<UUID> set = blockedPlayers.get(blocker);
        return set != null && set.contains(blocked);
    }

    /**
     * Gets all players that the specified player has blocked.
     *
     * @param blocker The player to query
     * @return Set of blocked player UUIDs (never null, may be empty)
     */
    public Set<UUID> getBlockedPlayers(
        UUID blocker
    ) {
        // When present, this is the stored set itself and not a copy. The empty default is
        // immutable.
        return blockedPlayers.getOrDefault(
            blocker,
            Collections.emptySet()
        );
    }

    // ===== TALK AREA OPERATIONS =====

    /**
     * Sets a player's talk area (max speech distance).
     *
     * @param player The player to configure
     * @param distance Max distance in blocks (0 = unlimited)
     */
    public void setTalkArea(UUID player, int distance) {
        // Unlimited is stored as absence. setTalkArea(p, 0) and setTalkArea(p, -5) both remove the
        // entry, and getTalkArea then returns 0.
        if (distance <= 0) {
            talkAreas.remove(player);
        } else {
            talkAreas.put(player, distance);
        }
        m_77762_();
    }

    /**
     * Gets a player's talk area (max speech distance).
     *
     * @param player The player to query
     * @return Max distance in blocks (0 = unlimited)
     */
    public int getTalkArea(UUID player) {
        return talkAreas.getOrDefault(player, 0);
    }

    // ===== FACTORY METHOD =====

    /**
     * Gets the SocialData for a level (SavedData storage).
     *
     * @param level The server level
     * @return The SocialData instance
     */
    public static SocialData get(ServerLevel level) {
        // load reads existing data and the no-arg constructor covers a level with none, both under
        // DATA_NAME.
        return level
            .m_8895_()
            .m_164861_(
                SocialData::load,
                SocialData::new,
                DATA_NAME
            );
    }
}
