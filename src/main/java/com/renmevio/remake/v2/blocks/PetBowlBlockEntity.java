package com.renmevio.remake.v2.blocks;

import com.renmevio.remake.v2.V2BlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the pet bowl: the food stock, in nutrition points.
 *
 * The Master fills it with fillBowl(20) right after placing it. A pet-collared player (who
 * cannot eat from the hand) eats from it by right-clicking the bowl, one serving at a time.
 */
public class PetBowlBlockEntity extends ObjBlockEntity {

    /** Most nutrition points the bowl holds. */
    public static final int MAX_FOOD = 64;

    /** Nutrition points eaten per right-click. */
    public static final int SERVING = 4;

    /** Saturation modifier of bowl food (as FoodData.eat takes it). */
    public static final float SATURATION = 0.3f;

    private int food = 0;

    public PetBowlBlockEntity(BlockPos pos, BlockState state) {
        super(V2BlockEntities.PET_BOWL.get(), pos, state, "pet_bowl");
    }

    /**
     * Add food to the bowl, capped at MAX_FOOD. Non-positive amounts change nothing.
     *
     * @param amount nutrition points to add
     */
    public void fillBowl(int amount) {
        if (amount <= 0) return;
        this.food = Math.min(MAX_FOOD, this.food + amount);
        this.m_6596_();
    }

    public int getFood() {
        return this.food;
    }

    public boolean isEmpty() {
        return this.food <= 0;
    }

    /**
     * Take up to max nutrition points out of the bowl.
     *
     * @return the points actually taken (0 when empty)
     */
    public int consume(int max) {
        int taken = Math.min(Math.max(max, 0), this.food);
        if (taken > 0) {
            this.food -= taken;
            this.m_6596_();
        }
        return taken;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.food = tag.m_128451_("Food");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Food", this.food);
    }
}
