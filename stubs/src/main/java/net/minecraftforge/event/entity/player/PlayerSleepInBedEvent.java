// Stand-in for Forge 47 (net.minecraftforge.event.entity.player.PlayerSleepInBedEvent): a player tries to sleep.
package net.minecraftforge.event.entity.player;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class PlayerSleepInBedEvent extends PlayerEvent {
    private final Optional<BlockPos> pos;
    private Player.BedSleepingProblem result;

    public PlayerSleepInBedEvent(Player player, Optional<BlockPos> pos) {
        super(player);
        this.pos = pos;
    }

    /** A problem set here stops the sleep with that problem; null lets vanilla decide. */
    public Player.BedSleepingProblem getResultStatus() { return result; }

    public void setResult(Player.BedSleepingProblem result) { this.result = result; }

    public BlockPos getPos() { return pos.orElse(null); }
}
