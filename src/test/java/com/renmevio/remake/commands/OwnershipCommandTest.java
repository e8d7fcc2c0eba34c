/*
 * Exercises the ownership subcommands of /renmevio. It covers bounties paid from the held item,
 * collar key claims and assignment, collar owners, nickname and cell, clothes texture and layer
 * settings, and cell administration through the admin wand's selected cell. at puts each test's
 * players on x 1040.5 with a z of its own. cell builds a one-block cell from a hand-made
 * flood-fill result, so the cell commands have something to find. One test changes the maxBounties
 * game rule and sets it back in a finally block.
 */
package com.renmevio.remake.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.bounty.BountyManager;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.FloodFillResult;
import com.renmevio.remake.items.clothes.GenericClothes;
import com.renmevio.remake.items.ItemAdminWand;
import com.renmevio.remake.items.ItemKey;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.PlayerBindState;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** J15 bounty, J18 key, J19/J20 collar, J21 clothes, J24 cell admin. */
class OwnershipCommandTest extends GameTest {

    private static ServerPlayer at(ServerPlayer p, double z) {
        p.teleportTo(p.serverLevel(), 1040.5, 64, z, 0, 0);
        return p;
    }

    private static String last(List<String> out) {
        return out.get(out.size() - 1);
    }

    private static CellDataV2 cell(ServerPlayer owner, int z) {
        // The core sits at x 1044 on the given z; the single room block is the one m_122029_
        // returns for the core, and it is also used as the spawn point.
        BlockPos core = new BlockPos(1044, 64, z);
        FloodFillResult room = FloodFillResult.success(Set.of(core.m_122029_()), Set.of(core), Direction.EAST,
            List.of(), List.of(), List.of(), List.of(), List.of());
        // Registered in the level's cell registry under the owner's UUID, so later lookups by id
        // or owner find it.
        CellDataV2 cell = CellRegistryV2.get(owner.serverLevel()).createCell(core, room, owner.m_20148_());
        // collar tocell sends the pet to this point, which the collar test compares with the pet's
        // position.
        cell.setSpawnPoint(core.m_122029_());
        return cell;
    }

    @Test
    void bountyTakesOneHeldItemAndIsAnnouncedWithinTheLimit() {
        ServerPlayer client = at(newPlayer("Client", false), 0);
        ServerPlayer target = at(newPlayer("Wanted", false), 2);
        String name = target.m_7755_().getString();
        // With nothing in hand there is no reward, so the bounty is refused.
        assertEquals(List.of("You must hold an item as the reward!"), run(client, "/renmevio bounty " + name));
        // Three of one item; a bounty takes one of them.
        game().hold(client, new ItemStack(Items.f_42415_, 3));

        assertEquals("Bounty created on " + name + "!", run(client, "/renmevio bounty " + name).get(0));
        // 3 − 1 = 2 left in hand.
        assertEquals(2, client.m_21205_().m_41613_());
        // The announcement reaches the target as well.
        assertTrue(joined(target).contains("[Bounty] " + client.m_7755_().getString() + " has put a bounty on " + name + "!"));
        assertTrue(BountyManager.get(client.serverLevel()).getBounties(client.serverLevel()).stream()
            .anyMatch(b -> b.isClient(client.m_20148_()) && b.getReward().m_150930_(Items.f_42415_)));

        assertEquals(List.of("You cannot put a bounty on yourself!"), run(client, "/renmevio bounty " + client.m_7755_().getString()));
        ServerPlayer op = game().player;
        run(op, "/gamerule maxBounties 1");
        try {
            // One bounty is already active, so the limit of 1 refuses another, and the stack stays
            // at 2.
            assertEquals(List.of("Maximum number (1) of active bounties reached!"), run(client, "/renmevio bounty " + name));
            assertEquals(2, client.m_21205_().m_41613_());
        } finally {
            // Sets the rule to 5 even when an assertion fails, so later tests are not limited to
            // 1.
            run(op, "/gamerule maxBounties 5");
        }
        run(op, "/renmevio tie " + client.m_7755_().getString());
        // With the rule back at 5 and the item still held, the tie is what causes this refusal.
        assertEquals(List.of("You cannot create bounties while tied up!"), run(client, "/renmevio bounty " + name));
    }

    @Test
    void keyClaimAssignPublicAndOwnershipChecks() {
        ServerPlayer owner = at(newPlayer("Keyholder", false), 10);
        ServerPlayer other = at(newPlayer("Other", false), 12);
        ItemStack key = new ItemStack(ModItems.COLLAR_KEY.get());
        assertEquals(List.of("You must hold a collar key"), run(owner, "/renmevio key claim"));
        game().hold(owner, key);

        // Only a held collar key can be claimed; the claim is written to the stack itself.
        assertEquals(List.of("§aYou have claimed this key"), run(owner, "/renmevio key claim"));
        run(owner, "/renmevio key assign " + other.m_7755_().getString());
        assertEquals(List.of("§aKey is now public"), run(owner, "/renmevio key public"));
        List<String> info = run(owner, "/renmevio key info");
        assertTrue(info.contains("§7Owner: §f" + owner.m_7755_().getString())
            && info.contains("§7Assigned to: §f" + other.m_7755_().getString()) && info.contains("§7Public: §fYes"), info.toString());
        ItemKey item = (ItemKey) key.m_41720_();   // the key item reads what the command wrote
        assertTrue(item.isOwner(key, owner) && item.getTargetId(key).equals(other.m_20148_()));

        // Other now holds the claimed key, so claim and unclaim are refused because he is not its
        // owner.
        game().hold(other, owner.m_21205_());
        assertEquals(List.of("This key is already claimed by someone else"), run(other, "/renmevio key claim"));
        assertEquals(List.of("You do not own this key"), run(other, "/renmevio key unclaim"));
        game().hold(owner, other.m_21205_());
        // The owner can unclaim once; a second unclaim finds the key unclaimed.
        assertEquals(List.of("§aYou have unclaimed this key"), run(owner, "/renmevio key unclaim"));
        assertEquals(List.of("This key is not claimed"), run(owner, "/renmevio key unclaim"));
    }

    @Test
    void collarOwnersNicknameAndInfo() {
        ServerPlayer op = at(newPlayer("Op", true), 20);
        ServerPlayer pet = at(newPlayer("Pet", false), 22);
        ServerPlayer friend = at(newPlayer("Friend", false), 24);
        String name = pet.m_7755_().getString();
        assertEquals(List.of(name + " does not have a collar"), run(op, "/renmevio collar info " + name));
        run(op, "/renmevio collar " + name);
        // The collar the op put on names him as owner, which the checks below depend on.
        ItemStack collar = PlayerBindState.getInstance(pet).getCurrentCollar();
        ItemCollar item = (ItemCollar) collar.m_41720_();

        List<String> info = run(op, "/renmevio collar info " + name);
        assertTrue(info.contains("§7Nickname: §fNone") && info.contains("§7Has Owner: §ftrue"), info.toString());
        run(op, "/renmevio collar rename " + name + " Fluffy");
        // The stack is read again from the state after each command, not taken from the first
        // read.
        assertEquals("Fluffy", item.getNickname(PlayerBindState.getInstance(pet).getCurrentCollar()));
        run(op, "/renmevio collar addowner " + name + " " + friend.m_7755_().getString());
        assertTrue(item.isOwner(PlayerBindState.getInstance(pet).getCurrentCollar(), friend));
        run(op, "/renmevio collar removeowner " + name + " " + friend.m_7755_().getString());
        run(op, "/renmevio collar unclaim " + name);
        collar = PlayerBindState.getInstance(pet).getCurrentCollar();
        // With the friend removed and the collar unclaimed, neither the friend nor the op owns it
        // until claim below.
        assertFalse(item.isOwner(collar, friend) || item.isOwner(collar, op));
        run(op, "/renmevio collar claim " + name);
        assertTrue(item.isOwner(PlayerBindState.getInstance(pet).getCurrentCollar(), op));
    }

    @Test
    void collarSetcellAndTocellTeleportToTheCellSpawn() {
        ServerPlayer op = at(newPlayer("Op", true), 30);
        ServerPlayer pet = at(newPlayer("Pet", false), 32);
        String name = pet.m_7755_().getString();
        run(op, "/renmevio collar " + name);
        CellDataV2 cell = cell(op, 36);
        // Pet's entity id in the name keeps it apart from cells made by other tests.
        cell.setName("tab_cell_" + pet.m_19879_());

        // tocell needs a cell set on the collar first.
        assertEquals(List.of("No cell assigned to collar"), run(op, "/renmevio collar tocell " + name));
        assertEquals(List.of("Cell 'nowhere' not found"), run(op, "/renmevio collar setcell " + name + " nowhere"));
        run(op, "/renmevio collar setcell " + name + " " + cell.getName());
        ItemStack collar = PlayerBindState.getInstance(pet).getCurrentCollar();
        // setcell stores the cell's id on the worn collar.
        assertEquals(cell.getId(), ((ItemCollar) collar.m_41720_()).getCellId(collar));
        assertTrue(last(run(op, "/renmevio collar tocell " + name)).startsWith("§aTeleported " + name + " to cell at"));
        // The pet ends up on the spawn point that cell set.
        assertEquals(cell.getSpawnPoint(), pet.m_20183_());
    }

    @Test
    void clothesCommandEditsTheHeldClothes() {
        ServerPlayer p = at(newPlayer("Tailor", false), 40);
        assertEquals(List.of("You must hold clothes in your main hand."), run(p, "/renmevio clothes fullskin"));
        ItemStack clothes = new ItemStack(ModItems.CLOTHES.get());
        GenericClothes item = (GenericClothes) clothes.m_41720_();
        game().hold(p, clothes);

        // An http URL is not stored; the https one below is kept.
        run(p, "/renmevio clothes url set http://i.imgur.com/a.png");
        assertFalse(item.hasDynamicTextureUrl(clothes));
        run(p, "/renmevio clothes url set https://i.imgur.com/a.png");
        assertEquals("https://i.imgur.com/a.png", item.getDynamicTextureUrl(clothes));
        run(p, "/renmevio clothes url reset");
        assertFalse(item.hasDynamicTextureUrl(clothes));

        assertEquals(List.of("Full skin mode enabled."), run(p, "/renmevio clothes fullskin"));
        assertTrue(item.isFullSkinEnabled(clothes));
        // Each layer command flips one named layer; tail is not a known layer.
        assertEquals(List.of("Layer head hidden."), run(p, "/renmevio clothes layer head"));
        assertFalse(item.isLayerEnabled(clothes, "head"));
        assertEquals(List.of("Unknown layer: tail"), run(p, "/renmevio clothes layer tail"));
    }

    @Test
    void cellNameListInfoAndDeleteUseTheWandSelection() {
        ServerPlayer op = at(newPlayer("Op", true), 50);
        assertEquals(List.of("No cell selected. Use the Admin Wand on a Cell Core first."), run(op, "/renmevio cell info"));
        CellDataV2 cell = cell(op, 54);
        ItemStack wand = new ItemStack(ModItems.ADMIN_WAND.get());
        // The wand carries the selected cell id, and cell commands without a name act on that
        // cell.
        ItemAdminWand.setActiveCellId(wand, cell.getId());
        game().hold(op, wand);
        String name = "tabcell" + op.m_19879_();

        // Naming also links the cell to the op, so listing his cells finds it.
        assertEquals(List.of("Named cell '" + name + "' and linked to you"), run(op, "/renmevio cell name " + name));
        assertEquals(name, cell.getName());
        assertTrue(String.join("\n", run(op, "/renmevio cell list " + op.m_7755_().getString())).contains(name));
        assertTrue(run(op, "/renmevio cell info " + name).get(0).contains(name));
        assertEquals(List.of("Deleted cell '" + name + "'"), run(op, "/renmevio cell delete"));
        // After delete the registry returns null for the id, and a lookup by name fails.
        assertEquals(null, CellRegistryV2.get(op.serverLevel()).getCell(cell.getId()));
        assertEquals(List.of("Cell '" + name + "' not found"), run(op, "/renmevio cell info " + name));
    }
}
