package com.renmevio.remake.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class RenmeVioUtils {

    /**
     * Get all players near a position (server-side only)
     * @param level The level (call from server)
     * @param pos The center position
     * @param distance The radius
     * @return List of nearby players
     */
    public static List<ServerPlayer> getPlayersAround(Level level, BlockPos pos, double distance) {

        // Always a fresh list, which is empty for a null level or on the client.
        List<ServerPlayer> players = new ArrayList<ServerPlayer>();

        if (level == null || level.f_46443_)
            return players;

        // The box is a cube measured from the block's corner, not its centre: pos (10, 64, 10)
        // with distance 5 spans 5 to 15 on each axis.
        AABB searchBox = new AABB(
                pos.m_123341_() - distance, pos.m_123342_() - distance, pos.m_123343_() - distance, pos.m_123341_() + distance,
                pos.m_123342_() + distance, pos.m_123343_() + distance);

        List<ServerPlayer> allPlayers = level.m_45976_(ServerPlayer.class, searchBox);
        players.addAll(allPlayers);
        return players;
    }
}
