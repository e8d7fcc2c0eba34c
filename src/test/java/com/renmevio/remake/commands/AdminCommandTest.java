/*
 * Runs the op-only admin and debug subcommands of /renmevio through the GameTest harness and
 * checks both their replies and the server state they change. This covers debt records,
 * confiscated inventories, master NPC states, test animations, NPC spawning and restraint, the
 * kidnap item set with data reloads, and prisoner debug reports. Most tests make fresh players
 * with newPlayer and move them with at to their own z slot. run returns the reply lines in order,
 * and last takes the final one.
 */
package com.renmevio.remake.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.cells.ConfiscatedInventoryRegistry;
import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.ai.master.MasterState;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.state.PlayerBindState;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** J11-J14, J16, J17, J22, J23, J28: op admin and debug commands. */
class AdminCommandTest extends GameTest {

    private static ServerPlayer at(ServerPlayer p, double z) {
        // Puts every player on x 1020.5, y 64 with only z differing, so tests that use distinct z
        // values stay apart.
        p.teleportTo(p.serverLevel(), 1020.5, 64, z, 0, 0);
        return p;
    }

    private static String last(List<String> out) {
        // Throws on an empty list; it is used on replies whose result line comes last.
        return out.get(out.size() - 1);
    }

    @Test
    void debtIsShownSetRaisedAndPaidOff() {
        ServerPlayer op = at(newPlayer("Op", true), 0);
        ServerPlayer prisoner = at(newPlayer("Prisoner", false), 2);
        String name = prisoner.m_7755_().getString();
        // Before a ransom record exists, set is refused with a message naming the player.
        assertEquals(List.of(name + " has no debt record."), run(op, "/renmevio debt " + name + " set 5"));

        // Creates the record directly, so the debt commands below have one to edit.
        PrisonerManager.get(op.serverLevel()).getOrCreateRansomRecord(prisoner.m_20148_());
        assertEquals(List.of("Set " + name + "'s total debt to 10 emeralds."), run(op, "/renmevio debt " + name + " set 10"));
        assertEquals(List.of("Added 5 emeralds to " + name + "'s debt. Remaining: 15"), run(op, "/renmevio debt " + name + " add 5"));
        assertEquals(List.of("Removed 3 emeralds from " + name + "'s debt. Remaining: 12"), run(op, "/renmevio debt " + name + " remove 3"));
        // set 10, then add 5, gives a total of 15; remove 3 counts as paid, leaving 12. Removing
        // the last 12 then reports paid off.
        assertEquals(List.of(name + " — Debt: 15 | Paid: 3 | Remaining: 12 emeralds"), run(op, "/renmevio debt " + name));
        assertTrue(last(run(op, "/renmevio debt " + name + " remove 12")).endsWith("Remaining: 0 (PAID OFF!)"));
    }

    @Test
    void returnstuffGivesBackTheConfiscatedInventory() {
        ServerPlayer op = at(newPlayer("Op", true), 4);
        ServerPlayer prisoner = at(newPlayer("Prisoner", false), 6);
        String name = prisoner.m_7755_().getString();
        // The chest stands on the prisoner's z and will hold what is confiscated.
        BlockPos chest = new BlockPos(1022, 64, 6);
        op.serverLevel().m_46597_(chest, Blocks.f_50087_.m_49966_());
        prisoner.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 3));
        // The three items leave the prisoner's inventory for the chest; the third argument is null
        // here.
        assertTrue(ConfiscatedInventoryRegistry.get(op.serverLevel()).confiscate(prisoner, chest, null));
        assertEquals(0, prisoner.m_150109_().m_18947_(Items.f_42415_));
        prisoner.m_150109_().m_36054_(new ItemStack(Items.f_42398_)); // picked up since

        // The items come back out of the chest into the inventory, beside what he picked up since.
        assertTrue(last(run(op, "/renmevio returnstuff " + name)).contains("Restored"));
        assertEquals(3, prisoner.m_150109_().m_18947_(Items.f_42415_));
        assertEquals(0, ((net.minecraft.world.Container) op.serverLevel().m_7702_(chest)).m_18947_(Items.f_42415_), "taken out of the chest");
        assertEquals(1, prisoner.m_150109_().m_18947_(Items.f_42398_), "and the stick kept");
        assertTrue(joined(prisoner).contains("Your confiscated items have been returned!"));
        // A second returnstuff finds nothing, since the first cleared the record.
        assertEquals(List.of(name + " has no confiscated inventory to restore"), run(op, "/renmevio returnstuff " + name));
    }

    @Test
    void mastertestMakesAPetAndMasterCommandsForceStates() {
        ServerPlayer op = at(newPlayer("Op", true), 10);
        // No master exists yet, so masterchair is refused before mastertest spawns one.
        assertEquals(List.of("No Master NPC found within 20 blocks"), run(op, "/renmevio masterchair"));
        assertTrue(last(run(op, "/renmevio mastertest")).contains("you are now their pet"));
        // The spawned master is looked up among entities within 5 blocks of the op.
        EntityMaster master = (EntityMaster) game().near(op, 5).stream().filter(e -> e instanceof EntityMaster).findFirst().orElseThrow();
        assertEquals(op.m_20148_(), master.getStateManager().getPetPlayerUUID());
        assertTrue(PlayerBindState.getInstance(op).hasCollar());

        run(op, "/renmevio masterchair");
        assertEquals(MasterState.HUMAN_CHAIR, master.getMasterState());
        run(op, "/renmevio mastertask idle");
        assertEquals(MasterState.IDLE, master.getMasterState());
        // Task names are matched against MasterState values; dance is not one, and the error
        // echoes it back.
        assertEquals(List.of("Unknown MasterState: dance"), run(op, "/renmevio mastertask dance"));
        master.m_146870_();
    }

    @Test
    void testanimPlaysOnTheClientWithSneakFallbackAndStops() {
        ServerPlayer dev = game().player;   // the player whose client runs in this JVM
        // Only tab_sit_idle is registered, so the sneak id requested below must fall back to it
        // for the client to animate.
        PlayerAnimationRegistry.register(new ResourceLocation("renmevio", "tab_sit_idle"), new KeyframeAnimation("tab_sit_idle", 20, true));
        net.minecraft.world.entity.player.Player client = game().minecraft.f_91074_;

        // The reply names the requested sneak id, even though the client plays the registered
        // fallback.
        assertEquals(List.of("Playing animation 'tab_sit_sneak_idle' on Dev"), run(dev, "/renmevio testanim tab_sit_sneak_idle"));
        assertTrue(BondageAnimationManager.isAnimating(client));
        run(dev, "/renmevio testanim stop");
        assertFalse(BondageAnimationManager.isAnimating(client));
        // An unknown id leaves the client still after the stop above.
        run(dev, "/renmevio testanim no_such_anim");
        assertFalse(BondageAnimationManager.isAnimating(client));
    }

    @Test
    void npcSpawnTieStateAndKill() {
        ServerPlayer op = at(newPlayer("Op", true), 40);
        // Before anything is spawned, tie finds no mod NPC within 10 blocks.
        assertEquals(List.of("No mod NPC found within 10 blocks"), run(op, "/renmevio npc tie"));
        run(op, "/renmevio npc spawn kidnapper");
        run(op, "/renmevio npc spawn archer");
        // The unknown elite variant spawns nothing, so three kidnappers exist afterwards: the
        // plain one, the archer and the suki elite.
        assertTrue(last(run(op, "/renmevio npc spawn elite nobody")).startsWith("Unknown elite variant: nobody. Available:"));
        assertTrue(last(run(op, "/renmevio npc spawn elite suki")).startsWith("§aSpawned Elite Kidnapper 'Suki'"));
        List<Entity> kidnappers = game().near(op, 3).stream().filter(e -> e instanceof EntityKidnapper).collect(Collectors.toList());
        assertEquals(3, kidnappers.size());
        assertTrue(kidnappers.stream().anyMatch(e -> "suki".equals(((EntityKidnapper) e).getKidnapperVariant().id())), "the chosen elite");
        kidnappers.forEach(Entity::m_146870_);

        run(op, "/renmevio npc spawn damsel");
        EntityDamsel damsel = (EntityDamsel) game().near(op, 3).stream().filter(e -> e instanceof EntityDamsel).findFirst().orElseThrow();
        run(op, "/renmevio npc tie");
        run(op, "/renmevio npc gag");
        // tie and gag act on the damsel, the only mod NPC left nearby after the kidnappers were
        // removed.
        assertTrue(damsel.isRenmeVio() && damsel.isGagged() && !damsel.isBlindfolded());
        List<String> state = run(op, "/renmevio npc state");
        assertTrue(state.contains("§eTied Up: §aYes") && state.contains("§eBlindfolded: §7No"), state.toString());
        // full adds the blindfold and collar to the tie and gag already on.
        run(op, "/renmevio npc full");
        assertTrue(damsel.isBlindfolded() && damsel.hasCollar());
        run(op, "/renmevio npc untie");
        assertFalse(damsel.isRenmeVio() || damsel.isGagged() || damsel.hasCollar());

        // Only the damsel remains within radius 5, so kill reports 1.
        assertEquals(List.of("§aKilled 1 mod NPCs in radius 5"), run(op, "/renmevio npc kill 5"));
        assertFalse(damsel.m_6084_());
    }

    @Test
    void kidnapsetFillsTheInventoryAndKidnapreloadReloadsTables() {
        ServerPlayer op = at(newPlayer("Op", true), 50);
        String msg = last(run(op, "/renmevio kidnapset"));
        assertTrue(msg.startsWith("§aGave kidnap set ("), msg);
        // Every run of non-digits becomes a space, and the first number left is the stack count;
        // for example, "§aGave kidnap set (9 stacks)" gives "9".
        int stacks = Integer.parseInt(msg.replaceAll("\\D+", " ").trim().split(" ")[0]);
        long held = op.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).count();
        // Fewer stacks may be held than reported, so only the upper bound is checked.
        assertTrue(held > 0 && held <= stacks);
        assertTrue(op.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() instanceof com.renmevio.remake.items.base.ItemBind));

        // The test expects exactly one job file to be loaded.
        assertEquals(List.of("§aReloaded jobs (1 files)"), run(op, "/renmevio kidnapreload jobs"));
        assertTrue(com.renmevio.remake.util.tasks.JobLoader.hasJobs());
        assertTrue(last(run(op, "/renmevio kidnapreload")).startsWith("§aReloaded all data files"));
    }

    @Test
    void debugCommandsReportPrisonerState() {
        ServerPlayer op = at(newPlayer("Op", true), 60);
        ServerPlayer other = at(newPlayer("Other", false), 62);
        String info = String.join("\n", run(op, "/renmevio debug prisoner " + other.m_7755_().getString()));
        assertTrue(info.contains("Player: " + other.m_7755_().getString()) && info.contains("State: FREE"), info);
        assertTrue(String.join("\n", run(op, "/renmevio debug validate")).contains("PrisonerManager:"));
        // An unknown prefix gives a reply naming it.
        assertEquals(List.of("No camp found with ID prefix: zz"), run(op, "/renmevio debug camp zz"));
    }
}
