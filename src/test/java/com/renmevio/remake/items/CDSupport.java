package com.renmevio.remake.items;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.items.base.BindVariant;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Shared setup of the restraint and escape tests (section index 2: x = 2000). */
public final class CDSupport extends GameTest {
    private static int lane;

    /** A fresh mod NPC of the given type summoned 2 blocks in front of the player. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T summonFacing(ServerPlayer p, String type) {
        double x = p.m_20185_(), z = p.m_20189_() + 2;
        game().command(game().player, "/summon renmevio:" + type + " " + x + " 64 " + z);
        return (T) game().level.m_6249_(null, new net.minecraft.world.phys.AABB(x - 0.5, 63, z - 0.5, x + 0.5, 66, z + 0.5),
            e -> !(e instanceof ServerPlayer)).get(0);
    }

    /** Two fresh players at x = 2000 in a lane of their own, the first facing the second 2 blocks away. */
    public static ServerPlayer[] pair() {
        double z = 100 + 10 * lane++;
        ServerPlayer a = newPlayer("Tyer", false), b = newPlayer("Tied", false);
        a.m_7678_(2000.5, 64, z, 0, 0);
        b.m_7678_(2000.5, 64, z + 2, 180, 0);
        return new ServerPlayer[] {a, b};
    }

    /** A pair whose second player is tied up (with ropes, by an op's command). */
    public static ServerPlayer[] tiedPair() {
        ServerPlayer[] p = pair();
        run(newPlayer("Op", true), "/renmevio tie " + p[1].m_7755_().getString());
        return p;
    }

    /** The local client's player (Dev, whose client screens and keys the host drives) at x = 2000, row z, rested. */
    public static ServerPlayer dev(double z) {
        try {
            Thread.sleep(1100); // the server rate-limits Dev's packets per real second; other tests used Dev too
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        game().minecraft.m_91152_(null);
        net.minecraft.client.KeyMapping.releaseAll();
        ServerPlayer dev = game().player;
        dev.m_7678_(2000.5, 64, z, 0, 0);
        game().minecraft.f_91074_.m_7678_(2000.5, 64, z, 0, 0);
        return dev;
    }

    /** Gives Dev an item in hand (the inventory sync hands the client its copy). */
    public static void devHolds(ItemStack stack) {
        game().hold(game().player, stack);
    }

    /** Leaves Dev free, empty-handed and without an open screen or held key, for the next test. */
    public static void freeDev() {
        game().minecraft.m_91152_(null);
        net.minecraft.client.KeyMapping.releaseAll();
        game().tick(1);
        game().command(game().player, "/renmevio untie Dev");
        com.renmevio.remake.state.PlayerBindState s = com.renmevio.remake.state.PlayerBindState.getInstance(game().player);
        s.takeGagOff();
        s.takeMittensOff();
        s.setKnifeCutTarget(null);
        game().player.m_150109_().m_6211_();
        game().tick(2);
    }

    public static ItemStack bind(BindVariant v) { return new ItemStack(ModItems.getBind(v)); }

    /** Right-clicks the target once with the stack in hand. */
    public static void give(ServerPlayer p, Entity target, ItemStack stack) {
        game().hold(p, stack);
        game().useOn(p, target);
    }

    /** Holds right-click on the target for the given ticks. */
    public static void holdUse(ServerPlayer p, Entity target, int ticks) {
        for (int i = 0; i < ticks; i++) { game().useOn(p, target); game().tick(1); }
    }
}
