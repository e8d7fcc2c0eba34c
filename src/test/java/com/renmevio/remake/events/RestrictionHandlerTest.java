/*
 * Checks what a restrained or captive player may do and how mobs treat them. Arms tied blocks
 * containers and item use but not levers or lockpicks. Mittens cancel the wearer's hits, and legs
 * tied stops sprinting and slows mining. Monsters ignore a tied player, a hit on one's own
 * kidnapper shocks, a hurt pet rouses its master, and captives take no fall damage. A blindfolded
 * damsel's watch goal never fires. Tying and untying go through the /renmevio commands run by the
 * test's own player, and each test keeps to its own z row near x 3000.
 */
package com.renmevio.remake.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.damsel.DamselWatchPlayerGoal;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.ai.master.MasterState;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.MittensVariant;
import com.renmevio.remake.state.PlayerBindState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.Test;

/** J63-J66, J69: what a tied, mittened or captive player can and cannot do; blindfolded NPCs see nothing. */
class RestrictionHandlerTest extends GameTest {

    /**
     * Same placement helper as the lifecycle tests: a fresh non-operator player, block-centred on
     * its own z row.
     */
    static ServerPlayer at(String prefix, int z) {
        ServerPlayer p = newPlayer(prefix, false);
        p.m_6021_(3000.5, 64, z + 0.5);
        return p;
    }

    @Test
    void tiedArmsBlockContainersAndItemsButNotLeversOrLockpicks() {
        ServerPlayer p = at("Tied", 10);
        run(game().player, "/renmevio tie " + p.m_7755_().getString());
        BlockPos chest = new BlockPos(3000, 64, 12), lever = new BlockPos(3001, 64, 12);
        game().level.m_46597_(chest, Blocks.f_50087_.m_49966_());
        // The lever is a fresh LeverBlock. Using it sends no message, while the chest next to it
        // gets the tied refusal.
        game().level.m_46597_(lever, new LeverBlock(BlockBehaviour.Properties.m_284310_()).m_49966_());

        p.clearReceivedMessages();
        game().useOnBlock(p, lever);
        assertTrue(messages(p).isEmpty());
        game().useOnBlock(p, chest);
        assertEquals(java.util.List.of("You can't interact while tied!"), messages(p));

        p.clearReceivedMessages();
        // The lockpick is held and used to show it is exempt: it produces no refusal, unlike the
        // food item after it.
        game().hold(p, new ItemStack(ModItems.LOCKPICK.get()));
        game().use(p);
        assertTrue(messages(p).isEmpty());
        game().hold(p, new ItemStack(Items.f_42410_));
        game().use(p);
        game().use(p); // the second message within two seconds is held back
        assertEquals(java.util.List.of("You can't use items while tied!"), messages(p));
    }

    @Test
    void mittensZeroTheWearersHits() {
        ServerPlayer p = at("Mitten", 20);
        // The mittens go on straight through PlayerBindState, with no tying, so only the mittens
        // can explain the zombie's untouched health.
        PlayerBindState.getInstance(p).putMittensOn(new ItemStack(ModItems.MITTENS.get(MittensVariant.LEATHER).get()));
        Zombie z = EntityType.ZOMBIE.m_20615_(game().level);
        z.m_6034_(3001, 64, 20);
        game().level.m_7967_(z);
        float hp = z.m_21223_();
        game().attack(p, z);
        assertEquals(hp, z.m_21223_());
        z.m_146870_(); // zombies hunt players now: none is left to roam into later tests
    }

    @Test
    void tiedPlayersCannotSprintMineFastOrBeTargetedByMonsters() {
        ServerPlayer p = at("Legs", 30);
        run(game().player, "/renmevio tie " + p.m_7755_().getString());
        // Sprinting is asked for and then checked after 5 ticks, so that the tie handler has run
        // in between.
        p.m_6858_(true);
        game().tick(5);
        assertFalse(p.m_20142_());
        run(game().player, "/summon minecraft:skeleton 3002 64 30");
        // Finds the summoned skeleton within 3 blocks. The get() call throws if the summon failed.
        Skeleton s = (Skeleton) game().near(p, 3).stream().filter(e -> e instanceof Skeleton).findFirst().get();
        game().tick(40);
        assertNull(s.m_5448_(), "a skeleton ignores the tied player");
        run(game().player, "/renmevio untie " + p.m_7755_().getString());
        // Polls in 5-tick steps, up to 20 of them (100 ticks), and stops as soon as the skeleton
        // has a target.
        for (int i = 0; i < 20 && s.m_5448_() == null; i++) game().tick(5);
        assertSame(p, s.m_5448_(), "and hunts him untied");
        s.m_146870_();

        // a player tied by the legs mines at a tenth of the bare hand's speed (Forge's BreakSpeed): a carpet takes 30 ticks, not 3
        ServerPlayer dev = game().player;
        BlockPos carpet = new BlockPos(3002, 64, 32);
        game().level.m_46597_(carpet, Blocks.f_50336_.m_49966_());
        dev.m_6021_(3000.5, 64, 32.5);
        ItemStack legs = new ItemStack(ModItems.getBind(BindVariant.ROPES));
        ItemBind.setBindMode(legs, BindMode.LEGS); // arms free: breaking is not refused
        PlayerBindState.getInstance(dev).putBindOn(legs);
        // The finally unties the shared test player even when an assertion fails, so no later test
        // starts with its legs bound.
        try {
            // Twenty ticks fall short of the 30 a legs-tied hand needs for the carpet, while 40 is
            // enough.
            game().breakBlock(dev, carpet, 20);
            assertFalse(game().level.m_8055_(carpet).m_60795_(), "not yet mined");
            game().breakBlock(dev, carpet, 40);
            assertTrue(game().level.m_8055_(carpet).m_60795_(), "mined");
        } finally {
            PlayerBindState.getInstance(dev).untie(false);
        }
    }

    @Test
    void hittingOnesOwnKidnapperShocksAndAHurtPetGetsItsMasterUp() {
        ServerPlayer p = at("Worker", 40);
        EntityKidnapper k = ModEntities.KIDNAPPER.get().m_20615_(game().level);
        k.m_6034_(3001, 64, 40);
        game().level.m_7967_(k);
        // Marking the player as this kidnapper's job worker is what makes the hit count as
        // striking one's own kidnapper. The kidnapper loses no health and the player loses 2.
        k.setJobWorkerUUID(p.m_20148_());
        float hp = p.m_21223_(), khp = k.m_21223_();
        game().attack(p, k);
        assertEquals(khp, k.m_21223_());
        assertEquals(hp - 2, p.m_21223_(), 0.01);

        ServerPlayer pet = at("Pet", 45);
        EntityMaster master = ModEntities.MASTER.get().m_20615_(game().level);
        master.m_6034_(3001, 64, 45);
        game().level.m_7967_(master);
        master.setPetPlayer(pet);
        // The master starts in HUMAN_CHAIR. One point of damage to its pet must switch it to
        // FOLLOWING straight away, with no tick in between.
        master.setMasterState(MasterState.HUMAN_CHAIR);
        pet.m_6469_(pet.m_269291_().m_269341_(), 1.0F);
        assertEquals(MasterState.FOLLOWING, master.getStateManager().getCurrentState());
    }

    @Test
    void captivesTakeNoFallDamage() {
        ServerPlayer p = at("Captive", 55);
        run(game().player, "/renmevio tie " + p.m_7755_().getString());
        EntityKidnapper k = ModEntities.KIDNAPPER.get().m_20615_(game().level);
        k.m_6034_(3001, 64, 55);
        game().level.m_7967_(k);
        // Being captured by the kidnapper is what exempts p; the free player on the next row is
        // the control.
        assertTrue(PlayerBindState.getInstance(p).getCapturedBy(k));
        ServerPlayer free = at("Free", 57);
        p.m_6021_(3000.5, 74, 55.5); // both fall 10 blocks
        free.m_6021_(3000.5, 74, 57.5);
        game().tick(40);
        // 20 is the captive's full health. The free player falls 10 blocks, and the 7 past the
        // first three cost 7, so 20 - 7 = 13.
        assertEquals(20.0F, p.m_21223_());
        assertEquals(13.0F, free.m_21223_(), "a free player takes 7 for the 7 blocks past the third");
    }

    @Test
    void blindfoldedDamselsDoNotWatchPlayers() {
        at("Watched", 50);
        EntityDamsel d = ModEntities.DAMSEL.get().m_20615_(game().level);
        d.m_6034_(3001, 64, 50);
        game().level.m_7967_(d);
        // The goal is built directly with an 8-block range. Because a single check need not pass,
        // it is polled up to 1000 times until it fires once.
        DamselWatchPlayerGoal watch = new DamselWatchPlayerGoal(d, Player.class, 8.0F);
        boolean watched = false;
        for (int i = 0; i < 1000 && !watched; i++) watched = watch.m_8036_();
        assertTrue(watched);
        // Uses whichever blindfold the map yields first. After it is on, all 1000 checks must
        // fail.
        d.putBlindfoldOn(new ItemStack(ModItems.BLINDFOLDS.values().iterator().next().get()));
        for (int i = 0; i < 1000; i++) assertFalse(watch.m_8036_());
    }
}
