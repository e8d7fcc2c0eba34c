// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayerGameMode): only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** A server player's game mode; changing it updates the player's abilities. */
public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    /** changeGameModeForPlayer: false when it already is that mode */
    public boolean m_143473_(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        type.m_46398_(f_9245_.m_150110_());
        return true;
    }

    /** getGameModeForPlayer */
    public GameType m_9290_() { return gameModeForPlayer; }

    /** isSurvival */
    public boolean m_9294_() { return gameModeForPlayer.m_46409_(); }

    /** isCreative */
    public boolean m_9295_() { return gameModeForPlayer.m_46408_(); }
}
