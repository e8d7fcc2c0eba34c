// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.GameType): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/**
 * Four game modes with numeric ids and names; each mode sets a player's flight, building and
 * invulnerability abilities.
 */
public enum GameType {
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    ADVENTURE(2, "adventure"),
    SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** getId */
    public int m_46392_() { return id; }

    /** getName */
    public String m_46405_() { return name; }

    /** updatePlayerAbilities */
    public void m_46398_(Abilities abilities) {
        abilities.f_35936_ = this == CREATIVE || this == SPECTATOR;
        abilities.f_35937_ = this == CREATIVE;
        abilities.f_35934_ = this == CREATIVE || this == SPECTATOR;
        abilities.f_35938_ = this == SURVIVAL || this == CREATIVE;
        if (!abilities.f_35936_) abilities.f_35935_ = false;
        if (this == SPECTATOR) abilities.f_35935_ = true;
    }

    /** isCreative */
    public boolean m_46408_() { return this == CREATIVE; }
}
