// Stand-in for MCA Reborn (forge.net.mca.entity.ai.relationship.Personality): what the mod's bridge reaches by reflection.
package forge.net.mca.entity.ai.relationship;

public enum Personality {
    ATHLETIC, CONFIDENT, FRIENDLY, FLIRTY, WITTY, SHY, SENSITIVE, GLOOMY, GREEDY, ODD, LAZY, GRUMPY, PEPPY, UNASSIGNED
}
