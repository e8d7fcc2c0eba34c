// Stand-in for Forge 47 (net.minecraftforge.event.level.BlockEvent): a block is broken or placed.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }

    /** A player is about to break a block; cancelling keeps it. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        /**
         * Forge's break event also carries the experience to drop (getExpToDrop and setExpToDrop),
         * which this stub lacks.
         */
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    /** An entity (player or not) placed a block; cancelling removes it again. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        /**
         * placedAgainst is dropped here, while Forge returns it from getPlacedAgainst().
         */
        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, BlockState placedAgainst, Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }

        public BlockState getPlacedBlock() { return getState(); }
    }
}
