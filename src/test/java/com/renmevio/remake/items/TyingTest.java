/*
 * Covers tying and untying between two server-side players from CDSupport, with each test in its
 * own lane. holdUse() repeats a right-click once per tick to model holding use, so the tests can
 * bound how many ticks a job takes. The tyer's PlayerBindState holds the running job as its
 * current tying task. Checks read the target's worn bind, the tyer's held stack and items dropped
 * near the target.
 */
package com.renmevio.remake.items;

import static org.junit.jupiter.api.Assertions.*;

import static com.renmevio.remake.items.CDSupport.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.state.PlayerBindState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class TyingTest extends GameTest {
    @Test
    void holdingABindOnAPlayerTiesThemAndConsumesTheBind() {
        ServerPlayer[] p = pair();
        // Two ropes are held so the test can see that exactly one is consumed and one is worn.
        game().hold(p[0], new ItemStack(ModItems.getBind(BindVariant.ROPES), 2));
        holdUse(p[0], p[1], 50);
        // At 20 ticks a second, 5 s is 100 ticks, so after 50 the target must still be free, and
        // the loop below allows up to 60 more.
        assertFalse(PlayerBindState.getInstance(p[1]).isRenmeVio(), "5 s are not over yet");
        // The loop stops as soon as the target is tied, so the number of extra uses is not fixed.
        for (int i = 0; i < 60 && !PlayerBindState.getInstance(p[1]).isRenmeVio(); i++) holdUse(p[0], p[1], 1);
        assertTrue(PlayerBindState.getInstance(p[1]).isRenmeVio());
        assertEquals(1, p[0].m_21205_().m_41613_(), "one bind consumed");
        assertEquals(1, PlayerBindState.getInstance(p[1]).getCurrentBind().m_41613_(), "one bind worn");
        // J35: empty hand right-click unties after the untying time
        game().hold(p[0], ItemStack.f_41583_);
        // Then 220 ticks of empty-handed use must cover the untying time.
        holdUse(p[0], p[1], 220);
        assertFalse(PlayerBindState.getInstance(p[1]).isRenmeVio());
    }

    @Test
    void aBindOnATiedTargetSwapsTheWornOneAndDropsIt() {
        ServerPlayer[] p = tiedPair();
        // Two chains are given so the swap can be seen to wear only one of them.
        give(p[0], p[1], new ItemStack(ModItems.getBind(BindVariant.CHAIN), 2));
        assertEquals(ModItems.getBind(BindVariant.CHAIN), PlayerBindState.getInstance(p[1]).getCurrentBind().m_41720_());
        assertEquals(1, PlayerBindState.getInstance(p[1]).getCurrentBind().m_41613_(), "one bind worn");
        // The replaced ropes must show up as a dropped item within 3 blocks of the target.
        assertTrue(game().near(p[1], 3).stream().anyMatch(e -> e instanceof net.minecraft.world.entity.item.ItemEntity i
            && i.m_32055_().m_41720_() == ModItems.getBind(BindVariant.ROPES)), "old ropes dropped");
    }

    @Test
    void rightClickingABlockCancelsTying() {
        ServerPlayer[] p = pair();
        game().hold(p[0], bind(BindVariant.ROPES));
        // Twenty ticks start the tying task without finishing it.
        holdUse(p[0], p[1], 20);
        assertNotNull(PlayerBindState.getInstance(p[0]).getCurrentTyingTask());
        // The clicked block is the one under the tyer at y 63 on the tyer's own z row.
        game().useOnBlock(p[0], new BlockPos(2000, 63, (int) p[0].m_20189_()));
        assertNull(PlayerBindState.getInstance(p[0]).getCurrentTyingTask());
        // 120 ticks is longer than tying takes, so a still-free target proves the cancelled task
        // did not go on.
        game().tick(120);
        assertFalse(PlayerBindState.getInstance(p[1]).isRenmeVio());
    }

    @Test
    void sneakUseCyclesBindMode() {
        ServerPlayer p = pair()[0];
        ItemStack rope = bind(BindVariant.ROPES);
        game().hold(p, rope);
        p.m_20260_(true);
        game().use(p);
        // One sneak-use moves a fresh rope's mode one step past FULL.
        assertEquals(BindMode.FULL.next(), ItemBind.getBindMode(p.m_21205_()));
        // The mode change must be reported on the action bar.
        assertTrue(p.receivedMessages().stream().anyMatch(m -> m.actionBar()));
        p.m_20260_(false);
    }
}
