// Stand-in for Minecraft 1.20.1 (net.minecraft.world.scores.PlayerTeam): a named set of member names.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final Set<String> players = new LinkedHashSet<>();
    private Team.CollisionRule collisionRule = Team.CollisionRule.ALWAYS;

    /**
     * The scoreboard and name are ignored; Minecraft's team keeps its name for getName.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
    }

    @Override
    public Collection<String> m_6809_() { return players; }

    @Override
    public Team.CollisionRule m_7156_() { return collisionRule; }

    /** setCollisionRule */
    public void m_83344_(Team.CollisionRule rule) { this.collisionRule = rule; }
}
