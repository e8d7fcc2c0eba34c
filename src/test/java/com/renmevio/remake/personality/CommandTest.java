/*
 * Drives an owned damsel end to end through the game harness. ownedDamsel gives each test a fresh
 * lane with a tied, collared damsel owned by the client player (Dev), and openWand opens the
 * command wand screen on her. The tests then click buttons by their labels and tick the server
 * until the ordered command shows in the world. startJob, strayDamsel and sheep build the props a
 * job needs around her position, so they are called after ownedDamsel. The last test checks the
 * personality arithmetic directly, with no world involved.
 */
package com.renmevio.remake.personality;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.network.PacketRateLimiter;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Commands and care given to an owned damsel, mostly through the command wand screen (J88-J93). Section x = 6000, z = 400.. */
class CommandTest extends GameTest {
    /**
     * Static, so it is shared by every test in the class. Each call to ownedDamsel takes the next
     * lane, 40 blocks further along z, which keeps one test's entities and blocks away from the
     * next.
     */
    private static int lane;

    /** The client player (Dev) on a lane of its own, owning a collared (and tied) damsel 2 blocks east. */
    static EntityDamsel ownedDamsel() {
        ServerPlayer dev = game().player, op = newPlayer("CmdOp", true);
        // Post-increment, so the first call gets lane 0 at z = 400.5, the second z = 440.5, the
        // fourth z = 520.5.
        double z = 400.5 + 40 * lane++;
        dev.m_7678_(6000.5, 64, z, 0, 0);
        op.m_6021_(6001.5, 64, z - 1);
        // Summoned by the op on her lane's z, 2 blocks east of Dev, so she lands inside the box
        // searched next.
        run(op, "/summon renmevio:damsel 6002.5 64 " + z);
        // The box spans x 6002 to 6003 and one block either side of z, so it holds only the damsel
        // just summoned; get(0) throws if none was found.
        EntityDamsel d = (EntityDamsel) game().level.m_6249_(null, new AABB(6002, 63, z - 1, 6003, 66, z + 1),
                e -> e instanceof EntityDamsel).get(0);
        // Tied before Dev comes with the collar, since an untied damsel flees the players (see
        // strayDamsel).
        run(op, "/renmevio npc tie");
        game().hold(dev, new ItemStack(ModItems.CLASSIC_COLLAR.get()));
        // Using the collar on her makes Dev her owner; the assertion stops the helper at once if
        // it did not take.
        game().useOn(dev, d);
        assertTrue(d.hasCollar());
        // Cleared so that messages(dev).get(0) in a test is the first thing said after setup.
        dev.clearReceivedMessages();
        PacketRateLimiter.cleanup(dev.m_20148_()); // Dev's packet budget refills by the wall clock, which the suite outruns
        return d;
    }

    /** Dev right-clicks its damsel with the command wand: the wand screen opens. */
    static void openWand(EntityDamsel d) {
        game().hold(game().player, new ItemStack(ModItems.COMMAND_WAND.get()));
        game().useOn(game().player, d);
        // Exact text match: fails if another screen, or none, opened.
        assertEquals("[screen CommandWandScreen] Command Wand", game().screen().get(0));
    }

    @Test
    void wandScreenFollowCommandIsAnsweredAndFollowedAndPatrolStartsAtOnce() {
        EntityDamsel d = ownedDamsel();
        ServerPlayer dev = game().player;
        openWand(d);
        assertTrue(game().click("Commands"));
        assertTrue(game().click("Follow"));
        assertEquals(NpcCommand.FOLLOW, d.getPersonalityState().getActiveCommand());
        String said = messages(dev).get(0);
        assertTrue(said.startsWith("<" + d.getDamselName() + "> "), said);
        assertFalse(said.contains("{") || said.contains("[Missing"), "a data line, placeholders filled: " + said);
        assertTrue(joined(dev).contains(d.getDamselName() + " accepted command: FOLLOW"));
        dev.m_6021_(dev.m_20185_(), 64, dev.m_20189_() + 10);
        game().tick(60);
        assertTrue(d.m_20270_(dev) < 4, "follows its owner: " + d.m_20270_(dev));

        openWand(d); // Mine, Patrol, Guard and Collect start at once, where she stands
        assertTrue(game().click("Jobs"));
        assertTrue(game().click("Patrol"));
        assertEquals(NpcCommand.PATROL, d.getPersonalityState().getActiveCommand(), joined(dev));
        BlockPos start = d.m_20183_();
        // Ticks one at a time, for at most 200 ticks, and stops as soon as her block is more than
        // 1 from where Patrol began.
        for (int i = 0; i < 200 && d.m_20183_().m_123331_(start) <= 1; i++) game().tick(1); // her walk may lead back
        assertTrue(d.m_20183_().m_123331_(start) > 1, "patrols: " + d.m_20183_());
    }

    /** A guard ties a fleeing slave of her master with one bind of the two she carries. */
    @Test
    void guardTiesAFleeingSlaveOfHerMasterWithOneBindFromHerStack() {
        EntityDamsel d = ownedDamsel(), slave = strayDamsel(d, "tie");
        game().hold(game().player, new ItemStack(ModItems.CLASSIC_COLLAR.get()));
        game().useOn(game().player, slave);   // Dev's own slave, who then slips her ropes
        slave.takeBindOff();
        d.getNpcInventory().set(0, new ItemStack(ModItems.getBind(BindVariant.ROPES), 2));
        openWand(d);
        assertTrue(game().click("Jobs"));
        assertTrue(game().click("Guard"));
        // Stops early once the slave counts as tied again, or after 100 ticks.
        for (int i = 0; i < 100 && !slave.isRenmeVio(); i++) game().tick(1);
        assertEquals(1, slave.getCurrentBind().m_41613_(), "one bind worn");
        assertEquals(1, d.getNpcInventory().get(0).m_41613_());
    }

    /** Following with two binds in hand, she ties a stray damsel with one of them. */
    @Test
    void followerHoldingBindsTiesAStrayDamselWithOneOfThem() {
        // Same count check as the guard test, but the two ropes are in her main hand and the order
        // is Follow; she gets up to 600 ticks.
        EntityDamsel d = ownedDamsel(), stray = strayDamsel(d, "blindfold");
        d.setMainHandItem(new ItemStack(ModItems.getBind(BindVariant.ROPES), 2));
        openWand(d);
        assertTrue(game().click("Commands"));
        assertTrue(game().click("Follow"));
        for (int i = 0; i < 600 && !stray.isRenmeVio(); i++) game().tick(1);
        assertEquals(1, stray.getCurrentBind().m_41613_(), "one bind worn");
        assertEquals(1, d.m_21205_().m_41613_());
    }

    /** A second damsel 1.5 blocks from d, tied or blindfolded (so she does not flee the players) by an op's command. */
    private static EntityDamsel strayDamsel(EntityDamsel d, String restraint) {
        ServerPlayer op = newPlayer("CmdOp", true);
        op.m_6021_(d.m_20185_() + 2, 64, d.m_20189_() + 2.5);
        // One block east and one south of d, about 1.41 blocks away, within the 1.5 of the doc.
        run(op, "/summon renmevio:damsel " + (d.m_20185_() + 1) + " 64 " + (d.m_20189_() + 1));
        // The restraint string is the subcommand itself, "tie" or "blindfold".
        run(op, "/renmevio npc " + restraint);
        // Searches d's box grown by 2 and excludes d, so the new damsel is found first; any other
        // damsel that close would match too.
        return (EntityDamsel) game().level.m_6249_(d, d.m_20191_().m_82400_(2), e -> e instanceof EntityDamsel).get(0);
    }

    @Test
    void transferJobChosenOnTheWandScreenMovesItemsBetweenTheTwoChestsClicked() {
        EntityDamsel d = ownedDamsel();
        ServerPlayer dev = game().player;
        BlockPos from = d.m_20183_().m_7918_(-2, 0, 4), to = d.m_20183_().m_7918_(2, 0, 4);
        game().level.m_7731_(from, Blocks.f_50087_.m_49966_(), 3);
        game().level.m_7731_(to, Blocks.f_50087_.m_49966_(), 3);
        ((Container) game().level.m_7702_(from)).m_6836_(0, new ItemStack(Items.f_42594_, 20));
        openWand(d);
        assertTrue(game().click("Jobs"));
        assertTrue(game().click("Transfer"));
        // Choosing Transfer only readies the job; it becomes active after both chests are clicked.
        assertTrue(joined(dev).contains("is ready to TRANSFER"));
        dev.m_20260_(true);   // sneaking, so the wand is used on the chests instead of opening them
        game().useOnBlock(dev, from);
        game().useOnBlock(dev, to);
        dev.m_20260_(false);
        assertEquals(NpcCommand.TRANSFER, d.getPersonalityState().getActiveCommand(), joined(dev));
        game().tick(300);
        assertEquals(20, ((Container) game().level.m_7702_(to)).m_18947_(Items.f_42594_));
        assertTrue(((Container) game().level.m_7702_(from)).m_7983_());
    }

    /** Dev picks a job on the wand screen and sneak-clicks its chest, placed 4 blocks south of her with the stacks given. */
    static Container startJob(EntityDamsel d, String job, ItemStack... stacks) {
        // The job chest goes 4 blocks south of her block.
        BlockPos chest = d.m_20183_().m_7918_(0, 0, 4);
        game().level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        Container c = (Container) game().level.m_7702_(chest);
        // Stacks fill slots 0, 1, … in the order given.
        for (int i = 0; i < stacks.length; i++) c.m_6836_(i, stacks[i]);
        openWand(d);
        assertTrue(game().click("Jobs"));
        assertTrue(game().click(job));
        game().player.m_20260_(true);
        game().useOnBlock(game().player, chest);
        game().player.m_20260_(false);
        // The button label, upper-cased, must equal the active command's enum name: "Farm" gives
        // FARM. So a job passed here must be labelled by its enum name.
        assertEquals(job.toUpperCase(), d.getPersonalityState().getActiveCommand().name(), joined(game().player));
        return c;
    }

    /** Sheep summoned dx blocks east of the damsel and 2 south, as an op types it. */
    static Sheep sheep(EntityDamsel d, int dx) {
        // The sheep lands dx blocks east of her and 2 south.
        run(newPlayer("CmdOp", true), "/summon minecraft:sheep " + (d.m_20185_() + dx) + " 64 " + (d.m_20189_() + 2));
        // The box grows by dx + 1 to reach it. Matching x within 0.1 of hers plus dx, and skipping
        // removed sheep, picks the new one. For example, sheep(d, 5) after sheep(d, 3) returns the
        // one at +5.
        return (Sheep) game().level.m_6249_(null, d.m_20191_().m_82400_(dx + 1), e -> e instanceof Sheep s && !s.m_213877_()
                && Math.abs(s.m_20185_() - d.m_20185_() - dx) < 0.1).get(0);
    }

    @Test
    void farmJobHarvestsRipeCropsIntoTheChestAndReplantsThem() { // J90 FARM
        EntityDamsel d = ownedDamsel();
        BlockPos wheat = d.m_20183_().m_7918_(3, 0, 2), carrots = d.m_20183_().m_7918_(-3, 0, 2);
        // Both crops are set to age 7 so they are ripe at once.
        game().level.m_7731_(wheat, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 3);
        game().level.m_7731_(carrots, Blocks.f_50249_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 3);
        Container chest = startJob(d, "Farm");
        // Up to 150 rounds of 10 ticks, ending once the chest holds both crops.
        for (int i = 0; i < 150 && (chest.m_18947_(Items.f_42405_) == 0 || chest.m_18947_(Items.f_42619_) == 0); i++) game().tick(10);
        assertEquals(1, chest.m_18947_(Items.f_42405_));
        assertTrue(chest.m_18947_(Items.f_42619_) >= 1, "2 to 5 carrots, one replanted");
        // The wheat's block is back at age 0, freshly replanted.
        assertEquals(0, game().level.m_8055_(wheat).m_61143_(CropBlock.f_52244_), "replanted");
        assertSame(Blocks.f_50249_, game().level.m_8055_(carrots).m_60734_());
    }

    @Test
    void cookJobSmeltsTheChestsRawIronInAFurnaceWithItsCoal() { // J90 COOK
        EntityDamsel d = ownedDamsel();
        game().level.m_7731_(d.m_20183_().m_7918_(3, 0, 4), Blocks.f_50094_.m_49966_(), 3);
        // Slot 0 gets 2 raw iron and slot 1 gets 2 coal. The furnace sits 3 blocks east of the
        // chest, and the test expects 2 iron and no raw iron left.
        Container chest = startJob(d, "Cook", new ItemStack(Items.f_151050_, 2), new ItemStack(Items.f_42413_, 2));
        for (int i = 0; i < 300 && chest.m_18947_(Items.f_42416_) < 2; i++) game().tick(10);
        assertEquals(2, chest.m_18947_(Items.f_42416_));
        assertEquals(0, chest.m_18947_(Items.f_151050_));
    }

    @Test
    void shearJobShearsANearbySheepForItsWool() { // J90 SHEAR
        EntityDamsel d = ownedDamsel();
        // Shears put in her hand; the wear check below expects exactly one use.
        d.setMainHandItem(new ItemStack(Items.f_42574_));
        Sheep sheep = sheep(d, 3);
        startJob(d, "Shear");
        for (int i = 0; i < 600 && !sheep.m_29875_(); i++) game().tick(1); // each tick: grazing regrows wool
        assertTrue(sheep.m_29875_());
        assertEquals(1, d.m_21205_().m_41773_(), "shears worn");
        assertFalse(game().level.m_6249_(null, sheep.m_20191_().m_82400_(4), e -> e instanceof ItemEntity i
                && i.m_32055_().m_150930_(Items.f_41870_)).isEmpty(), "wool dropped");
        // Removed so the removed-sheep filter in sheep keeps it out of later searches.
        sheep.m_146870_();
    }

    @Test
    void breedJobFeedsTwoSheepTheChestsWheatAndTheyHaveALamb() { // J90 BREED
        EntityDamsel d = ownedDamsel();
        // Only the border of x -1 to 7 and z -1 to 5 is set, a 9 by 7 ring of stone around both
        // sheep.
        BlockPos p = d.m_20183_(); // a stone pen (sheep don't step a block up) keeps them within 8 blocks of each other
        for (int x = -1; x <= 7; x++) for (int z = -1; z <= 5; z++)
            if (x == -1 || x == 7 || z == -1 || z == 5) game().level.m_7731_(p.m_7918_(x, 0, z), Blocks.f_50069_.m_49966_(), 3);
        Sheep a = sheep(d, 3), b = sheep(d, 5);
        // Two wheat, one per sheep; all must be used.
        Container chest = startJob(d, "Breed", new ItemStack(Items.f_42405_, 2));
        // Re-queries on each call, so the loop and the count see lambs as they appear.
        java.util.function.Supplier<List<Entity>> lambs = () -> game().level.m_6249_(null, d.m_20191_().m_82400_(20),
                e -> e instanceof Sheep s && s.m_6162_());
        for (int i = 0; i < 100 && lambs.get().isEmpty(); i++) game().tick(10);
        // Exactly one lamb within 20 blocks.
        assertEquals(1, lambs.get().size());
        assertEquals(0, chest.m_18947_(Items.f_42405_));
        lambs.get().forEach(Entity::m_146870_);
        a.m_146870_();
        b.m_146870_();
    }

    @Test
    void collectJobHandsItsOwnerWhatFitsAndDropsOnlyTheRest() { // J90 COLLECT
        EntityDamsel d = ownedDamsel();
        openWand(d);
        assertTrue(game().click("Jobs"));
        assertTrue(game().click("Collect"));
        assertEquals(NpcCommand.COLLECT, d.getPersonalityState().getActiveCommand(), joined(game().player));
        net.minecraft.world.entity.player.Inventory inv = game().player.m_150109_();
        // All 36 main slots but the selected one, which holds the wand, are filled with full
        // stacks, so apples can only join the stack set next.
        for (int i = 0; i < 36; i++) if (i != inv.f_35977_) inv.f_35974_.set(i, new ItemStack(Items.f_41905_, 64));
        // 60 apples in slot 1 if slot 0 is selected, else in slot 0: 64 − 60 = 4 more fit.
        inv.f_35974_.set(inv.f_35977_ == 0 ? 1 : 0, new ItemStack(Items.f_42410_, 60)); // room for 4 apples
        // 16 apples, 5 blocks east of her: 4 should reach Dev and 12 should be dropped.
        game().level.m_7967_(new ItemEntity(game().level, d.m_20185_() + 5, 64, d.m_20189_(), new ItemStack(Items.f_42410_, 16)));
        for (int i = 0; i < 100 && inv.m_18947_(Items.f_42410_) < 64; i++) game().tick(10);
        d.cancelCommand();
        game().tick(1); // the goal stops and drops what she still holds
        // Sums the counts of apple item entities within 16 blocks of her.
        int dropped = game().level.m_6249_(null, d.m_20191_().m_82400_(16), e -> e instanceof ItemEntity)
                .stream().mapToInt(e -> ((ItemEntity) e).m_32055_().m_150930_(Items.f_42410_) ? ((ItemEntity) e).m_32055_().m_41613_() : 0).sum();
        int apples = inv.m_18947_(Items.f_42410_);
        inv.m_6211_(); // Dev's full inventory would keep later tests from picking anything up
        assertEquals(64, apples);
        // 16 picked up − 4 handed over = 12.
        assertEquals(12, dropped, "only what did not fit is dropped");
    }

    @Test
    void inventoryButtonOpensTheNpcInventory() {
        EntityDamsel d = ownedDamsel();
        openWand(d);
        assertTrue(game().click("Inventory"));
        assertEquals("[screen NpcInventoryScreen] " + d.getDamselName(), game().screen().get(0));
    }

    @Test
    void ownerHandFeedsAHungryDamselAndSheEatsFromHerOwnInventory() {
        EntityDamsel d = ownedDamsel();
        NpcNeeds needs = d.getPersonalityState().getNeeds();
        // Hunger set to 20 and 2 food items held; hand-feeding must raise hunger and use up
        // exactly one.
        needs.setHunger(20);
        game().hold(game().player, new ItemStack(Items.f_42406_, 2));
        game().useOn(game().player, d);
        assertTrue(needs.getHunger() > 20, "fed: " + needs.getHunger());
        assertEquals(1, game().player.m_21205_().m_41613_());

        needs.setHunger(20);
        // One item in her slot 0; within 100 ticks she must eat it herself, leaving the slot
        // empty.
        d.getNpcInventory().set(0, new ItemStack(Items.f_42406_));
        game().tick(100);
        assertTrue(needs.getHunger() > 20, "ate by herself: " + needs.getHunger());
        assertTrue(d.getNpcInventory().get(0).m_41619_());
    }

    @Test
    void praiseFromTheWandScreenLiftsMoodAndClosesIt() {
        EntityDamsel d = ownedDamsel();
        openWand(d);
        float before = d.getPersonalityState().getMood();
        assertTrue(game().click("Praise"));
        assertNull(game().screen());
        // Mood is capped at 100, hence the min: before 95 with a change of 10 expects 100.
        assertEquals(Math.min(100, before + DisciplineType.PRAISE.moodChange), d.getPersonalityState().getMood(), 0.01);
        assertTrue(joined(game().player).contains("You praised " + d.getDamselName() + "."));
    }

    @Test
    void personalityDrivesStruggleChanceAndHowDisciplineFeels() {
        PersonalityState fierce = new PersonalityState(PersonalityType.FIERCE);
        // FIERCE scales the 0.15 base by 1.5: 0.225 for (1, false, false). With (2, true, true)
        // the expected value halves and the two flags add factors 0.7 and 1.3: 0.225 / 2 × 0.7 ×
        // 1.3 = 0.102375.
        assertEquals(0.15f * 1.5f, fierce.calculateStruggleChance(1, false, false), 1e-4);
        assertEquals(0.15f * 1.5f / 2 * 0.7f * 1.3f, fierce.calculateStruggleChance(2, true, true), 1e-4);
        // Mood down by 40 is below 30, where a further 1.5 applies: 0.225 × 1.5 = 0.3375, with the
        // first argument 0.5 leaving no mark.
        fierce.modifyMood(-40);   // desperate below 30
        assertEquals(0.15f * 1.5f * 1.5f, fierce.calculateStruggleChance(0.5f, false, false), 1e-4);
        // SUBMISSIVE with a first argument of 100 and one flag set bottoms out at exactly 0.01.
        assertEquals(0.01f, new PersonalityState(PersonalityType.SUBMISSIVE).calculateStruggleChance(100, true, false), 1e-6);

        PersonalityState masochist = new PersonalityState(PersonalityType.MASOCHIST), calm = new PersonalityState(PersonalityType.CALM);
        float m = masochist.getMood(), c = calm.getMood();
        // The same whip moves the two moods opposite ways: masochist +15, calm −15. Praise then
        // adds 10 more to the masochist, m + 25 in all.
        masochist.applyDiscipline(DisciplineType.WHIP, 0);
        calm.applyDiscipline(DisciplineType.WHIP, 0);
        assertEquals(m + 15, masochist.getMood(), 1e-4);
        assertEquals(c - 15, calm.getMood(), 1e-4);
        masochist.applyDiscipline(DisciplineType.PRAISE, 0);
        assertEquals(m + 25, masochist.getMood(), 1e-4);
    }
}
