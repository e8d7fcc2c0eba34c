// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayerGameMode): only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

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

    /** destroyBlock(pos): the player breaks the block; Forge's break event first (cancellable), then the held item's onBlockStartBreak, drops unless creative */
    public boolean m_9280_(BlockPos pos) {
        Level level = f_9245_.m_9236_();
        if (level.m_8055_(pos).m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), f_9245_))) return false;
        if (f_9245_.m_21205_().onBlockStartBreak(pos, f_9245_)) return false; // Forge: the held item may take the break over
        return level.m_46961_(pos, !m_9295_());
    }

    /** isCreative */
    public boolean m_9295_() { return gameModeForPlayer.m_46408_(); }
}
