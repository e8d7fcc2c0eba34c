// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.BreedGoal): an animal in love walks to another of
// its kind in love within 8 blocks and, after three seconds together, they breed.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

public class BreedGoal extends Goal {
    private final Animal animal;
    private final double speedModifier;
    @Nullable
    private Animal partner;
    private int loveTime;

    public BreedGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!animal.m_27593_()) return false;
        partner = null;
        double best = Double.MAX_VALUE;
        // Candidates are only checked for being in love, whereas Minecraft asks canMate, which
        // subclasses can override to add further conditions.
        for (Animal other : animal.m_9236_().m_6443_(animal.getClass(), animal.m_20191_().m_82400_(8.0),
                a -> a != animal && a.m_27593_())) {
            if (animal.m_20280_(other) < best) {
                best = animal.m_20280_(other);
                partner = other;
            }
        }
        return partner != null;
    }

    @Override
    public boolean m_8045_() { return partner.m_6084_() && partner.m_27593_() && loveTime < 60; }

    @Override
    public void m_8041_() {
        partner = null;
        loveTime = 0;
    }

    @Override
    public void m_8037_() {
        animal.m_21563_().m_24960_(partner, 10.0F, animal.m_8132_());
        animal.m_21573_().m_5624_(partner, speedModifier);
        if (++loveTime >= m_183277_(60) && animal.m_20280_(partner) < 9.0) animal.m_27563_((ServerLevel) animal.m_9236_(), partner);
    }
}
