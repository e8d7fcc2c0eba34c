/*
 * Tests kidnapper NPCs in a running game, covering capture, what is done with a captive, the elite
 * and archer variants, camp behaviour, collar whitelists, saving, and cells. Tests reuse the row
 * layout and summon helper of NpcTestSupport. Most waits are bounded tick loops that stop once the
 * expected state appears, so a failing test still ends. Camp tests register a camp in
 * CampOwnership and mark it dead at the end. The two static helpers build a kidnapper holding a
 * captive and a jailed, collared prisoner for the tests that need them.
 */
package com.renmevio.remake.entities;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellCoreTest;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellOwnerType;
import com.renmevio.remake.cells.CellRegistryV2;
import net.minecraft.world.level.block.Blocks;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.PlayerBindState;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class KidnapperTest extends NpcTestSupport {

    @Test
    void kidnapperCapturesANearbyPlayerLeadsThemAwayAndThenRobsSellsOrSetsThemAJob() {
        ServerPlayer victim = playerAtOwnRow("Victim", true);
        EntityKidnapper kidnapper = summon(victim, "kidnapper", 8);
        // Starting 8 blocks away, the kidnapper has 100 ticks to reach and tie the victim, and the
        // bind must match the one in its item selection.
        game().tick(100);
        PlayerBindState state = PlayerBindState.getInstance(victim);
        assertTrue(state.isRenmeVio(), "victim tied");
        assertEquals(kidnapper.getItemSelection().bind.m_41720_(), state.getCurrentBind().m_41720_(), "bind of its theme");
        assertTrue(joined(victim).contains("<" + kidnapper.getDamselName() + ">"), joined(victim));
        // The loop waits up to 400 more ticks for the kidnapper to become the victim's captor.
        for (int i = 0; i < 40 && state.getCaptor() == null; i++) game().tick(10);
        assertSame(kidnapper, state.getCaptor(), "led away on the kidnapper's leash");
        assertTrue(kidnapper.hasCaptives());
        victim.clearReceivedMessages();
        game().tick(2450); // goals tick every other tick: 30-60 s of thinking
        // Three outcomes are accepted. The victim is robbed and let go, shown by no longer being
        // captive plus the struggle message. The victim is put up for sale. Or a job is set.
        boolean robbed = !state.isCaptive() && joined(victim).contains("struggle to break free");
        assertTrue(robbed || kidnapper.isSellingCaptive() || kidnapper.getCurrentJob() != null, joined(victim));
    }

    @Test
    void workerWhoBringsTheJobsItemIsFreeAgain() { // J121, the decision forced to a job
        ServerPlayer worker = playerAtOwnRow("Worker", true);
        EntityKidnapper kidnapper = summon(worker, "kidnapper", 2);
        for (int i = 0; i < 40 && !kidnapper.hasCaptives(); i++) game().tick(10);
        // assignRandomJob skips the random decision. Holding the job's own item for 10 ticks must
        // then set the worker's prisoner state to FREE.
        assertTrue(kidnapper.assignRandomJob());
        game().hold(worker, kidnapper.getCurrentJob().createStack());
        game().tick(10);
        assertEquals(PrisonerState.FREE, PrisonerManager.get(game().level).getState(worker.m_20148_()));
    }

    /** A kidnapper summoned beside the damsel at 2, left alone by the op until it has caught someone. */
    static EntityKidnapper kidnapperThatCaught(ServerPlayer op) {
        // The op is moved 60 blocks west so the kidnapper goes for the damsel instead. The loop
        // waits up to 600 ticks, and callers check hasCaptives themselves because the method
        // returns either way.
        EntityKidnapper kidnapper = summon(op, "kidnapper", 3);
        op.m_6021_(op.m_20185_() - 60, 64, op.m_20189_());
        for (int i = 0; i < 60 && !kidnapper.hasCaptives(); i++) game().tick(10);
        return kidnapper;
    }

    @Test
    void kidnapperHoldingADamselWithNoCampDecidesToSellHer() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        EntityDamsel damsel = summon(op, "damsel", 2);
        EntityKidnapper kidnapper = kidnapperThatCaught(op);
        assertTrue(kidnapper.hasCaptives() && damsel.isRenmeVio(), "damsel captured");
        game().tick(2450); // goals tick every other tick: 30-60 s of thinking
        StringBuilder sb = new StringBuilder();
        // For the failure message, this collects the simple class names of the goals that pass the
        // m_7620_ check, showing what the kidnapper was doing.
        kidnapper.f_21345_.m_148105_().forEach(g -> { if (g.m_7620_()) sb.append(g.m_26015_().getClass().getSimpleName()).append(' '); });
        assertTrue(kidnapper.isSellingCaptive() || kidnapper.isGetOutState(), "decided " + sb);
        // Waits up to 21000 ticks. Her FREE state afterwards shows that being left behind clears
        // her prisoner record.
        for (int i = 0; i < 2100 && kidnapper.hasCaptives(); i++) game().tick(10); // no buyer comes: he flees and leaves her
        assertFalse(kidnapper.hasCaptives(), "left behind");
        assertEquals(PrisonerState.FREE, PrisonerManager.get(game().level).getState(damsel.m_20148_()), "free to be taken again");
    }

    @Test
    void eliteKidnapperCapturesFasterThanAPlainOne() {
        // Both victims stand 1.5 blocks from their kidnapper. The loop records the first tick at
        // which each is tied, with 0 meaning not yet, and stops after 200 ticks or once both are
        // set.
        ServerPlayer a = playerAtOwnRow("Victim", true), b = playerAtOwnRow("Victim", true);
        summon(a, "kidnapper", 1.5);
        summon(b, "kidnapper_elite", 1.5);
        int plain = 0, elite = 0;
        for (int t = 1; t <= 200 && (plain == 0 || elite == 0); t++) {
            game().tick(1);
            if (plain == 0 && PlayerBindState.getInstance(a).isRenmeVio()) plain = t;
            if (elite == 0 && PlayerBindState.getInstance(b).isRenmeVio()) elite = t;
        }
        // For example, elite 20 and plain 35 passes, while a victim never tied leaves 0 and fails
        // the test.
        assertTrue(elite > 0 && plain > 0 && elite < plain, "elite " + elite + " plain " + plain);
    }

    @Test
    void archerShootsRopeArrowsAtAPlayerFromRange() {
        ServerPlayer victim = playerAtOwnRow("Victim", true);
        summon(victim, "kidnapper_archer", 12);
        boolean arrow = false;
        // The archer starts 12 blocks away. Every 10 ticks, for at most 200 ticks, the test looks
        // for a rope arrow within 20 blocks of the victim.
        for (int i = 0; i < 20 && !arrow; i++) {
            game().tick(10);
            arrow = game().near(victim, 20).stream().anyMatch(e -> e instanceof EntityRopeArrow);
        }
        assertTrue(arrow, "rope arrow in flight");
    }

    @Test
    void hunterOfACampHeadsBackWhenBeyondTheCampRadius() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        UUID camp = UUID.randomUUID();
        // The hunter is set 230 blocks east of the camp centre. After 200 ticks it must still be
        // in the HUNT state, with x below centre plus 225, meaning it moved at least 5 blocks back
        // toward the camp.
        BlockPos center = new BlockPos(5000, 64, -3000);
        CampOwnership.get(game().level).registerCamp(camp, UUID.randomUUID(), null, center);
        EntityKidnapper hunter = summon(op, "kidnapper", 2);
        hunter.setAssociatedStructure(camp);
        hunter.setHunter(true);
        hunter.m_6021_(center.m_123341_() + 230, 64, center.m_123343_());
        op.m_20260_(true);
        game().tick(200);
        assertEquals(KidnapperState.HUNT, hunter.getCurrentState());
        assertTrue(hunter.m_20185_() < center.m_123341_() + 225, "returning: " + hunter.m_20185_());
        // Marking the camp dead keeps this registered camp from acting on later tests.
        CampOwnership.get(game().level).markCampDead(camp, game().level);
    }

    @Test
    void campKidnapperHuntsDownACreeper() { // J123 KidnapperHuntMonstersGoal
        ServerPlayer op = playerAtOwnRow("Op", true);
        UUID camp = UUID.randomUUID();
        // The camp is centred on the op. The creeper is summoned 9 blocks east, and the op is then
        // sent 40 blocks west to stay out of the fight.
        CampOwnership.get(game().level).registerCamp(camp, UUID.randomUUID(), null, op.m_20183_());
        EntityKidnapper kidnapper = summon(op, "kidnapper", 2);
        kidnapper.setAssociatedStructure(camp);
        run(op, "/summon minecraft:creeper " + (op.m_20185_() + 9) + " 64 " + op.m_20189_());
        // get() throws if no creeper is found within 12 blocks, so a failed summon stops the test
        // here.
        Creeper creeper = (Creeper) game().near(op, 12).stream().filter(e -> e instanceof Creeper).findFirst().get();
        op.m_6021_(op.m_20185_() - 40, 64, op.m_20189_());
        // Checks every 5 ticks for up to 300 ticks, and the kidnapper must still pass the same
        // check at the end.
        for (int i = 0; i < 60 && creeper.m_6084_(); i++) game().tick(5);
        assertFalse(creeper.m_6084_(), "creeper killed");
        assertTrue(kidnapper.m_6084_());
        CampOwnership.get(game().level).markCampDead(camp, game().level);
    }

    @Test
    void kidnapperCarryingACaptiveFightsBackWithATaser() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        // The damsel and kidnapper are summoned 40 and 41 blocks east, so the kidnapper catches
        // her rather than the op.
        summon(op, "damsel", 40);
        EntityKidnapper kidnapper = summon(op, "kidnapper", 41);
        for (int i = 0; i < 60 && !kidnapper.hasCaptives(); i++) game().tick(10);
        assertTrue(kidnapper.hasCaptives());
        // The op moves 2 blocks from the kidnapper and attacks. Health is read after the attack,
        // so only damage from the next 40 ticks lowers it.
        op.m_6021_(kidnapper.m_20185_() - 2, 64, kidnapper.m_20189_());
        game().attack(op, kidnapper);
        float health = op.m_21223_();
        op.clearReceivedMessages();
        game().tick(40);
        assertTrue(joined(op).contains("Back off! Don't touch my property!"), joined(op));
        assertEquals(ModItems.TASER.get(), kidnapper.m_21205_().m_41720_());
        assertTrue(op.m_21223_() < health, "attacker hurt");
    }

    @Test
    void collaredKidnapperInKidnappingModeTakesOnlyWhitelistedPlayers() {
        ServerPlayer owner = playerAtOwnRow("Owner", true);
        ServerPlayer listed = playerAtOwnRow("Listed", true), other = playerAtOwnRow("Other", true);
        // The non-listed player stands 3 blocks east, one block from the kidnapper at 4, while the
        // listed one is at 6. Taking the listed player therefore shows the whitelist decides, not
        // distance.
        listed.m_6021_(owner.m_20185_() + 6, 64, owner.m_20189_());
        other.m_6021_(owner.m_20185_() + 3, 64, owner.m_20189_());
        ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        ItemCollar item = (ItemCollar) collar.m_41720_();
        // The collar names the owner, enables kidnapping mode and whitelists one player before it
        // goes on the kidnapper.
        item.addOwner(collar, owner);
        item.setKidnappingModeEnabled(collar, true);
        item.addToWhitelist(collar, listed);
        EntityKidnapper kidnapper = summon(owner, "kidnapper", 4);
        kidnapper.putCollarOn(collar);
        game().tick(150);
        assertTrue(PlayerBindState.getInstance(listed).isRenmeVio(), "whitelisted player taken");
        assertFalse(PlayerBindState.getInstance(other).isRenmeVio(), "others left alone");
        assertFalse(PlayerBindState.getInstance(owner).isRenmeVio(), "owner left alone");
    }

    @Test
    void kidnapperAppearanceSurvivesSaveAndLoad() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        op.m_20260_(true);
        EntityKidnapper kidnapper = summon(op, "kidnapper", 50);
        assertNotNull(kidnapper.getTheme());
        // The skin texture path must contain the variant id. The kidnapper is then saved and
        // loaded into a fresh entity of the same type.
        assertTrue(kidnapper.getSkinTexture().toString().contains(kidnapper.getKidnapperVariantId()), "" + kidnapper.getSkinTexture());
        net.minecraft.nbt.CompoundTag tag = kidnapper.m_20240_(new net.minecraft.nbt.CompoundTag());
        EntityKidnapper copy = (EntityKidnapper) kidnapper.m_6095_().m_20615_(game().level);
        copy.m_20258_(tag);
        assertEquals(kidnapper.getTheme(), copy.getTheme());
        assertEquals(kidnapper.getThemeColor(), copy.getThemeColor());
        assertEquals(kidnapper.getKidnapperVariant().id(), copy.getKidnapperVariant().id());
    }

    @Test
    void kidnapperSavedAgainBeforeItsCaptiveIsFoundKeepsTheCaptivesId() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        EntityDamsel damsel = summon(op, "damsel", 2);
        EntityKidnapper kidnapper = kidnapperThatCaught(op);
        assertTrue(kidnapper.hasCaptives());
        // The copy is loaded from the kidnapper's save and saved again at once, before its captive
        // is looked up. The captive's id must still be written under CaptiveUUID.
        EntityKidnapper copy = (EntityKidnapper) kidnapper.m_6095_().m_20615_(game().level);
        copy.m_20258_(kidnapper.m_20240_(new net.minecraft.nbt.CompoundTag())); // loaded, its captive not yet looked up
        net.minecraft.nbt.CompoundTag saved = copy.m_20240_(new net.minecraft.nbt.CompoundTag());
        assertTrue(saved.m_128441_("CaptiveUUID"), "the pending captive is saved");
        assertEquals(damsel.m_20148_(), saved.m_128342_("CaptiveUUID"));
    }

    @Test
    void kidnapperBringsACapturedDamselIntoANearbyCell() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        // Builds a 5×5×5 cube starting 10 blocks east and 2 north of the op, from y 63 to 67. Any
        // position with a coordinate of 0 or 4 gets the shell block, and the 3×3×3 inside gets the
        // other block.
        int x0 = (int) op.m_20185_() + 10, z0 = (int) op.m_20189_() - 2;
        for (int x = 0; x <= 4; x++) for (int y = 0; y <= 4; y++) for (int z = 0; z <= 4; z++) {
            boolean shell = x == 0 || y == 0 || z == 0 || x == 4 || y == 4 || z == 4;
            game().level.m_7731_(new BlockPos(x0 + x, 63 + y, z0 + z), (shell ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_(), 3);
        }
        // The core spot is in the middle of the west wall, one block above its base. It is
        // cleared, and the cell core is then used on the block at core.m_7495_().
        BlockPos core = new BlockPos(x0, 65, z0 + 2);
        game().level.m_7731_(core, Blocks.f_50016_.m_49966_(), 3);
        op.m_6021_(x0 - 2.5, 64, z0 + 2.5);
        game().hold(op, new ItemStack(ModBlocks.CELL_CORE.get()));
        game().useOnBlock(op, core.m_7495_());
        CellDataV2 cell = CellRegistryV2.get(game().level).getCellAtCore(core);
        assertNotNull(cell, joined(op));
        // These offsets are from the op's new spot 2.5 blocks west of the cell, so both NPCs start
        // west of it. The op then leaves so the kidnapper takes the damsel.
        EntityDamsel damsel = summon(op, "damsel", -8);
        EntityKidnapper kidnapper = summon(op, "kidnapper", -9);
        op.m_6021_(op.m_20185_() - 60, 64, op.m_20189_());
        for (int i = 0; i < 100 && !cell.getPrisonerIds().contains(damsel.m_20148_()); i++) game().tick(10);
        assertTrue(cell.getPrisonerIds().contains(damsel.m_20148_()), "damsel imprisoned");
        // Strictly between x0 and x0 + 4 means inside the west and east walls.
        assertTrue(damsel.m_20185_() > x0 && damsel.m_20185_() < x0 + 4, "inside: " + damsel);

        // a captured player is brought in too; its inventory goes to the loot chest (fallback: 2 blocks from the core)
        BlockPos chest = core.m_7918_(2, 0, 0);
        // The chest is 2 blocks east of the core, inside the cell.
        game().level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        ServerPlayer victim = newPlayer("Victim", false);
        // The victim is 8.5 blocks west of the cell and holds a stack of 3 items, which must end
        // up in chest slot 0 while the inventory is left empty.
        victim.m_6021_(x0 - 8.5, 64, z0 + 2.5);
        victim.m_150109_().m_36054_(new ItemStack(Items.f_42616_, 3));
        summon(op, "kidnapper", 52); // 2 blocks west of the victim
        for (int i = 0; i < 100 && !cell.getPrisonerIds().contains(victim.m_20148_()); i++) game().tick(10);
        assertTrue(victim.m_20185_() > x0 && victim.m_20185_() < x0 + 4, "inside: " + victim);
        assertTrue(victim.m_150109_().m_7983_(), "inventory confiscated");
        assertEquals(3, ((net.minecraft.world.Container) game().level.m_7702_(chest)).m_8020_(0).m_41613_());
    }

    /**
     * A tied, collared player imprisoned by the kidnapper in the camp's cell, built 10 blocks east of the op with its
     * core in the middle of the floor, who then leaves.
     */
    static ServerPlayer prisonerInACell(ServerPlayer op, EntityKidnapper captor, UUID camp) {
        // A wall block is set at the position CellCoreTest.room returns. The core spot two blocks
        // below and two along x is cleared before the core is placed.
        BlockPos wall = CellCoreTest.room((int) op.m_20185_() + 10, (int) op.m_20189_() - 2, 3, 3);
        game().level.m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        BlockPos core = wall.m_7918_(2, -2, 0);
        game().level.m_7731_(core, Blocks.f_50016_.m_49966_(), 3);
        CellCoreTest.placeCore(op, core);
        ServerPlayer prisoner = newPlayer("Prisoner", false);
        prisoner.m_6021_(core.m_123341_() + 0.5, 64, core.m_123343_() + 0.5);
        run(op, "/renmevio tie " + prisoner.m_7755_().getString());
        ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        ((ItemCollar) collar.m_41720_()).addOwner(collar, captor.m_20148_(), captor.getDamselName());
        PlayerBindState.getInstance(prisoner).putCollarOn(collar);
        CellDataV2 cell = CellCoreTest.cellAt(core);
        // The camp is registered at the core. The cell is then made camp-owned and indexed, which
        // imprison needs in order to return true.
        CampOwnership.get(game().level).registerCamp(camp, UUID.randomUUID(), null, core);
        cell.setOwnerType(CellOwnerType.CAMP);
        cell.setOwnerId(camp);
        CellRegistryV2.get(game().level).updateCampIndex(cell, op.m_20148_());
        assertTrue(PrisonerService.get().imprison(game().level, prisoner, captor, camp, cell));
        op.m_6021_(op.m_20185_() - 60, 64, op.m_20189_());
        return prisoner;
    }

    @Test
    void campKidnapperTakesAJailedPrisonerForAWalk() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        List<EntityKidnapper> kidnappers = new ArrayList<>();
        for (int dx = 5; dx <= 9; dx++) kidnappers.add(summon(op, "kidnapper", dx)); // two guard the cell, three are free
        UUID camp = UUID.randomUUID();
        // The first kidnapper becomes the prisoner's captor.
        ServerPlayer prisoner = prisonerInACell(op, kidnappers.get(0), camp);
        PlayerBindState state = PlayerBindState.getInstance(prisoner);
        net.minecraft.world.item.Item bind = state.getCurrentBind().m_41720_();
        // Waits at most 8000 ticks for any kidnapper to start a walk.
        for (int i = 0; i < 800 && kidnappers.stream().noneMatch(EntityKidnapper::isDogwalking); i++) game().tick(10); // 1 in 1000 a try
        EntityKidnapper walker = kidnappers.stream().filter(EntityKidnapper::isDogwalking).findFirst().orElse(null);
        assertNotNull(walker, "a kidnapper not guarding takes a prisoner for a walk");
        // Up to 1000 more ticks for the walker to lead him out.
        for (int i = 0; i < 100 && state.getCaptor() != walker; i++) game().tick(10);
        assertSame(walker, state.getCaptor(), "taken out of the cell on the walker's leash");
        assertEquals(ModItems.getBind(BindVariant.DOGBINDER), state.getCurrentBind().m_41720_(), "his bind swapped for the DogBinder");
        // Checks that the walker still holds him 400 ticks into the walk.
        game().tick(400);
        assertTrue(walker.isDogwalking() && state.getCaptor() == walker, "still walking: " + prisoner);
        for (int i = 0; i < 1200 && walker.isDogwalking(); i++) game().tick(10); // 2-4 minutes of walk and the way back
        assertFalse(walker.isDogwalking(), "the walk ends");
        assertEquals(bind, state.getCurrentBind().m_41720_(), "back in his own bind");
        // A y below 66 puts him on the cell floor, which starts at 64.
        assertTrue(prisoner.m_20186_() < 66, "back in his cell, on its floor (no spawn point: above the core): " + prisoner);
        CampOwnership.get(game().level).markCampDead(camp, game().level);
    }

    @Test
    void guardSeesAPrisonerOutOfHisCellAndTheCampRecapturesHim() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        EntityKidnapper guard = summon(op, "kidnapper", 6);
        UUID camp = UUID.randomUUID();
        ServerPlayer prisoner = prisonerInACell(op, guard, camp);
        // Waits up to 200 ticks for the guard state. The prisoner is then put 6 blocks west,
        // outside the 3-wide room, and the guard gets up to 600 ticks to become his captor again.
        for (int i = 0; i < 20 && guard.getCurrentState() != KidnapperState.GUARD; i++) game().tick(10);
        assertEquals(KidnapperState.GUARD, guard.getCurrentState());
        prisoner.m_6021_(prisoner.m_20185_() - 6, 64, prisoner.m_20189_()); // out through the wall
        PlayerBindState state = PlayerBindState.getInstance(prisoner);
        for (int i = 0; i < 60 && state.getCaptor() != guard; i++) game().tick(10);
        assertSame(guard, state.getCaptor(), "recaptured");
        CampOwnership.get(game().level).markCampDead(camp, game().level);
    }
}

