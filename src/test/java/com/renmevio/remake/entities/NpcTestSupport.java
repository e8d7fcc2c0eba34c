package com.renmevio.remake.entities;

import com.renmevio.remake.GameTest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;

/** Shared by the NPC tests: players and NPCs of section L are placed around x = 5000. */
abstract class NpcTestSupport extends GameTest {
    static int nextZ = 0;

    /** Removes this section's NPCs, so none of them wanders into later tests, and sends the client's player home. */
    @AfterEach
    void removeNpcs() {
        AABB area = new AABB(4700, -64, -30000, 5300, 320, 30000);
        for (Entity e : game().level.m_6249_(null, area, e -> !(e instanceof ServerPlayer))) e.m_146870_();
        if (area.m_82390_(game().player.m_20182_())) game().player.m_6021_(0.5, 64, 0.5);
    }

    /** A fresh player at x = 5000 on a row of its own, so NPC AI of other tests does not reach it. */
    static ServerPlayer playerAtOwnRow(String prefix, boolean op) {
        ServerPlayer p = newPlayer(prefix, op);
        p.m_6021_(5000.5, 64, 200.5 + 60 * nextZ++);
        return p;
    }

    /** Summons a mod NPC through /summon, dx blocks east of the player, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T summon(ServerPlayer op, String type, double dx) {
        double x = op.m_20185_() + dx, z = op.m_20189_();
        run(op, "/summon renmevio:" + type + " " + x + " 64 " + z);
        return (T) game().level.m_6249_(null, new AABB(x - 0.5, 63, z - 0.5, x + 0.5, 66, z + 0.5),
                e -> !(e instanceof ServerPlayer)).get(0);
    }
}
