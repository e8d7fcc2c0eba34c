// Stand-in for Minecraft 1.20.1 (net.minecraft.world.scores.Scoreboard): teams by name and member.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Teams are indexed by name and by member, and a member is in at most one team. Adding a member to
 * a second team first removes them from the first, so both maps stay in step.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new LinkedHashMap<>();

    /** getPlayerTeam(name) */
    @Nullable
    public PlayerTeam m_83489_(String name) { return teamsByName.get(name); }

    /** addPlayerTeam(name) */
    public PlayerTeam m_83492_(String name) {
        PlayerTeam t = m_83489_(name);
        if (t != null) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        t = new PlayerTeam(this, name);
        teamsByName.put(name, t);
        return t;
    }

    /** addPlayerToTeam(member, team) */
    public boolean m_6546_(String member, PlayerTeam team) {
        if (m_83500_(member) != null) m_83495_(member);
        teamsByPlayer.put(member, team);
        return team.m_6809_().add(member);
    }

    /** removePlayerFromTeam(member) */
    public boolean m_83495_(String member) {
        PlayerTeam t = m_83500_(member);
        if (t == null) return false;
        m_6519_(member, t);
        return true;
    }

    /** removePlayerFromTeam(member, team) */
    public void m_6519_(String member, PlayerTeam team) {
        if (m_83500_(member) != team) throw new IllegalStateException("Player is either on another team or not on any team.");
        teamsByPlayer.remove(member);
        team.m_6809_().remove(member);
    }

    /** getPlayersTeam(member) */
    @Nullable
    public PlayerTeam m_83500_(String member) { return teamsByPlayer.get(member); }
}
