// Stand-in for MCA Reborn (forge.net.mca.entity.ai.brain.VillagerBrain): the methods the mod's bridge calls by reflection
// (setMoveState, getMoodValue, modifyMoodValue, getPersonality), with plain stored values.
package forge.net.mca.entity.ai.brain;

import forge.net.mca.entity.ai.MoveState;
import forge.net.mca.entity.ai.relationship.Personality;
import net.minecraft.world.entity.player.Player;

public class VillagerBrain {
    public static final int MIN_MOOD = -15;
    public static final int MAX_MOOD = 15;

    private int mood;
    private Personality personality = Personality.UNASSIGNED;

    public void setMoveState(MoveState state, Player leader) {
    }

    public int getMoodValue() { return mood; }

    public void modifyMoodValue(int change) { mood = Math.max(MIN_MOOD, Math.min(MAX_MOOD, mood + change)); }

    public Personality getPersonality() { return personality; }

    public void setPersonality(Personality personality) { this.personality = personality; }
}
