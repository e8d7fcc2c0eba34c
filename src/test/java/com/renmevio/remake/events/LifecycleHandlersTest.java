/*
 * Drives a running game through GameTest to check the mod's lifecycle handlers: which bondage and
 * prison state outlasts respawn, death and relog, how tagged labor tools resist dropping and chest
 * storage, what a working prisoner's hit on a kidnapper costs, and how gamerules gate natural
 * damsel and kidnapper spawns. Each test uses its own player on a separate z row near x 3000, so
 * tests do not meet. The level's PrisonerManager is the shared prison store. Its records are built
 * in call order: capture, then imprison, then transitionToWorking for labor.
 */
package com.renmevio.remake.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.state.PlayerBindState;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** J71-J76: what survives death, respawn and relog; labor tools and labor attacks; spawn rules. */
class LifecycleHandlersTest extends GameTest {

    /**
     * Makes a fresh non-operator player and sets it on the given z row at x 3000.5, y 64, the half
     * offsets centring it on a block.
     */
    static ServerPlayer at(String prefix, int z) {
        ServerPlayer p = newPlayer(prefix, false);
        p.m_6021_(3000.5, 64, z + 0.5);
        return p;
    }

    /**
     * Looks the prison store up for the test level on every call instead of caching it.
     */
    static PrisonerManager prisons() {
        return PrisonerManager.get(game().level);
    }

    @Test
    void bondageSurvivesLeavingTheEndButNotDeath() {
        ServerPlayer p = at("Clone", 300);
        run(game().player, "/renmevio gag " + p.m_7755_().getString());
        // This rebuild of the player, passed true, stands for leaving the End, and the gag must
        // carry over to the new player object.
        ServerPlayer back = game().server.m_6846_().m_11236_(p, true);
        assertTrue(PlayerBindState.getInstance(back).isGagged());
        back.m_6074_();
        // After the death, the rebuild passed false must hand back a player with no gag.
        ServerPlayer reborn = game().server.m_6846_().m_11236_(back, false);
        assertFalse(PlayerBindState.getInstance(reborn).isGagged());
    }

    @Test
    void dyingPrisonerGoesFreeLosesLaborToolsAndIsToldAfterRespawn() {
        ServerPlayer p = at("Prisoner", 310);
        long t = game().level.m_46467_();
        UUID id = p.m_20148_();
        // The captor and cell ids are random, since only the prisoner's state is checked. Each
        // step returns true only when it is accepted.
        assertTrue(prisons().capture(id, UUID.randomUUID(), t));
        assertTrue(prisons().imprison(id, UUID.randomUUID(), UUID.randomUUID(), t));
        ItemStack tool = new ItemStack(Items.f_42385_);
        // The "LaborTool" boolean tag is what makes this stack a labor tool; the same item without
        // it is ordinary.
        tool.m_41784_().m_128379_("LaborTool", true);
        p.m_150109_().m_36054_(tool);

        // Right after the death the prisoner is FREE and the tagged tool is gone. The escape
        // notice is only checked on the respawned player.
        p.m_6074_();
        assertEquals(PrisonerState.FREE, prisons().getState(id));
        assertFalse(p.m_150109_().m_36063_(new ItemStack(Items.f_42385_)));
        ServerPlayer reborn = game().server.m_6846_().m_11236_(p, false);
        assertTrue(joined(reborn).contains("You died and escaped captivity."));
    }

    @Test
    void masterIsSavedOnLogoutAndComesBackOnRelog() {
        ServerPlayer p = at("PetRelog", 320);
        EntityMaster master = ModEntities.MASTER.get().m_20615_(game().level);
        master.m_6034_(3002, 64, 320);
        game().level.m_7967_(master);
        ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        // petPlayMode and masterUUID link the collar to this exact master, which is what lets a
        // master be brought back on relog.
        collar.m_41784_().m_128379_("petPlayMode", true);
        collar.m_41784_().m_128362_("masterUUID", master.m_20148_());
        PlayerBindState.getInstance(p).putCollarOn(collar);
        master.setPetPlayer(p);

        String name = p.m_7755_().getString();
        // The logout must take the master out of the level. Logging in again under the same name
        // must bring a master within 8 blocks whose pet is the new player object and whose UUID
        // matches the collar's.
        game().server.m_6846_().removePlayer(p);
        assertTrue(master.m_213877_());
        ServerPlayer again = game().login(name, 0);
        EntityMaster back = game().near(again, 8).stream().filter(e -> e instanceof EntityMaster m && m.isPetPlayer(again))
            .map(e -> (EntityMaster) e).findFirst().orElse(null);
        assertNotNull(back);
        assertEquals(back.m_20148_(), EntityMaster.getMasterUUID(again));
    }

    @Test
    void laborToolsCannotBeDroppedOrStashed() {
        ServerPlayer p = game().player; // the drop key is the client's
        net.minecraft.world.phys.Vec3 was = p.m_20182_();
        p.m_6021_(3000.5, 64, 330.5);
        p.m_150109_().m_6211_();
        game().slot(p, 0);
        game().minecraft.m_91152_(null); // keys reach the game with no screen open
        ItemStack tool = new ItemStack(Items.f_42385_);
        tool.m_41784_().m_128379_("LaborTool", true);
        // A copy is held so that `tool` stays the reference the held stack is compared with after
        // the key press.
        game().hold(p, tool.m_41777_());
        p.clearReceivedMessages();
        game().key("drop");
        assertTrue(ItemStack.m_41728_(tool, p.m_21205_()));
        assertTrue(joined(p).contains("You cannot drop labor tools!"));
        // A stack of two ordinary items is the control: the same key drops exactly one, leaving
        // one in hand and one item entity within 3 blocks. That entity is then removed so it
        // cannot be counted later.
        game().hold(p, new ItemStack(Items.f_42398_, 2));
        game().key("drop");
        assertEquals(1, p.m_21205_().m_41613_(), "an ordinary item drops");
        List<Entity> sticks = game().near(p, 3).stream().filter(e -> e instanceof ItemEntity i && i.m_32055_().m_150930_(Items.f_42398_)).toList();
        assertEquals(1, sticks.size());
        sticks.forEach(Entity::m_146870_);

        game().tick(60);
        game().hold(p, tool);
        // The chest is placed two blocks along z, and using it with the tagged tool held must give
        // the storage refusal.
        BlockPos chest = new BlockPos(3000, 64, 332);
        game().level.m_46597_(chest, Blocks.f_50087_.m_49966_());
        p.clearReceivedMessages();
        game().useOnBlock(p, chest);
        assertTrue(joined(p).contains("You cannot store labor tools!"));
        // Clears the inventory so the labor tool does not follow the shared player into later
        // tests.
        p.m_150109_().m_6211_();
        p.m_6021_(was.f_82479_, was.f_82480_, was.f_82481_); // away from this section's kidnapper
    }

    @Test
    void workingPrisonerWhoHitsAKidnapperIsShockedFinedAndFailsTheTask() {
        ServerPlayer p = at("Worker", 340);
        long t = game().level.m_46467_();
        UUID id = p.m_20148_();
        prisons().capture(id, UUID.randomUUID(), t);
        prisons().imprison(id, UUID.randomUUID(), UUID.randomUUID(), t);
        assertTrue(prisons().transitionToWorking(id, t));
        // The ransom starts at 100 and the task asks for 10 of one item, with only 4 of it in the
        // inventory.
        prisons().createRansom(id, 100, t);
        prisons().getLaborRecord(id).setTask(new LaborTask(Items.f_42413_, 10, 5, null));
        p.m_150109_().m_36054_(new ItemStack(Items.f_42413_, 4));
        EntityKidnapper k = ModEntities.KIDNAPPER.get().m_20615_(game().level);
        k.m_6034_(3001, 64, 340);
        game().level.m_7967_(k);
        float hp = p.m_21223_(), khp = k.m_21223_();

        // The hit leaves the kidnapper's health unchanged and costs the worker 3 health. It raises
        // the debt from 100 to 125, a fine of 25, and marks the task failed.
        game().attack(p, k);
        assertEquals(khp, k.m_21223_());
        assertEquals(hp - 3, p.m_21223_(), 0.01);
        assertEquals(125, prisons().getRansomRecord(id).getTotalDebt());
        assertTrue(prisons().getLaborRecord(id).isTaskFailed());
        assertTrue(game().near(p, 3).stream().anyMatch(e -> e instanceof ItemEntity i && i.m_32055_().m_150930_(Items.f_42413_)),
            "task items taken with no cell to return to are dropped, not destroyed");
    }

    @Test
    void spawnRulesCancelDamselsAndKidnappers() {
        // With damselsSpawn off, a natural damsel spawn is refused. Turning it back on with
        // damselSpawnRate 100 lets the same entity through.
        run(game().player, "/gamerule damselsSpawn false");
        EntityDamsel damsel = ModEntities.DAMSEL.get().m_20615_(game().level);
        damsel.m_6034_(3000, 64, 350);
        assertFalse(Mob.finalizeSpawnWithForge(damsel, game().level, MobSpawnType.NATURAL, null, null));
        run(game().player, "/gamerule damselsSpawn true");
        run(game().player, "/gamerule damselSpawnRate 100");
        assertTrue(Mob.finalizeSpawnWithForge(damsel, game().level, MobSpawnType.NATURAL, null, null));

        // A kidnapperSpawnRate of 0 refuses natural spawns only: the spawn-egg reason still
        // succeeds, and a rate of 100 lets natural spawns through again.
        run(game().player, "/gamerule kidnapperSpawnRate 0");
        EntityKidnapper k = ModEntities.KIDNAPPER.get().m_20615_(game().level);
        assertFalse(Mob.finalizeSpawnWithForge(k, game().level, MobSpawnType.NATURAL, null, null));
        assertTrue(Mob.finalizeSpawnWithForge(k, game().level, MobSpawnType.SPAWN_EGG, null, null), "a spawn egg always spawns");
        run(game().player, "/gamerule kidnapperSpawnRate 100");
        assertTrue(Mob.finalizeSpawnWithForge(k, game().level, MobSpawnType.NATURAL, null, null));
    }
}
