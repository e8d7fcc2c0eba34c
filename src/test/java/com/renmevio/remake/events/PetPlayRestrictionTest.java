/*
 * Checks the restrictions on a player whose collar carries the petPlayMode tag. Eating from the
 * hand is refused, a bowl block feeds, a pet bed works only at night, and a normal bed is refused
 * with a message. A choke collar applies the CHOKE effect only while its choking flag is set. The
 * pet helper builds each such player on its own z row and puts the tagged collar on through
 * PlayerBindState.
 */
package com.renmevio.remake.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.core.ModEffects;
import com.renmevio.remake.items.ItemChokeCollar;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.state.PlayerBindState;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** J70: a pet-collared player eats only from a bowl, sleeps only in a pet bed at night (a bed refuses him); a choking collar chokes. */
class PetPlayRestrictionTest extends GameTest {

    /**
     * The collar is tagged before putCollarOn, so the worn stack already carries petPlayMode when
     * the restriction handlers see it.
     */
    static ServerPlayer pet(String prefix, int z, RegistryObject<Item> collarItem) {
        ServerPlayer p = newPlayer(prefix, false);
        ItemStack collar = new ItemStack(collarItem.get());
        p.m_6021_(3000.5, 64, z + 0.5);
        collar.m_41784_().m_128379_("petPlayMode", true);
        PlayerBindState.getInstance(p).putCollarOn(collar);
        return p;
    }

    @Test
    void petEatsFromTheBowlNotTheHandAndNapsOnlyAtNight() {
        ServerPlayer p = pet("Pet", 200, ModItems.CLASSIC_COLLAR);
        // The food level starts at 10, leaving room to eat. After the bowl it reads 14, a gain of
        // 4, and one of the two held items has been used.
        p.m_36324_().m_38705_(10);
        game().hold(p, new ItemStack(Items.f_42410_, 2));
        p.clearReceivedMessages();
        game().use(p);
        assertEquals(List.of("You cannot eat from your hand! Use a bowl."), messages(p));

        BlockPos bowl = new BlockPos(3000, 64, 202), bed = new BlockPos(3001, 64, 202);
        game().level.m_46597_(bowl, Blocks.f_50256_.m_49966_());
        game().level.m_46597_(bed, Blocks.f_50336_.m_49966_());
        p.m_20260_(true);
        game().useOnBlock(p, bowl);
        assertEquals(14, p.m_36324_().m_38702_());
        assertEquals(1, p.m_21205_().m_41613_());

        // At time 1000 the pet bed sets no sleeping position. At 14000 it sets the pet bed's
        // position and sends the curl-up message.
        game().level.m_8615_(1000);
        game().useOnBlock(p, bed);
        assertEquals(null, p.m_8961_());
        game().level.m_8615_(14000);
        p.clearReceivedMessages();
        game().useOnBlock(p, bed);
        assertEquals(bed, p.m_8961_());
        assertTrue(messages(p).contains("You curl up in your pet bed..."));

        ServerPlayer q = pet("BedPet", 206, ModItems.CLASSIC_COLLAR);
        BlockPos realBed = new BlockPos(3000, 64, 206);
        // The bed is placed as its head part. A second pet, q, uses it and must stay awake with
        // exactly the one refusal message.
        game().level.m_46597_(realBed, Blocks.f_50066_.m_49966_().m_61124_(net.minecraft.world.level.block.BedBlock.f_49440_,
            net.minecraft.world.level.block.state.properties.BedPart.HEAD));
        q.clearReceivedMessages();
        game().useOnBlock(q, realBed);
        assertFalse(q.m_5803_());
        assertEquals(List.of("You cannot sleep in a bed! Use your pet bed."), messages(q));
        // Puts the time back to 1000 so later tests do not start at night.
        game().level.m_8615_(1000);
    }

    @Test
    void chokingCollarChokesUntilReleased() {
        ServerPlayer p = pet("Choked", 210, ModItems.CHOKE_COLLAR);
        ItemStack worn = PlayerBindState.getInstance(p).getCurrentCollar();
        ((ItemChokeCollar) worn.m_41720_()).setChoking(worn, true);
        // One tick is enough for the collar's choking flag to apply the effect, and one more to
        // lift it after the flag is cleared.
        game().tick(1);
        assertTrue(p.m_21023_(ModEffects.CHOKE.get()));
        ((ItemChokeCollar) worn.m_41720_()).setChoking(worn, false);
        game().tick(1);
        assertFalse(p.m_21023_(ModEffects.CHOKE.get()));
    }
}
