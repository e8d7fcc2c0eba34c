// Stand-in for Minecraft 1.20.1 (net.minecraft.world.scores.Team): only what the mod uses.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    /** getPlayers */
    public abstract Collection<String> m_6809_();

    /** getCollisionRule */
    public abstract CollisionRule m_7156_();

    public enum CollisionRule {
        ALWAYS("always"),
        NEVER("never"),
        PUSH_OTHER_TEAMS("pushOtherTeams"),
        PUSH_OWN_TEAM("pushOwnTeam");

        CollisionRule(String name) {
        }
    }
}
